/*
 * Holds one static init-result listener and delivers the init outcome to it. setCallbackListener
 * stores the listener. callbackInitResult posts a task to AccountInfo.mainHandler, and that task
 * builds a Bundle of the message and game info and passes it to the listener along with the status
 * code. Delivery happens at most once: the listener is cleared after use, so a later result is
 * dropped unless a new listener is set first.
 */
package cn.uc.gamesdk.sa.plugin.init.info;

import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.init.log.Logger;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

/**
 * 框架的CallbackListener回调监听接口
 * 
 */
public class InitCallbackListeners {
    private final static String TAG = "InitCallbackListenersSets";
    private static UCCallbackListener<Bundle> callbackListener;

    public static void callbackInitResult(final int statusCode, final String msg) {
        // The listener is checked when the task runs on the handler's thread, not when it is
        // posted, so a listener set in between still receives the result.
        AccountInfo.mainHandler.post(new Runnable() {
            public void run() {
                if (callbackListener != null) {
                    // Only status 0 is logged as success; any other code is logged as failure but
                    // is delivered the same way.
                    if (statusCode == 0) {
                        Logger.debug(TAG, "callbackInitResult", "初始化成功");
                    } else {
                        Logger.debug(TAG, "callbackInitResult", "初始化失败");
                    }
                    // Building the bundle and calling the listener share one try, so an exception
                    // from AccountInfo fields or from the listener itself is logged rather than
                    // propagated.
                    try {
                        Bundle gameinfo = new Bundle();
                        gameinfo.putString("initCallbackMsg", msg);
                        gameinfo.putString("gameId",
                                String.valueOf(AccountInfo.gameConfig.gameId));
                        gameinfo.putString("channelId",
                                String.valueOf(AccountInfo.gameConfig.channelId));
                        gameinfo.putString("userId",
                                String.valueOf(AccountInfo.userId));
                        gameinfo.putString("gameSdkVer",
                                AccountInfo.gameSdkVersion);
                        gameinfo.putBoolean("debugMode",
                                AccountInfo.debugMode);
                        callbackListener.callback(statusCode, gameinfo);
                    } catch (Exception e) {
                        Logger.warn(TAG, "callbackInitResult", "初始化回调监听器为null", e);
                    }
                    // The listener is cleared even when the callback threw.
                    callbackListener = null;
                }
            }
        });

    }

    /**
     * 保存初始化回调监听器
     * 
     * @param listener
     */
    public static void setCallbackListener(UCCallbackListener<Bundle> listener) {
        callbackListener = listener;
    }

    public static UCCallbackListener<Bundle> getCallbackListener() {
        return callbackListener;
    }

}
