/*
 * Maps each api name to a command class in a static table that is filled once when the class
 * loads. Every invoke builds a fresh command object and passes the call to it. The constructor
 * stores the given context in AccountInfo and records itself as the instance that getInstance
 * returns.
 */
package cn.uc.gamesdk.sa.plugin.root;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.root.commands.ConfigCommander;
import cn.uc.gamesdk.sa.plugin.root.commands.DownloadCommander;
import cn.uc.gamesdk.sa.plugin.root.commands.HttpCommander;
import cn.uc.gamesdk.sa.plugin.root.commands.LogCommander;
import cn.uc.gamesdk.sa.plugin.root.commands.ModuleUpdateCommander;
import cn.uc.gamesdk.sa.plugin.root.commands.StatCommander;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

import java.util.HashMap;

/**
 * The root plugin: the server, configuration, log, stat, download and module update functions
 * the other plugins ask for. ModuleManager builds it with the application context when the root
 * module loads.
 */
public class Dispatcher implements IDispatcher {
    private static final String TAG = "RootDispatcher";
    private static Dispatcher instance = null;
    private static final HashMap<String, Class<? extends ICall>> apiClasses = new HashMap<String, Class<? extends ICall>>();

    static {
        apiClasses.put("http_request", HttpCommander.class);
        apiClasses.put("sc_sync", ConfigCommander.class);
        apiClasses.put("sc_get", ConfigCommander.class);
        // All five log commands share LogCommander, including log_open, which turns logging on.
        // The peg commands share StatCommander the same way. The api name is passed to call(), so
        // one class can serve several names.
        for (String api : new String[] {"log_i", "log_d", "log_w", "log_e", "log_open"}) {
            apiClasses.put(api, LogCommander.class);
        }
        for (String api : new String[] {"peg", "peg_finish", "peg_failed", "peg_cancel", "peg_heartbeat"}) {
            apiClasses.put(api, StatCommander.class);
        }
        apiClasses.put("download_start", DownloadCommander.class);
        apiClasses.put("download_cancel", DownloadCommander.class);
        apiClasses.put("modules_check_udpate", ModuleUpdateCommander.class);
    }

    /**
     * Sets the SDK's global context.
     */
    public Dispatcher(Context context) {
        AccountInfo.context = context;
        // Each construction replaces the instance, so getInstance returns the latest one, or null
        // before any has been built.
        instance = this;
    }

    public static Dispatcher getInstance() {
        return instance;
    }

    @Override
    public Bundle invoke(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        Class<? extends ICall> clazz = apiClasses.get(apiName);
        if (clazz != null) {
            try {
                // A null params is replaced with an empty Bundle, so commands never receive null.
                return clazz.newInstance().call(apiName, params == null ? new Bundle() : params, activity, listener);
            } catch (InstantiationException e) {
                Log.e(TAG, apiName, e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, apiName, e);
            }
        }
        // Unknown api names and command classes that cannot be instantiated both return null. The
        // latter are logged to the Android log under the api name.
        return null;
    }
}
