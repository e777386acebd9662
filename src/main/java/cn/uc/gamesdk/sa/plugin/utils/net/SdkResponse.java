/*
 * Wraps one service answer. The constructor parses the JSON text, lets the ResponseData base read
 * its own fields through parseFrom, and keeps the data object. isSuccess is true only when
 * parseFrom returned true and the base's own check also passes.
 */
package cn.uc.gamesdk.sa.plugin.utils.net;

import cn.uc.gamesdk.sa.iface.protocol.model.ResponseData;
import cn.uc.gamesdk.sa.plugin.utils.common.UCLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game server's answer to one http_request: {"state":{"code":1,"msg":""},"data":{...}}.
 */
public class SdkResponse extends ResponseData {
    private static final String TAG = "SdkResponse";

    private final String service;

    private boolean parsed = false;

    private JSONObject data = null;

    /**
     * A null or malformed text gives a response that is not a success.
     */
    public SdkResponse(String service, String json) {
        this.service = service;
        if (json != null) {
            try {
                // A malformed text throws here, which leaves parsed false and data null.
                JSONObject response = new JSONObject(json);
                parsed = parseFrom(response);
                data = response.optJSONObject("data");
            } catch (JSONException e) {
                UCLog.error(TAG, service, json, e);
            }
        }
    }

    @Override
    public boolean isSuccess() {
        return parsed && super.isSuccess();
    }

    public JSONObject getData() {
        return data;
    }
}
