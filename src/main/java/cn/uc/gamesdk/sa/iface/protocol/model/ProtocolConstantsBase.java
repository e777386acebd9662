/*
 * Shared key names and the success code used to read the state object of server responses, as
 * ResponseData does.
 */
package cn.uc.gamesdk.sa.iface.protocol.model;

/**
 * Keys every server response carries: {"state":{"code":1,"msg":"..."},"data":{...}}.
 */
public class ProtocolConstantsBase {

    public static final String stateKey = "state";

    public static final String codeKey = "code";

    public static final String msgKey = "msg";

    /**
     * state.code of a successful call
     */
    public static final int CODE_SUCCESS = 1;
}
