package cn.uc.gamesdk.sa.plugin.msg.adjust;

/**
 *<p>
 * <b> button 属性调整类</b><br/>
 *<pre>
 * 功能描述
 * 按钮的文字与textview相同；点击动作(on_click)由ViewAdjust设置
 * </pre>
 */

public class ButtonViewAdjust extends TextViewAdjust {
}
