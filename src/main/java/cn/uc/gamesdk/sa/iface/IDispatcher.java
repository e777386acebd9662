/*
 * Entry point of a plugin: invoke routes apiName, with its params, activity and listener, to that
 * api.
 */
package cn.uc.gamesdk.sa.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * A plugin's entry point: serves the functions its module declares.
 */
public interface IDispatcher {
    Bundle invoke(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener);
}
