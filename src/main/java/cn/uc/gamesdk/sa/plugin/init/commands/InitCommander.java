/*
 * Runs the init module's start-up sequence, and call returns null straight away. initSdk first
 * requires AccountInfo.context to be set and checks the SD card debug switch. It then reads the
 * optional debug_config JSON into AccountInfo and loads the game, channel, session and client ids
 * through InitController and ClientInfoUtil. After that it reports the app start. When an activity
 * is given, it also stores that activity with the callback listener and opens the splash screen
 * through ProxyActivity.
 */
package cn.uc.gamesdk.sa.plugin.init.commands;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.init.control.InitController;
import cn.uc.gamesdk.sa.plugin.init.info.ClientInfoUtil;
import cn.uc.gamesdk.sa.plugin.init.info.ContextInitializer;
import cn.uc.gamesdk.sa.plugin.init.info.InitCallbackListeners;
import cn.uc.gamesdk.sa.plugin.init.log.Logger;
import cn.uc.gamesdk.sa.plugin.init.log.StatReporter;
import cn.uc.gamesdk.sa.plugin.init.view.splash.SplashActivity;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.codec.Base64Codec;
import cn.uc.gamesdk.sa.plugin.utils.codec.ByteStrings;
import cn.uc.gamesdk.sa.plugin.utils.common.Check;
import cn.uc.gamesdk.sa.plugin.utils.common.Storage;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;

public class InitCommander implements ICall {
    private static final String TAG = "InitCommander";

    @Override
    public Bundle call(String apiName, Bundle params, Activity activity,
                       UCCallbackListener<?> listener) {
        initSdk(params, (UCCallbackListener<Bundle>) listener, activity);
        return null;
    }

    // Enables logging when the SD card holds a "key+++signature" line whose signature matches the key's SHA-1
    private void checkDebugSwitch() {
        boolean debugSwitch = false;
        BufferedReader br = null;
        try {
            String sdCardPath = Storage.getSDCardPath();
            String path = sdCardPath + File.separator + "ucgamesasdk"
                    + File.separator + "UC.ini";
            File file = new File(path);
            if (file.exists()) {
                FileReader reader = new FileReader(file);
                br = new BufferedReader(reader);
                String word = br.readLine();
                if (word != null) {
                    // The line must contain "+++". Without it, indexOf gives -1, substring throws,
                    // and the catch leaves logging off.
                    int index = word.indexOf("+++");
                    String key = word.substring(0, index);
                    String sign = word.substring(index + "+++".length(),
                            word.length());
                    if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(sign)) {
                        // The signature is Base64 text. Its decoded bytes, turned into a string,
                        // must equal the string form of the key's SHA-1 hash.
                        String signSha1 = ByteStrings.bytesToString(Base64Codec.decode(sign));
                        String keySha1 = ByteStrings.sha1(key);
                        if (StringUtil.equals(signSha1, keySha1)) {
                            debugSwitch = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading or checking keeps debugging off, and finally closes the
            // reader if it was opened.
            debugSwitch = false;
        } finally {
            StreamUtil.close(br);
        }
        if (debugSwitch) {
            ClassLoader loader = InitCommander.class.getClassLoader();
            // Logging is turned on by sending the "log_open" command through a dispatcher, the
            // same name the root Dispatcher maps to LogCommander. No activity or listener is
            // passed.
            IDispatcher dispatch = DispatcherFactory.getDispatcher(loader, "log_open");
            Bundle params = new Bundle();
            params.putBoolean("log_open", true);
            dispatch.invoke("log_open", params, null, null);
            Logger.debug(TAG, "init", "进入调试");
        }
    }

    private void initSdk(Bundle params,
                         UCCallbackListener<Bundle> callbackListener, Activity attachedActivity) {
        // This is checked before anything else because the splash launch below starts its activity
        // from this global context, which the root Dispatcher constructor sets.
        Check.assertTrue(AccountInfo.context != null, "context必须在最开始初始化");
        checkDebugSwitch();
        if (params != null) {
            try {
                String configString = params.getString("debug_config");
                boolean debugMode = false;
                String debugHost = "";
                // A missing or empty debug_config leaves debug mode off with an empty host, and
                // both fields are still overwritten. A malformed JSON string is reported at level
                // 2 and leaves both fields as they were.
                if (StringUtil.isNotEmpty(configString)) {
                    JSONObject jsonobj = new JSONObject(configString);
                    debugMode = jsonobj.optBoolean("devMode");
                    debugHost = jsonobj.optString("debug_host", "");
                }
                AccountInfo.debugMode = debugMode;
                AccountInfo.debugHost = debugHost;
            } catch (JSONException e) {
                Logger.reportError(TAG, "init",
                        "json", "", e,
                        2);
            }
        }

        // These steps run even when params is null. The SDK info file is loaded first, then the
        // game id, channel ids, session id and client id, and only then is the sg_app_start stat
        // reported.
        InitController.loadSdkInfoFile();
        InitController.initGameId();
        Logger.debug(TAG, "init", "initChannelId");
        InitController.initChannelIds();
        Logger.debug(TAG, "init", "initCSID");
        InitController.generateSessionId();
        ClientInfoUtil.getClientId();
        StatReporter.reportPegStart("sg_app_start");
        // Without an activity, only the ids and the stat are set up. No listener is stored and no
        // splash screen opens.
        if (attachedActivity != null) {
            ContextInitializer.init(AccountInfo.context);
            AccountInfo.application = attachedActivity.getApplication();
            AccountInfo.activity = attachedActivity;
            InitCallbackListeners.setCallbackListener(callbackListener);
            if (AccountInfo.context != null) {
                try {
                    // ProxyActivity is loaded by name through this class's loader. The className
                    // extra tells it which activity class to host.
                    Class proxyActivity = this.getClass()
                            .getClassLoader()
                            .loadClass(
                                    "cn.uc.gamesdk.sa.activity.ProxyActivity");
                    Intent intent = new Intent();
                    // NEW_TASK is needed because the activity is started from the stored context
                    // rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("className",
                            SplashActivity.class.getName());
                    intent.setClass(AccountInfo.context, proxyActivity);
                    
                    AccountInfo.context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    Logger.reportError(TAG, "init",
                            "INNER", "", e,
                            2);
                }
            }
        }
    }
}
