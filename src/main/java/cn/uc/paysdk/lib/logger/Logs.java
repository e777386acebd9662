/*
 * Writes to Android's log, prefixing every tag with UCPaySDK.; only d depends on the debug flag
 * that setDebugMode sets.
 */
package cn.uc.paysdk.lib.logger;

import android.util.Log;

/**
 * 支付SDK日志：d 只在调试模式下输出，event 为业务事件日志
 */
public class Logs {
    private static final String PREFIX = "UCPaySDK.";
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        // valueOf turns a null message into the text "null", so Log never receives null.
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    /**
     * 业务事件日志
     */
    public static void event(String tag, String event) {
        event(tag, event, "");
    }

    public static void event(String tag, String event, String detail) {
        // Prints as [event]detail, for example [PayRecord]rs=Succ&pn=Gem&tid=T1.
        Log.i(PREFIX + tag, "[" + event + "]" + detail);
    }
}
