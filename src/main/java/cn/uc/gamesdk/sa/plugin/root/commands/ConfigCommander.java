/*
 * Keeps the system configuration as a JSON file in the app's files dir and as a static in-memory
 * copy. sc_sync asks the server's sys.config.get service for it. Only a successful answer carrying
 * a config object makes it rewrite the file, save the new md5 and time, and swap the cache. Every
 * other api reads one key from the cache, which load fills from the file once. sync and load both
 * lock the class, so a running sync holds back readers until its request returns.
 */
package cn.uc.gamesdk.sa.plugin.root.commands;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.net.ServerClient;
import cn.uc.gamesdk.sa.plugin.utils.common.JsonUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;
import cn.uc.gamesdk.sa.plugin.utils.net.SdkResponse;
import cn.uc.gamesdk.sa.plugin.utils.settings.SdkPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * sc_sync fetches the system configuration from the game's server and keeps it in a file; sc_get
 * answers one of its values ("sc_get_param") as "booleanResponse", "intResponse" and
 * "jsonResponse" (null when the configuration lacks it).
 */
public class ConfigCommander implements ICall {
    private static final String TAG = "ConfigCommander";
    private static final String SERVICE = "sys.config.get";
    private static final String FILE_NAME = "system_config.json";

    /**
     * Null until the first read or sync; after that only sync replaces it.
     */
    private static JSONObject config = null;

    @Override
    public Bundle call(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        // Any api name other than sc_sync is served as a read.
        if ("sc_sync".equals(apiName)) {
            sync();
            return null;
        }
        String key = params.getString("sc_get_param");
        JSONObject kept = load();
        Bundle result = new Bundle();
        // With {"a":true,"n":5}, key "a" gives true, 0 and "true", and key "n" gives false, 5 and
        // "5". A missing key gives false, 0 and null.
        result.putBoolean("booleanResponse", kept.optBoolean(key));
        result.putInt("intResponse", kept.optInt(key));
        Object value = kept.opt(key);
        result.putString("jsonResponse", value == null ? null : value.toString());
        return result;
    }

    /**
     * Sends the md5 of the kept configuration; an answer with a new one replaces it.
     */
    private static synchronized void sync() {
        File file = file();
        // With no file kept, an empty md5 is sent instead of the saved one.
        JSONObject req = JsonUtil.build("md5", file.exists() ? SdkPreference.getSystemConfigMd5() : "");
        SdkResponse resp = new SdkResponse(SERVICE, ServerClient.request(SERVICE, req.toString()));
        JSONObject data = resp.getData();
        // A failed call, missing data or an answer without a config object leaves the file, md5
        // and cache as they were.
        if (!resp.isSuccess() || data == null || data.optJSONObject("config") == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data.optJSONObject("config").toString().getBytes("UTF-8"));
            // The md5 and time are saved only after the bytes were written without an exception.
            SdkPreference.setSystemConfigMd5(data.optString("md5"));
            SdkPreference.setSystemConfigLastUpdateTime(System.currentTimeMillis());
            // The cache takes the new object directly, so reads see it without rereading the file.
            config = data.optJSONObject("config");
        } catch (Exception e) {
            Log.w(TAG, "sync: " + e);
        } finally {
            StreamUtil.close(out);
        }
    }

    private static synchronized JSONObject load() {
        if (config == null) {
            // Set to an empty object before reading, so a missing or unreadable file gives an
            // empty config that is not read again until a sync succeeds.
            config = new JSONObject();
            FileInputStream in = null;
            try {
                if (file().exists()) {
                    in = new FileInputStream(file());
                    config = JsonUtil.from(StreamUtil.readText(in));
                }
            } catch (Exception e) {
                Log.w(TAG, "load: " + e);
            } finally {
                StreamUtil.close(in);
            }
        }
        return config;
    }

    private static File file() {
        return new File(AccountInfo.context.getFilesDir(), FILE_NAME);
    }
}
