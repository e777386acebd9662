/*
 * Holds the pay SDK's runtime settings as mutable statics. init must run once with the calling
 * activity before any code reads appContext, handler or the device fields. It fills them from the
 * package manager, Build, telephony, Wi-Fi and connectivity services, then sets initialized. The
 * ids, versions and debug settings are assigned by code outside init.
 */
package cn.uc.paysdk.lib.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

/**
 * 支付SDK的运行配置：初始化参数、设备信息与签名密钥
 */
public class AppConfig {

    /** 调用初始化的Activity（支付宝支付需要它） */
    public static Context context = null;
    /**
     * Taken from the activity in init; SdkDirs resolves its folder from it.
     */
    public static Context appContext = null;
    /** 主线程Handler */
    public static Handler handler = null;

    /**
     * Set to true only as init's last step, so an exception during init leaves it false.
     */
    public static boolean initialized = false;
    public static boolean debugMode = false;

    /**
     * init does not fill these; other code assigns them.
     */
    public static String gameId = null;
    public static String userId = null;
    public static String channelId = null;
    public static String gameSdkVersion = null;
    public static String gameVersion = null;
    /** entry.xml 的版本，核心注册时写入 */
    public static String paySdkVersion = null;

    /**
     * 调试时支付中心的地址（scheme+host[:port]），为空时使用代码中的默认地址
     */
    public static String debugHost = null;

    // 设备信息
    public static String model = null;
    /**
     * The only device field that has a value before init runs.
     */
    public static String os = "android";
    public static String osVersion = null;
    public static String imei = null;
    public static String imsi = null;
    public static String mac = null;
    public static String phone = null;
    public static String apnType = null;

    /** 客户端签名私钥（PKCS#8，Base64） */
    public static String signKey = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCkowIdGPDw74erywykFs43tWB3Y+H2GgSS3CXPFjrI0od8G0zSWTa3Lms+AoI5Uo0/mybAWBRy+EEj7+t2kT7TRa4Bsrs8fqFThjDfoaLpPFkFTtRRTbjlmXaNlsioroy18eEAy6Jwxi5/ypgs/WXPnXoPGMbFQi2C0Et/vt61gRf861KsrILRDMk1RjhLyG5lEXQWkNZk1FR0vdNkv4NcyPcuYfrT45ATXRg0256OYbdhXovoNo/6LzrgCmNMxrkdMJwR5YL42N1EThdsE/gOK73XR9fCv29XYQpCfUFe9uvOLFZVei0pUybGpO0eTrx3TyRaOpg8H/gS1rutwB5mPiPHABCNdpHWX6oUSk94fyjbaPocddJgCJ5h/LkyedTDYyVf5xE6WpcbFYOJy9wkRCoztY2tPPTEvLtC99yvZZeMXNIBYxGgQ56TyHeo53PSfr1uvPD4zVPIewD8rHc9MXKloNAawww4w4UrXKDQc0cMEv24bgq7F6aymZ/q30k2ziUz+w8JgN9QHat0Z9Su/otkErh+tIJvrJrZxim3q1SfTc4Ijqi72X+EQqlXXNUS30Zx24tggevdG8mepZXpwfS3LMezdSjxfpXlqqNM+6huXBgwPQ5Af/SDk524YL5LKm61vQKBUliIMikHnsOdl0pSTAaeu1mu3E11ag7AULbt3C8ZsKzUVLAUyNQj4Zf1cLCG2I8fnPRmJ92Gkx60mPTyn+8c9li3zt6ST11v0D3mnhWCwVh9R3QoUboXEr30PtMzGGFa08SO1pY4VJiLGxQKNqjISKWBqdMGi/3dFmb4PeJUKNu4rHiapp7HIw4vuXF2byQaMrVSXP2VqjHtmwqmLj/8vEDrjY6+WVJZlBS8WWcecJcDFxyypvxn8+muMl66etbZyq0MR0Kg1t8HsUr+KPbwu4PUELTbYlRICASKDWIZdoXXeGqJcMnItK2DkMdB68jggirMvzX2lRUulJOh/NKknrBpe5QON0YbmBQUWwH8Xbw6EPCvwChGOh8+J5EMYQKlK7czX1a05MeKrZRSiA+aM1Lfxd4jpSE2wDgTGhAkjx7ArCtBkjK7CtuM4Il6bSy3vEs2VlM+nSCqx0tyMyEhO3OTrTBMpncNGcxKfup97rzpp/+td0tXouveDJnBugmxPy2bf1Y1nVoKhZYEuo6XHcr7hKTy4p1URMdaGuLXoEhuD0cjyD+Ukql0bPSzMwOXM/9m0t2B7yEvbygNOfNSO8oZg81thoeURCGwCMKqnmUKzkEcztbJB84ipwHFkxFcf+KrOKZcSdPsx2jFsB5j3toDrCHYDsMDH2/629gVhqtozXmTf1a93KhAADhuuksVvuAbTPEkwpdjEGNs+Y7zjzQek4oD/QQoSRL2yUZ1hcJAsZMfXMQU5cKiHXxXfvHI2ReWr8CkM91u3qu62swVrkv56+df/wGk/J+fUaCwKNIAW4aunRZ3JQtKpWJ+Css8fAMCmCrmtZq44t/jsc0aYyPc5mUmvfSd09PqyMFR7HJgnSUlo6BBUH00M51U1l1sgftcvNIbPeghzvY2SIkkLrOr+m==";

    /** 支付中心公钥（X.509，Base64），用于校验支付中心的应答 */
    public static String serverPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1P7kiGN6fCnMkQoDh5a9p2caNuhP6MPMlZ2NqboU8WLxwQemnkBA4Fd5H7LdHE0NPaLkPr8YosdjoGDvujdlo++cXnjFECa8ylvwn2GzLDoXLy05F+fMAyLMD6VQPK1hS7DPsW+lJ7C5UC4gVx7i0vezkNyJhQbij/bC8WGH12qZowObtjGjoTzZGfZjO+2VhHnSA/fnVkixmt6aasfbFbajcR16JoEv0AhKy+itgetTEhAE653MbomVGrXQEn+4m45lxNIg1ihrOyiJmShVtgDTfDp49LMimpinl3FA26eI+huevOrSVD0X2nRFbl8lQyUd3irIPRHU1eWgigQXlwIDAQAB";

    /**
     * 以调用方的Activity初始化配置，读取游戏版本与设备信息
     */
    public static void init(Context ctx) {
        context = ctx;
        appContext = ctx.getApplicationContext();
        // Bound to the main looper, so work posted to it runs on the UI thread whichever thread
        // called init.
        handler = new Handler(Looper.getMainLooper());
        try {
            // A failed lookup leaves gameVersion null instead of failing init.
            gameVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            gameVersion = null;
        }
        // The model and OS release come from Build constants, which need no service lookup.
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        // The three telephony reads share one try block. A failure, including a null manager,
        // skips the remaining reads and leaves those fields at their earlier values.
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            imsi = tm.getSubscriberId();
            phone = tm.getLine1Number();
        } catch (Exception e) {
            // 没有读取电话状态的权限
        }
        // This lookup has no try block, so an exception here ends init before initialized is set.
        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        mac = wm.getConnectionInfo().getMacAddress();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, apnType is an empty string; otherwise it is the network type
        // name, such as WIFI or MOBILE.
        apnType = info == null ? "" : info.getTypeName();
        initialized = true;
    }
}
