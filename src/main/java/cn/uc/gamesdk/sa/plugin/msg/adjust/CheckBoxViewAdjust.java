/*
 * Configures a CheckBox from its JSON item: after the button setup, it applies the initial checked
 * state from is_checked, which defaults to false. If an on_check object is present, an action
 * built from it runs on every state change. Before each action is created, the new state is
 * written into on_check as isChecked, and that is how a no-longer-display action learns it.
 */
package cn.uc.gamesdk.sa.plugin.msg.adjust;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.sa.plugin.msg.action.ActionFactory;
import cn.uc.gamesdk.sa.plugin.msg.action.BaseAction;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.log.StatUtil;

/**
 *<p>
 * <b> checkbox 属性调整类</b><br/>
 *<pre>
 * 功能描述
 * checkbox相关属性设置
 * </pre>
 */

public class CheckBoxViewAdjust extends ButtonViewAdjust {
    
    private static final String TAG = "CheckBoxAdjust";
    private static final boolean DEFAULT_CHECKED = false;
    
    @Override
    protected boolean adjustSpecifyAttr(JSONObject config) {
        
        super.adjustSpecifyAttr(config);
        boolean checkBoxState = config.optBoolean("is_checked", DEFAULT_CHECKED);
        CheckBox checkBox = (CheckBox) view;
        // Set before the listener is attached, so the initial state does not trigger the action.
        checkBox.setChecked(checkBoxState);
        
        final JSONObject onCheck = config.optJSONObject("on_check");
        if (onCheck != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MsgInfo msgInfo = displayHandle == null ? null : displayHandle.getMsgInfo();
                    StatUtil.reportPeg(String.format("sg_msg_c_%s", msgInfo == null ? "0" : msgInfo.getMsgId()));
                    try {
                        onCheck.put("isChecked", isChecked);
                        // A fresh action is built on each change from the updated on_check object,
                        // and the window closes only when that action asks to.
                        BaseAction action = ActionFactory.getInstance().createAction(onCheck, msgInfo);
                        if (action != null && action.executeAndCheckClose()) {
                            displayHandle.close();
                        }
                    } catch (JSONException e) {
                        MsgLog.reportError(TAG, "adjustSpecifyAttr", "json", "", e, 2);
                    }
                }
            });
        }
        
        return true;
    }
}
