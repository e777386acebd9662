/*
 * Base for binding JSON item configs to Android views in a message window. create picks the
 * subclass that matches the view type. At the same time it walks up the view's parents to the
 * enclosing ContentContainer to find the MessageDisplay that owns it. bindConfig then applies the
 * shared on_click action, then the subclass-specific attributes, and fails if either step fails.
 * The display handle supplies the message passed to actions, and it is the object closed when an
 * action asks for it.
 */
package cn.uc.gamesdk.sa.plugin.msg.adjust;

import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.sa.plugin.msg.action.ActionFactory;
import cn.uc.gamesdk.sa.plugin.msg.action.BaseAction;
import cn.uc.gamesdk.sa.plugin.msg.action.CloseAction;
import cn.uc.gamesdk.sa.plugin.msg.action.NoLongerDisplayAction;
import cn.uc.gamesdk.sa.plugin.msg.display.ContentContainer;
import cn.uc.gamesdk.sa.plugin.msg.display.MessageDisplay;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.log.StatUtil;

import org.json.JSONObject;

/**
 *<p>
 * <b> 调整视图属性的基类</b><br/>
 *<pre>
 * 功能描述
 * 视图属性配置
 * </pre>
 */

public abstract class ViewAdjust {
    
    private static final String TAG = "Adjust";
    
    protected View view;
    
    protected MessageDisplay displayHandle = null;

    /* 继承类不能重写这个方法，这个会先配置基础属性，再配置具体view的属性。 */
    public final boolean bindConfig(JSONObject config) {
        
        if (config == null) {
            MsgLog.warn(TAG, "adjust", "config is null");
            return false;
        } else {
            // && short-circuits, so the specific attributes are skipped when the common step
            // fails. With a non-null config the common step returns true, so the subclass decides
            // the result.
            return bindCommonAttr(config) && adjustSpecifyAttr(config);
        }
    }
    
    /**
     * 函数功能：根据view类型创建对应的属性调整类
     * @param view View
     * @return ViewAdjust，不支持的类型返回null
     */
    public static final ViewAdjust create(View view) {
        
        ViewAdjust instance = null;
        if (view != null) {
            // Order matters: CheckBox is a subclass of Button and Button of TextView, so the more
            // specific types are tested first. An unsupported view gives null.
            if (view instanceof ImageView) {
                instance = new ImageViewAdjust();
            } else if (view instanceof CheckBox) {
                instance = new CheckBoxViewAdjust();
            } else if (view instanceof Button) {
                instance = new ButtonViewAdjust();
            } else if (view instanceof TextView) {
                instance = new TextViewAdjust();
            } else {
                MsgLog.warn(TAG, "newInstance", "不支持的view类型:" + view.getClass().getSimpleName());
                return instance;
            }
            
            if (instance != null) {
            	instance.setView(view);
            }
        }
        
        return instance;
    }
    
    /**
     * 函数功能：封装view对象
     * @param view View
     */
    private void setView(View view) {
        this.view = view;
        // The parent chain is read here, so the view must already sit inside its ContentContainer
        // when create is called; otherwise displayHandle stays null.
        displayHandle = resolveDisplayMethod();
    }
    
    /**
     * 函数功能：设置基础(公共)属性
     * @param config JSONObject
     * @return
     */
    private boolean bindCommonAttr(JSONObject config) {
        
        if (config == null) {
            MsgLog.warn(TAG, "adjustCommonAttr", "config is null");
            return false;
        } else {
            
            MsgInfo msgInfo = (displayHandle == null) ? null : displayHandle.getMsgInfo();
            
            JSONObject onClickObject = config.optJSONObject("on_click");
            // When the factory returns no action, no click listener is set and binding still
            // succeeds.
            final BaseAction msgAction = ActionFactory.getInstance().createAction(onClickObject, msgInfo);

            if (msgAction != null && view != null) {
                
                // 添加点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close clicks are not counted. Other clicks report a peg with the message
                        // id, or with "0" when there is no message.
                        if (!(msgAction instanceof CloseAction)) {
                            StatUtil.reportPeg(String.format("sg_msg_c_%s", msgInfo == null ? "0" : msgInfo.getMsgId()));
                        }
                        
                        // A plain click on a no-longer-display view always stores the checked
                        // state.
                        if (msgAction instanceof NoLongerDisplayAction) {
                            ((NoLongerDisplayAction) msgAction).setChecked(true);
                        }
                        
                        if (msgAction.executeAndCheckClose()) {
                            displayHandle.close();
                        }  
                    }
                });
            }
            
            return true;
        }
    }
    
    /**
     * 函数功能：加载指定的属性
     * @param config JSONObject
     * @return
     */
    protected abstract boolean adjustSpecifyAttr(JSONObject config);
    
  /**
   * 函数功能：根据view视图获取对应的消息处理类
   * @return MessageDisplay
   */
    protected MessageDisplay resolveDisplayMethod() {
        
        // Returns the cached handle once it is set. Otherwise it walks up the ViewParent links
        // until it reaches a ContentContainer or the root, and it reports an error if none is
        // found.
        if (displayHandle != null) {
            return displayHandle;
        } else if (view != null) {
            ViewParent parent = view.getParent();
            while (parent != null && !(parent instanceof ContentContainer)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                ContentContainer container = (ContentContainer) parent;
                return container.getDisplayMethod();
            } else {
                MsgLog.reportError(TAG, "getDisplayMethod", "resource", "找不到父类容器", null, 2);
            }
        }
        return null;
    }
}
