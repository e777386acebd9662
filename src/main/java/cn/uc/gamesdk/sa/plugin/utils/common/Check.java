/*
 * Logs a failed condition through UCLog with its message and then returns normally; no exception
 * is thrown.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

/**
 * Assertions that report and let the caller go on.
 */
public class Check {
    private static final String TAG = "Check";

    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            UCLog.error(TAG, "assertTrue", message, null);
        }
    }
}
