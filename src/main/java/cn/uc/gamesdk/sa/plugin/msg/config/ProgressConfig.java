/*
 * Adds message and title; progress has a value-0 annotation, so scaling never rewrites it.
 */
package cn.uc.gamesdk.sa.plugin.msg.config;

public class ProgressConfig extends BaseConfig {

    public String message;
    public String title;
    @ResolutionAdapt
    public int progress;

    @Override
    public void adaptToResolution() {
        super.adaptToResolution();
    }

}
