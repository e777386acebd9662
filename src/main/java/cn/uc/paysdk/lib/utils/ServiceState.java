/*
 * Keeps one boolean in a private SharedPreferences file: whether the order service is stopped.
 * setStopped writes it, and isStopped and logState read it back, so the state outlives the
 * process.
 */
package cn.uc.paysdk.lib.utils;

import android.content.Context;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * 订单服务（查询轮询与同步）的运行状态，存于偏好设置
 */
public class ServiceState {
    private static final String TAG = "ServiceState";
    private static final String PREF_NAME = "cn.uc.paysdk.service";
    private static final String KEY_STOPPED = "stopped";

    public static void setStopped(Context context, boolean stopped) {
        // commit writes to disk before it returns rather than in the background.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_STOPPED, stopped).commit();
    }

    /**
     * 未启动过时视为已停止
     */
    public static boolean isStopped(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, true);
    }

    /**
     * 在调试日志中记录当前状态
     */
    public static void logState(Context context) {
        Logs.d(TAG, "order service " + (isStopped(context) ? "stopped" : "running"));
    }
}
