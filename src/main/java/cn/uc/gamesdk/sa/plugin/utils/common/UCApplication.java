/*
 * Queries about the game's own package, process and device state. All of them go through
 * AccountInfo.context, which must be set first or each call throws NullPointerException.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * What the SDK asks of the game's application.
 */
public class UCApplication {

    /**
     * versionName of an APK file, or null when it does not parse.
     */
    public static String getVersionName(String apkPath) {
        // Flag 0 asks only for the basic package data, which is enough for versionName.
        PackageInfo info = AccountInfo.context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.versionName;
    }

    /**
     * True when the game's process runs in the foreground.
     */
    public static boolean isForegroundRunning() {
        ActivityManager am = (ActivityManager) AccountInfo.context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null; that case falls through to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            String name = AccountInfo.context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named exactly after the package counts, and the first match
                // decides.
                if (name.equals(process.processName)) {
                    // The importance has to be exactly foreground; a visible process or a service
                    // counts as background.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) AccountInfo.context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, i.e. the lock screen is showing.
        return km.inKeyguardRestrictedInputMode();
    }

    public static InputStream openAssetFile(String path) throws IOException {
        // The path is relative to the assets root; the caller must close the stream.
        return AccountInfo.context.getAssets().open(path);
    }
}
