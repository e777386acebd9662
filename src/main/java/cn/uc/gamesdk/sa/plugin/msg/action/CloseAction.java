/*
 * An action that only logs when executed and relies on closeAfterClick to close the message
 * window.
 */
package cn.uc.gamesdk.sa.plugin.msg.action;

import org.json.JSONObject;

import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;

/**
 *<p>
 * <b> 关闭动作</b><br/>
 *<pre>
 * 功能描述
 * 消息框中的关闭：执行后总是关闭窗口
 * </pre>
 */

public class CloseAction extends BaseAction {

    private static final String TAG = "Close";

    public CloseAction(JSONObject params, MsgInfo msgInfo) {
        super(params, msgInfo);
        // Set in every constructor call, so each CloseAction closes the window after its click
        // whatever execute does.
        closeAfterClick = true;
    }

    @Override
    protected void execute() {
        MsgLog.debug(TAG, "action", "");
    }
}
