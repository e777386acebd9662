/*
 * Provides an ICall handler whose call method does no work for any API name.
 */
package cn.uc.gamesdk.sa.plugin.init.commands;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

public class LifeCycleCommander implements ICall {

    @Override
    public Bundle call(String apiName, Bundle params, Activity activity,
                       UCCallbackListener<?> listener) {
        // The name, params, activity and listener are all ignored, so the listener is never
        // invoked and every caller gets a null Bundle back.
        return null;
    }

}
