/*
 * Adds text and link strings; iconId escapes scaling, but positive gravity and textSize values are
 * scaled.
 */
package cn.uc.gamesdk.sa.plugin.msg.config;

public class WidgetConfig extends BaseConfig {
	public String backgroundUrl, linkUrl, hintText;
	public String fontName, colorText;
	public String text;
	@ResolutionAdapt(defaultAdapt)
	public int iconId;
	public int gravity = 0;
	public int textSize;
}
