/*
 * Keeps the SDK's small settings in one private SharedPreferences file behind static getters and
 * setters. Every accessor first calls ensureInitialized, which opens the file once from
 * AccountInfo.context and caches it in the shared prefs field, so the context must be set before
 * any call. Setters write with a synchronous commit. Both channel ids are stored Base64-encoded
 * and decoded on read. Log size is kept in kilobytes and returned in bytes.
 */
package cn.uc.gamesdk.sa.plugin.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.codec.Base64Codec;
import cn.uc.gamesdk.sa.plugin.utils.codec.ByteStrings;
import cn.uc.gamesdk.sa.plugin.utils.codec.CodecException;
import cn.uc.gamesdk.sa.plugin.utils.common.Check;
import cn.uc.gamesdk.sa.plugin.utils.common.UCLog;

/**
 * 使用Pref存储一些常用参数，key加载为全局常量
 */
public class SdkPreference {
    // pref 文件名
    private static final String PREF_FILE_NAME = "cn.uc.gamesdk.pref";
    // 模块修改日期
    private static final String MODULES_DATE_KEY = "cn.uc.gamesdk.modules.date";
    // 系统配置文件的md5
    private static final String SYSTEM_CONFIG_MD5_KEY = "cn.uc.gamesdk.systemConfigFile.md5";
    // pref 应用缓存策略
    private static final String APP_CACHE_POLICY_KEY = "cn.uc.gamesdk.appcachepolicy";
    // pref log 日志上传
    private static final String LOG_UPLOAD_KEY = "cn.uc.gamesdk.log.upload";
    // pref log 日志级别
    private static final String LOG_LEVEL_KEY = "cn.uc.gamesdk.log.level";
    // pref log 日志大小
    private static final String LOG_SIZE_KEY = "cn.uc.gamesdk.log.size";
    // pref ci
    private static final String CI_KEY = "cn.uc.gamesdk.ci";
    // pref.orient 游戏屏幕方向
    private static final String ORIENT_KEY = "cn.uc.gamesdk.orient";
    // 渠道id
    private static final String CHANNEL_ID_KEY = "cn.uc.gamesdk.channelid";
    // 首登渠道id
    private static final String FIRST_LOGIN_CHANNEL_ID_KEY = "cn.uc.gamesdk.first_login_channel_id";
    // 存储下载的游戏id
    private static final String DOWNLOAD_IDS_KEY = "cn.uc.gamesdk.download.ids";
    // 配置文件的上次更新时间
    private static final String SC_LAST_UPDATE_TIME_KEY = "cn.uc.gamesdk.sc_last_update_time";
    // 支付SDK已释放的资源版本
    private static final String RELEASE_VERSION_KEY = "cn.uc.gamesdk.release_version";

    /**
     * Device identifiers are stored as plain strings, unlike the channel ids below.
     */
    private static final String IMEI_KEY = "cn.uc.gamesdk.imei";
    private static final String IMSI_KEY = "cn.uc.gamesdk.imsi";

    private static final String PREF_TAG = "JY_2";

    /**
     * Log tag for the Base64 decode failures reported by the channel id getters.
     */
    private static final String CLASS_TAG = SdkPreference.class.getSimpleName();

    /**
     * Shared handle to the preference file; null until the first ensureInitialized call with a
     * non-null context, and reused by every method afterwards.
     */
    private static SharedPreferences prefs = null;

    public static void testMethod () {}

    // 懒加载 SharedPreferences，要求 context 已初始化
    private synchronized static void ensureInitialized() {
        // If execution gets past the assertion with a null context, prefs stays null. Only
        // getSystemConfigMd5 and getModulesModifyDate check for that; the other accessors
        // dereference prefs directly.
        Check.assertTrue(AccountInfo.context != null, "context必须在最开始初始化");
        // The method is synchronized on the class and re-checks for null, so concurrent first
        // calls open the file only once.
        if (prefs == null && AccountInfo.context != null) {
            prefs = AccountInfo.context.getSharedPreferences(PREF_FILE_NAME,
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * Synchronized on the same class monitor as ensureInitialized; commit writes to disk before
     * returning, and its boolean result is ignored.
     */
    public synchronized static void setSystemConfigMd5(String mdCode) {
        ensureInitialized();
        // Modify editor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SYSTEM_CONFIG_MD5_KEY, mdCode);
        editor.commit();
    }

    /**
     * Returns null both when no MD5 was ever stored and when the preference file could not be
     * opened.
     */
    public static String getSystemConfigMd5() {
        ensureInitialized();
        if (prefs != null) {
            return prefs.getString(SYSTEM_CONFIG_MD5_KEY, null);
        }
        return null;
    }

    public synchronized static void setModulesModifyDate(long modifyDate) {
        ensureInitialized();
        // Modify editor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(MODULES_DATE_KEY, modifyDate);
        editor.commit();
    }

    /**
     * 0 means no modification date was ever recorded.
     */
    public static long getModulesModifyDate() {
        ensureInitialized();
        if (prefs != null) {
            return prefs.getLong(MODULES_DATE_KEY, 0);
        }
        return 0;
    }

    /**
     * Unlike the synchronized setters above, this one does not hold the class lock while editing.
     */
    public static void setAppCachePolicy(int appCachePolicy) {
        ensureInitialized();
        // Modify editor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(APP_CACHE_POLICY_KEY, appCachePolicy);
        
        editor.commit();
    }

    public static String getCi() {
        ensureInitialized();
        // Empty string, not null, when no value was stored.
        return prefs.getString(CI_KEY, "");
    }

    public static void setCi(String ci) {
        ensureInitialized();
        // Modify editor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CI_KEY, ci);
        editor.commit();
    }

    public static int getLogUpload() {
        ensureInitialized();
        // Defaults to 1 when no value was stored.
        return prefs.getInt(LOG_UPLOAD_KEY, 1);
    }

    public static void setLogUpload(int upload) {
        ensureInitialized();
        // Modify editor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LOG_UPLOAD_KEY, upload);
        editor.commit();
    }

    public static int getLogSize() {
        ensureInitialized();
        // Stored in kilobytes and converted to bytes; the default of 512 gives 524288. A stored
        // value above 2097151 overflows int in the multiplication.
        int size = prefs.getInt(LOG_SIZE_KEY, 512);
        return size * 1024;
    }

    /**
     * Takes kilobytes, matching what getLogSize multiplies by 1024.
     */
    public static void setLogSize(int size) {
        ensureInitialized();
        // Modify editor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LOG_SIZE_KEY, size);
        editor.commit();
    }

    public static int getLogLevel() {
        ensureInitialized();
        // Defaults to 3 when no level was stored.
        return prefs.getInt(LOG_LEVEL_KEY, 3);
    }

    public static void setLogLevel(int level) {
        ensureInitialized();
        // Modify editor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LOG_LEVEL_KEY, level);
        editor.commit();
    }

    public static void setOrient(String orient) {
        ensureInitialized();
        // Modify editor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ORIENT_KEY, orient);
        editor.commit();
    }

    /**
     * getOrient always returns a value, so this is the only way to tell a stored orientation from
     * the computed default.
     */
    public static boolean hasOrient() {
        ensureInitialized();
        return prefs.contains(ORIENT_KEY);
    }

    public static void setDownloadIds(String ids) {
        ensureInitialized();
        // Edit, put and commit are chained; the commit result is dropped.
        prefs.edit().putString(DOWNLOAD_IDS_KEY, ids).commit();
    }

    public static String getDownloadIds() {
        ensureInitialized();
        return prefs.getString(DOWNLOAD_IDS_KEY, "");
    }

    public static void setPrefImei(String imei) {
        ensureInitialized();
        prefs.edit().putString(IMEI_KEY, imei).commit();
    }

    public static void setPrefImsi(String imsi) {
        ensureInitialized();
        prefs.edit().putString(IMSI_KEY, imsi).commit();
    }

    public static String getPrefImei() {
        ensureInitialized();
        return prefs.getString(IMEI_KEY, "");
    }

    public static String getPrefImsi() {
        ensureInitialized();
        return prefs.getString(IMSI_KEY, "");
    }

    public static String getOrient() {
        ensureInitialized();
        // Requires AccountInfo.resources to be set; reads the device's current orientation, not a
        // stored one.
        int ori = AccountInfo.resources.getConfiguration().orientation;
        // Only ORIENTATION_PORTRAIT maps to "P"; landscape and undefined both map to "L".
        String defaultOrient = ori == Configuration.ORIENTATION_PORTRAIT ? "P" : "L";
        return prefs.getString(ORIENT_KEY, defaultOrient);
    }

    public synchronized static void setChannelId(String value) {
        // Encoded before ensureInitialized runs; a null value is passed through, and putString
        // with null removes the key, so getChannelId then returns null.
        String encoded = (null == value) ? value : Base64Codec.encode(ByteStrings
                .toBytes(value));
        ensureInitialized();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CHANNEL_ID_KEY, encoded);
        editor.commit();
    }

    public static String getChannelId() {
        ensureInitialized();
        String value = prefs.getString(CHANNEL_ID_KEY, null);
        String channelId = null;
        // An empty stored string is treated like a missing one and yields null.
        if (value != null && !value.isEmpty()) {
            try {
                // If decoding fails the error is logged and null is returned.
                channelId = ByteStrings.bytesToString(Base64Codec.decode(value));
            } catch (CodecException e) {
                UCLog.error(CLASS_TAG, "getChannelId", "发行渠道id，Base64加密过程出错 ", e);
            }
        }
        return channelId;
    }

    public synchronized static void setFirstLoginChannelId(String value) {
        // Same encoding as setChannelId, stored under a separate key so a later channel change
        // does not overwrite it.
        String encoded = (null == value) ? value : Base64Codec.encode(ByteStrings
                .toBytes(value));
        ensureInitialized();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FIRST_LOGIN_CHANNEL_ID_KEY, encoded);
        editor.commit();
    }

    public static String getFirstLoginChannelId() {
        ensureInitialized();
        String value = prefs.getString(FIRST_LOGIN_CHANNEL_ID_KEY, null);
        // Starts as the raw stored text, so when decoding fails the still-encoded Base64 string is
        // returned instead of null.
        String firstLoginChannelId = value;
        // Unlike getChannelId, an empty stored string is still passed to the decoder.
        if (value != null) {
            try {
                firstLoginChannelId = ByteStrings.bytesToString(Base64Codec.decode(value));
            } catch (CodecException e) {
                UCLog.error(CLASS_TAG, "getFirstLoginChannelId", "首登渠道id，Base64加密过程出错 ", e);
            }
        }
        return firstLoginChannelId;
    }

    /**
     * Not synchronized, and commit writes synchronously.
     */
    public static void setSystemConfigLastUpdateTime(long value) {
        ensureInitialized();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SC_LAST_UPDATE_TIME_KEY, value);
        editor.commit();
    }

    public static long getSystemConfigLastUpdateTime() {
        ensureInitialized();
        // 0 means the system config has no recorded update time.
        return prefs.getLong(SC_LAST_UPDATE_TIME_KEY, 0);
    }

    public static void setReleaseVersion(String version) {
        ensureInitialized();
        // Stored as given, with no encoding.
        prefs.edit().putString(RELEASE_VERSION_KEY, version).commit();
    }

    public static String getReleaseVersion() {
        ensureInitialized();
        // "" until the pay SDK has released its jars.
        return prefs.getString(RELEASE_VERSION_KEY, "");
    }
}
