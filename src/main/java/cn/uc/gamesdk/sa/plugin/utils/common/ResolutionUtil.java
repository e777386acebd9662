/*
 * Reads screen metrics from AccountInfo.context on every call, so a rotation shows up at once.
 * getAdaptiveResult scales layout values by the shorter side, so the result is the same in
 * portrait and landscape.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import android.util.DisplayMetrics;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

/**
 * Screen sizes. Layout values of the SDK's own dialogs are given for a screen whose shorter side
 * is BASE_SIZE pixels.
 */
public class ResolutionUtil {
    private static final float BASE_SIZE = 720f;

    private static DisplayMetrics metrics() {
        return AccountInfo.context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int dip2Px(int dip) {
        // Rounds to the nearest pixel, e.g. 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dip * getDensity() + 0.5f);
    }

    public static float px2sp(int px, float density) {
        // Divides by the density it is given, not by the screen's.
        return px / density;
    }

    /**
     * The value scaled from the base screen to this one.
     */
    public static int getAdaptiveResult(int value) {
        int shorter = Math.min(getScreenWidth(), getScreenHeight());
        // e.g. 20 on a 1080×1920 screen gives 20 * 1080 / 720 = 30; a result never drops below 1.
        return Math.max(1, Math.round(value * shorter / BASE_SIZE));
    }
}
