/*
 * Declares one call that takes a command, its params, the activity and a listener, and returns a
 * Bundle.
 */
package cn.uc.paysdk.face;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;

/**
 * One command of a pay core, built by its dispatcher.
 */
public interface ICall {
    Bundle call(Commands cmd, Bundle params, Activity activity, SDKCallbackListener listener);
}
