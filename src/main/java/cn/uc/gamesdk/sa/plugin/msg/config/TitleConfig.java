/*
 * Adds a text field that starts empty instead of null.
 */
package cn.uc.gamesdk.sa.plugin.msg.config;

public class TitleConfig extends BaseConfig {
    public String text = "";
}
