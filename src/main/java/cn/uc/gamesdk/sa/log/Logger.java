package cn.uc.gamesdk.sa.log;

import android.util.Log;

/**
 * The shell's log. It runs before any plugin is loaded, so it writes to the Android log.
 */
public class Logger {
    private static final String TAG = "ucgamesasdk";

    public static void info(String clazz, String method, String message) {
        Log.i(TAG, String.format("%s`%s`%s", clazz, method, message));
    }

    public static void error(String clazz, String method, String category, String message, Exception e, int level) {
        Log.e(TAG, String.format("%s`%s`%s`%d`%s", clazz, method, category, level, message), e);
    }
}
