/*
 * Base for message-window actions; each subclass constructor passes its JSON params and message
 * here, and this decides whether the window should close after the action runs.
 * executeAndCheckClose runs the subclass's execute and then returns that flag, so callers close
 * the display only when it is true. With no message, the flag comes from an optional
 * close_after_click value and defaults to false. With a message, an explicit value wins; otherwise
 * a default keyed by the display type of the message template is used.
 */
package cn.uc.gamesdk.sa.plugin.msg.action;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.sa.plugin.msg.display.DisplayMode;
import cn.uc.gamesdk.sa.plugin.msg.display.DisplayModeMgr;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;

/**
 *<p>
 * <b> 消息action类的基类</b><br/>
 *<pre>
 * 功能描述
 * item中定义的组件响应事件，所有事件(Close ShowUrl NolongerDisplay等)的基类
 * </pre>
 */

public abstract class BaseAction {
    
    private static final String TAG = "MsgAction";
    
    /**
    * @field:closeAfterClick boolean
    * 动作执行完毕后 查看窗口是否关闭
    */
    protected boolean closeAfterClick = false;

    /**
    * @field:defaultCloseMap HashMap<String,Boolean>
    * 定义显示类型和默认关闭标识的map集合
    */
    private static final HashMap<String, Boolean> defaultCloseMap = new HashMap<String, Boolean>();
    
    /**
     * 函数功能：构造方法
     * @param params JSONObject 封装动作参数信息的对象
     * @param msgInfo MsgInfo 消息对象
     */
    public BaseAction(JSONObject params, MsgInfo msgInfo) {
        // Resolved once at construction, so executeAndCheckClose always returns the same flag for
        // this action.
        parseCloseAfterClick(params, msgInfo);
    }

    /**
     * 函数功能：解析默认窗口关闭属性
     */
    private boolean resolveDefaultClose(JSONObject params, MsgInfo msgInfo) {
        
        boolean closeDefaultValue = false;
        MsgLog.debug(TAG, "getDefaultClose", "");
        
        // The static map is filled on first use and shared by all actions. Display type "1" maps
        // to false, and "0", "2", "3", "4" and "5" map to true.
        if (defaultCloseMap.size() == 0) {
            initDefaultCloseMap();
        }
        
        DisplayMode displayMode = DisplayModeMgr.getInstance().getDisplayMode(false, msgInfo.getTemplate());
        if (displayMode != null) {
            closeDefaultValue = defaultCloseMap.get(displayMode.displayType);
        } else {
            MsgLog.warn(TAG, "getDefaultClose", "默认值都失败 msgInfo：" + msgInfo);
        }
        
        // Stays false when no display mode is found for the template.
        return closeDefaultValue;
    }

    /**
     * 函数功能：执行具体动作，由子类实现，不同的子类去执行不同的动作
     */
    protected abstract void execute();
    
    /**
     * 函数功能：执行动作 并返回动作执行结束是否要关闭窗口
     * @return boolean
     */
    public boolean executeAndCheckClose() {
        // execute runs first, so the action has started before the caller decides whether to close
        // the window.
        execute();
        return closeAfterClick;
    }

    /**
     * 函数功能：初始化默认的关闭标识map集合
     */
    private void initDefaultCloseMap() {
        
        defaultCloseMap.put("1", false);
        defaultCloseMap.put("2", true);
        defaultCloseMap.put("4", true);
        defaultCloseMap.put("3", true);
        defaultCloseMap.put("0", true);
        defaultCloseMap.put("5", true);
    }
    
    /**
     * 函数功能：解析close_after_click状态位，有些消息需要动作执行后才关闭窗口
     * @param params JSONObject
     * @param msgInfo MsgInfo
     */
    private void parseCloseAfterClick(JSONObject params, MsgInfo msgInfo) {
        
        if (msgInfo == null) {
            closeAfterClick = params.optBoolean("close_after_click", false);
        } else {
            try {
                // getBoolean throws JSONException when the key is missing or not a boolean;
                // org.json also accepts the strings "true" and "false". The exception sends
                // control to the display-type default.
                closeAfterClick = params.getBoolean("close_after_click");
                MsgLog.debug(TAG, "parseCloseAfterClick", "closeAfterClick下发:" + closeAfterClick);
            } catch (JSONException e) {
                closeAfterClick = resolveDefaultClose(params, msgInfo);
                MsgLog.debug(TAG, "parseCloseAfterClick", "closeAfterClick默认:" + closeAfterClick);
            }
        }
    }
}
