/*
 * Contract for one plugin api: call returns a result Bundle and may also answer through the
 * listener.
 */
package cn.uc.gamesdk.sa.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * One api of a plugin, built by its Dispatcher for each call.
 */
public interface ICall {
    Bundle call(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener);
}
