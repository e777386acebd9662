/*
 * Reads code and msg from a response's state object; isSuccess compares code with CODE_SUCCESS,
 * which is 1.
 */
package cn.uc.gamesdk.sa.iface.protocol.model;

import org.json.JSONObject;

/**
 * The state part of a server response.
 */
public class ResponseData {

    protected int code;

    protected String msg;

    /**
     * False when the response has no state object.
     */
    public boolean parseFrom(JSONObject jsonObject) {
        JSONObject state = jsonObject == null ? null : jsonObject.optJSONObject(ProtocolConstantsBase.stateKey);
        if (state == null) {
            return false;
        }
        // A missing code reads as 0 and a missing msg as an empty string, so a state without a
        // code is never a success, and neither is an object before parseFrom.
        code = state.optInt(ProtocolConstantsBase.codeKey);
        msg = state.optString(ProtocolConstantsBase.msgKey);
        return true;
    }

    public boolean isSuccess() {
        return code == ProtocolConstantsBase.CODE_SUCCESS;
    }
}
