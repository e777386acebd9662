package cn.uc.gamesdk.sa.plugin.msg.action;

import android.content.Intent;

import cn.uc.gamesdk.sa.plugin.msg.dialog.AutoHideDialog;
import cn.uc.gamesdk.sa.plugin.msg.storage.MsgInfoDaoProvider;
import cn.uc.gamesdk.sa.plugin.msg.url.UrlAppendParamsUtil;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.common.IntentUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import org.json.JSONObject;

import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;

/**
 *<p>
 * <b> 显示Url动作</b><br/>
 *<pre>
 * 功能描述
 * 消息框中响应URl的具体实现，本地浏览器打开该url
 * </pre>
 */

public class ShowUrlAction extends BaseAction {

    private static final String TAG = "ShowUrl";
    
    /**
    * @field:url String
    * 要打开的具体的url字符串
    */
    private String url = "";
    
    /**
    * @field:msgId String
    * 消息id
    */
    private String msgId = "";

    /**
     * 函数功能：构造方法
     * @param params JSONObject
     * @param msgInfo MsgInfo
     */
    public ShowUrlAction(JSONObject params, MsgInfo msgInfo) {
        super(params, msgInfo);
        // A missing url gives "", and execute() then does nothing.
        url = params.optString("url");
        if (msgInfo != null) {
            msgId = msgInfo.getMsgId();  
        }
    }

    /**
     * 函数功能：打开url
     */
    @Override
    protected void execute() {
        MsgLog.debug(TAG, "action", "");

        if (StringUtil.isNotEmpty(url)) {
            String newUrl = UrlAppendParamsUtil.appendParamsToUrl(url);
            // A null result keeps the url as configured.
            if (newUrl != null) {
            	url = newUrl;
            }
            
            if (!url.startsWith("http") && !url.startsWith("https")) {
                url = "http://" + url;
            }
            
            Intent intent = IntentUtil.openBrowserIntent(url);
            AccountInfo.context.startActivity(intent);
            AutoHideDialog.checkAutoHide();

            // The click is marked only when a message id exists. Links in TextViewAdjust pass
            // their message's msgInfo when the view has a display handle.
            if (StringUtil.isNotEmpty(msgId)) {
                MsgInfoDaoProvider.getInstance().markRead(msgId);
            }
        }

    }
}
