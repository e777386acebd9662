/*
 * Holds mutable static fields that every plugin reads and writes directly, with no locking or
 * volatile. ServerClient reads the ids and config on every request, so a change takes effect on
 * the next request.
 */
package cn.uc.gamesdk.sa.plugin.root.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

/**
 * The SDK's global state, shared by every plugin.
 */
public class AccountInfo {

    /** application context, set by the root Dispatcher when the modules load */
    public static Context context = null;

    public static Application application = null;

    public static Resources resources = null;

    /** handler of the main thread */
    public static Handler mainHandler = null;

    /** the game's activity that init was called with */
    public static Activity activity = null;

    /**
     * Never null at start; its fields are filled in one by one, and gameId stays 0 until set.
     */
    public static GameConfig gameConfig = new GameConfig();

    public static String userId = null;

    public static String clientId = null;

    public static int ucid = 0;

    /**
     * Sent as csid by ServerClient, and used by StatCommander when a stat call gives no csid.
     */
    public static String sessionId = null;

    /** the SDK info line of assets ucgamesdk/config/sgsdk_info.txt */
    public static String gameSdkVersion = null;

    public static boolean debugMode = false;

    /** address of the game's server that replaces the default one, e.g. "http://127.0.0.1:8080" */
    public static String debugHost = "";

    public static boolean initSucceeded = false;

    public static class GameConfig {
        public int gameId;
        public String channelId;
        public String packChannelId;
        public String firstLoginChannelId;
    }
}
