/*
 * Tells whether the SDK's own screens are in use, either from a given context or from the top
 * activity of the foreground task. Both checks compare a class name against the same package
 * prefix.
 */
package cn.uc.paysdk.lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 判断当前界面是否为支付SDK自己的Activity
 */
public class ContextUtils {
    private static final String SDK_PACKAGE = "cn.uc.paysdk.";

    /**
     * context 是支付SDK的Activity
     */
    public static boolean isSdkActivity(Context context) {
        // Only Activity instances count, so an Application or Service context from the same
        // package still gives false.
        return context instanceof Activity && context.getClass().getName().startsWith(SDK_PACKAGE);
    }

    /**
     * 前台任务的顶层Activity是支付SDK的Activity
     */
    @SuppressWarnings("deprecation")
    public static boolean isSdkActivityRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and a null or empty list is treated as not
        // running.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && top.getClassName().startsWith(SDK_PACKAGE);
    }
}
