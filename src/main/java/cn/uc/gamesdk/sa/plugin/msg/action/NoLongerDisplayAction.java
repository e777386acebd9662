/*
 * Records, per message id and account id, whether the user chose not to see a message again. The
 * checked state comes from the isChecked param or from setChecked. execute writes it to storage as
 * 1 or 0 on a new thread, so the click does not wait for the database.
 */
package cn.uc.gamesdk.sa.plugin.msg.action;

import org.json.JSONObject;

import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.storage.MsgInfoDaoProvider;

/**
 *<p>
 * <b> 不再显示动作 </b><br/>
 *<pre>
 * 功能描述
 * 消息框中响应不再显示动作的具体实现
 * </pre>
 */

public class NoLongerDisplayAction extends BaseAction {

    private static final String TAG = "NolongerDisplay";
    /**
     * @field:msgId String
     * 消息id
     */
    private String msgId = "";
    
    /**
     * @field:ucId
     * 账号id
     */
    private int ucId;
    
    /**
     * @field:isChecked boolean
     * 是否不再显示选中标识位
     */
    boolean isChecked = false;

    /**
     * 函数功能：构造方法
     * @param params JSONObject
     * @param msgInfo MsgInfo
     */
    public NoLongerDisplayAction(JSONObject params, MsgInfo msgInfo) {
        super(params, msgInfo);
        isChecked = params.optBoolean("isChecked");
        // Without a message, msgId stays empty and ucId stays 0, and those are the values that get
        // stored.
        if (msgInfo != null) {
            ucId = msgInfo.getUcid();
            msgId = msgInfo.getMsgId(); 
        }
    }

    /**
     * 函数功能：响应不再显示动作
     */
    @Override
    protected void execute() {
        
        MsgLog.debug(TAG, "action", "msgId:" + msgId + " ucId:" + ucId + " isChecked:" + isChecked);
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                MsgInfoDaoProvider.getInstance().setNoLongerDisplay(msgId, ucId, isChecked ? 1 : 0);
            }
        }).start();
    }

    /**
     * Lets a plain click force the state to checked before execute runs.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
