/*
 * Builds the request envelope, posts it over HttpURLConnection and returns the raw answer text,
 * leaving parsing to the caller. Every failure, from bad jsonData to a timeout or a non-200
 * status, is logged and turned into null, so callers need only a null check. The client block is
 * rebuilt from AccountInfo on each call, so later changes to the ids show up at once.
 */
package cn.uc.gamesdk.sa.plugin.root.net;

import android.util.Log;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls a service of the game's server: a POST of {"service":..,"data":{..},"client":{..}} to
 * its api, whose answer is {"state":{"code":..,"msg":..},"data":{..}}.
 */
public class ServerClient {
    private static final String TAG = "ServerClient";

    /** the game's server; setDebugConfig's debug_host takes its place */
    private static final String DEFAULT_HOST = "https://gamesdk.example";
    private static final String API_PATH = "/api";

    /**
     * A non-empty AccountInfo.debugHost wins; an empty or null one gives the default.
     */
    public static String host() {
        return StringUtil.isNotEmpty(AccountInfo.debugHost) ? AccountInfo.debugHost : DEFAULT_HOST;
    }

    /**
     * The answer's text, or null when the server cannot be reached.
     */
    public static String request(String service, String jsonData) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("service", service);
            // jsonData that is not a JSON object throws JSONException here, and the catch below
            // turns it into null before any connection opens.
            body.put("data", StringUtil.isEmpty(jsonData) ? new JSONObject() : new JSONObject(jsonData));
            body.put("client", client());

            conn = (HttpURLConnection) new URL(host() + API_PATH).openConnection();
            // Connecting may take up to 10 s and each read up to 15 s, so one call can block for
            // 25 s or more.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Writing the body sends the request; getResponseCode then waits for the answer.
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, 201 and 204 included, gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, service + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return StreamUtil.readText(in);
            } finally {
                // The stream is closed even when reading fails; the outer finally then
                // disconnects.
                StreamUtil.close(in);
            }
        } catch (Exception e) {
            Log.w(TAG, service + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * gameId is always sent, as 0 when unset; putOpt leaves out the other keys while they are
     * null, e.g. before login there is no userId or csid.
     */
    private static JSONObject client() throws JSONException {
        JSONObject client = new JSONObject();
        client.put("gameId", AccountInfo.gameConfig.gameId);
        client.putOpt("channelId", AccountInfo.gameConfig.channelId);
        client.putOpt("userId", AccountInfo.userId);
        client.putOpt("csid", AccountInfo.sessionId);
        client.putOpt("sdkVer", AccountInfo.gameSdkVersion);
        return client;
    }
}
