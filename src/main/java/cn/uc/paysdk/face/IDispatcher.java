/*
 * Two-step contract. register gives the dispatcher the context, version, params and the full
 * command map; invoke then runs one command with its params and returns a Bundle.
 */
package cn.uc.paysdk.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;

import java.util.Map;

/**
 * The entry of a pay core jar, named in entry.xml and made by its static getInstance().
 */
public interface IDispatcher {

    /**
     * Called once the jars are loaded, with the entry.xml version and every command's dispatcher.
     */
    void register(Context context, String version, Bundle params, Map<Commands, IDispatcher> dispatchers);

    Bundle invoke(Commands cmd, Bundle params, Activity activity, SDKCallbackListener listener);
}
