/*
 * Gives the assets of the shared application context; AccountInfo.context must be set first.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import android.content.res.AssetManager;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

public class ContextHelper {

    public static AssetManager assets() {
        return AccountInfo.context.getAssets();
    }
}
