/*
 * Turns an action description from a message's on_click or on_check object into a BaseAction for a
 * MsgInfo, picking the class from the "action" string. One shared factory comes from getInstance.
 * An unknown or missing action gives null after a warning.
 */
package cn.uc.gamesdk.sa.plugin.msg.action;

import org.json.JSONObject;

import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;

/**
 *<p>
 * <b> 消息action工厂</b><br/>
 *<pre>
 * 功能描述
 * 按on_click / on_check中的"action"创建动作：close、show_url、no_longer_display
 * </pre>
 */

public class ActionFactory {

    private static final String TAG = "ActionFactory";

    public static final String KEY_ACTION = "action";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_SHOW_URL = "show_url";
    public static final String ACTION_NO_LONGER_DISPLAY = "no_longer_display";

    private static ActionFactory instance = null;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ActionFactory getInstance() {
        if (instance == null) {
            instance = new ActionFactory();
        }
        return instance;
    }

    /**
     * 函数功能：创建动作
     * @param params JSONObject 动作参数，为null或动作未知时返回null
     * @param msgInfo MsgInfo 消息对象
     * @return BaseAction
     */
    public BaseAction createAction(JSONObject params, MsgInfo msgInfo) {
        if (params == null) {
            return null;
        }
        // optString yields "" for a missing key, so {} falls through to the unknown branch, while
        // {"action":"close"} gives a CloseAction. Matching is exact and case-sensitive.
        String action = params.optString(KEY_ACTION);
        if (ACTION_CLOSE.equals(action)) {
            return new CloseAction(params, msgInfo);
        } else if (ACTION_SHOW_URL.equals(action)) {
            return new ShowUrlAction(params, msgInfo);
        } else if (ACTION_NO_LONGER_DISPLAY.equals(action)) {
            return new NoLongerDisplayAction(params, msgInfo);
        }
        MsgLog.warn(TAG, "createAction", "未知动作:" + action);
        return null;
    }
}
