/*
 * JSON helpers that never throw. build and safePut log a rejected key or value and carry on, and
 * from returns an empty object for text that does not parse.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "JsonUtil";

    /**
     * A JSON object from key, value, key, value...
     */
    public static JSONObject build(Object... keyValues) {
        JSONObject json = new JSONObject();
        // A trailing key without a value is dropped, e.g. build("a", 1, "b") gives {"a":1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Keys go through String.valueOf, so a null key becomes "null"; a null value leaves
            // the key out.
            safePut(json, String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return json;
    }

    public static void safePut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            UCLog.error(TAG, "safePut", key, e);
        }
    }

    /**
     * An empty object when the text is not a JSON object.
     */
    public static JSONObject from(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            UCLog.error(TAG, "from", text, e);
            return new JSONObject();
        }
    }
}
