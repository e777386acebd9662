/*
 * Writes every error at ERROR level under one fixed tag, with class, method and message joined by
 * backticks, and attaches the exception's stack when one is given.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import android.util.Log;

/**
 * The utils plugin's own log. It writes to the Android log, since the root plugin's log functions
 * use these utils themselves.
 */
public class UCLog {
    private static final String TAG = "ucgamesasdk_utils";

    public static void error(String clazz, String method, String message, Exception e) {
        Log.e(TAG, String.format("%s`%s`%s", clazz, method, message), e);
    }
}
