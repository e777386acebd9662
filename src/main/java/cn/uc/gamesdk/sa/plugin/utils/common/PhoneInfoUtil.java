/*
 * Reads device ids and catches the failures, so callers get a string. Each value comes from a
 * different system service and is looked up again on every call.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device ids; "" where the device does not give one.
 */
public class PhoneInfoUtil {
    private static final String TAG = "PhoneInfoUtil";

    /**
     * When the game was installed, in ms.
     */
    public static String getInstallId(Context context) {
        try {
            // firstInstallTime is in ms since the epoch and is returned as decimal text.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (Exception e) {
            UCLog.error(TAG, "getInstallId", "", e);
            return "";
        }
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; without it the SecurityException is
            // caught below and gives an empty string.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // no permission, or no telephony on this device
            return "";
        }
    }

    public static String getMAC(Context context) {
        try {
            WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // A null connection info and a null address both give an empty string.
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // This one has no catch, so a failing resolver call reaches the caller.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
