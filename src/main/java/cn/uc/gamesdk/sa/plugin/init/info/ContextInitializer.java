/*
 * Stores the context's Resources in AccountInfo and, once only, creates AccountInfo.mainHandler
 * bound to the main looper.
 */
package cn.uc.gamesdk.sa.plugin.init.info;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

/**
 * Sets up what the init plugin's screens and callbacks use of the context: its resources and the
 * main thread's handler.
 */
public class ContextInitializer {

    public static void init(Context context) {
        AccountInfo.resources = context.getResources();
        // Resources are replaced on every call, but the handler is created only the first time;
        // getMainLooper works from any thread.
        if (AccountInfo.mainHandler == null) {
            AccountInfo.mainHandler = new Handler(Looper.getMainLooper());
        }
    }
}
