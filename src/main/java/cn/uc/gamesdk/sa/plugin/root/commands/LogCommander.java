/*
 * Routes the log calls. log_open sets a process-wide flag, and every other name maps to a level
 * from 1 to 4. That level decides whether the line reaches the Android log and whether it is also
 * uploaded. The flag is static and volatile, so a log_open made on one thread is seen by later log
 * calls on any thread. Uploads run on AsynThreadPool, so the caller never waits on the network.
 */
package cn.uc.gamesdk.sa.plugin.root.commands;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.root.net.ServerClient;
import cn.uc.gamesdk.sa.plugin.utils.common.AsynThreadPool;
import cn.uc.gamesdk.sa.plugin.utils.common.JsonUtil;
import cn.uc.gamesdk.sa.plugin.utils.settings.SdkPreference;

/**
 * log_i, log_d, log_w, log_e ("log_tag", "log_content"): written to the Android log when logging
 * is open (log_open) or the level (info 1, debug 2, warn 3, error 4) reaches the preference's log
 * level; errors also go to the game's server while the upload flag is 1.
 */
public class LogCommander implements ICall {
    private static final String SERVICE = "log.upload";

    /**
     * Set only by log_open; while true, every level is printed whatever SdkPreference's level is.
     */
    private static volatile boolean open = false;

    @Override
    public Bundle call(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        if ("log_open".equals(apiName)) {
            open = params.getBoolean("log_open");
            return null;
        }
        final String tag = params.getString("log_tag");
        final String content = params.getString("log_content");
        // Any name other than log_d, log_w or log_e counts as info, e.g. log_i or an unknown name
        // both give 1.
        int level = "log_d".equals(apiName) ? 2 : "log_w".equals(apiName) ? 3 : "log_e".equals(apiName) ? 4 : 1;
        // With a preference level of 3, log_w (3) and log_e (4) print and log_d (2) does not,
        // unless open is set.
        if (open || level >= SdkPreference.getLogLevel()) {
            Log.println(level == 4 ? Log.ERROR : level == 3 ? Log.WARN : level == 2 ? Log.DEBUG : Log.INFO, tag, content);
        }
        if (level == 4 && SdkPreference.getLogUpload() == 1) {
            AsynThreadPool.getInstance().runThread(new Runnable() {
                @Override
                public void run() {
                    // tag and content are captured as finals for the pool thread; the server's
                    // answer is dropped.
                    ServerClient.request(SERVICE, JsonUtil.build("tag", tag, "content", content).toString());
                }
            });
        }
        return null;
    }
}
