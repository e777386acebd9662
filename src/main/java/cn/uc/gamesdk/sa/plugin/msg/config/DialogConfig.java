/*
 * Adds string fields; the annotation keeps maxLength out of resolution scaling.
 */
package cn.uc.gamesdk.sa.plugin.msg.config;

public class DialogConfig extends WidgetConfig {
    public String name, label, hint;
    public String normalColor, pressedColor;
    @ResolutionAdapt(defaultAdapt)
    public int maxLength;
}
