/*
 * Adds an imageUrl string; scaling works exactly as in BaseConfig.
 */
package cn.uc.gamesdk.sa.plugin.msg.config;

public class ViewConfig extends BaseConfig {
    public String imageUrl;

    @Override
    public void adaptToResolution() {
        super.adaptToResolution();
    }
}
