/*
 * Forwards the game's calls to the dispatchers that DexLoader builds for each command. initSDK
 * stores the activity in SharedVars and loads the dispatchers, failing if none came back. It then
 * runs InitSdk and StartService in that order. pay and exitSDK must come after it, because invoke
 * throws when no dispatcher is registered for a command.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

/**
 * The pay SDK's entry: loads the pay core jars and sends each call to the dispatcher of its
 * command.
 */
public class SDKCore {

    /**
     * Loads the core, inits it with the intent's extras and starts its order service. The
     * listener gets the init result.
     */
    public static void initSDK(Activity activity, Intent intent, SDKCallbackListener listener) throws SDKError {
        SharedVars.context = activity;
        // A null result means loading failed, so init stops before any command is sent.
        if (DexLoader.getInstance().createDispatchers() == null) {
            throw new SDKError("支付SDK加载失败");
        }
        invoke(Commands.InitSdk, activity, intent, listener);
        invoke(Commands.StartService, activity, null, null);
    }

    public static void pay(Activity activity, Intent data, SDKCallbackListener listener) throws SDKError {
        invoke(Commands.Pay, activity, data, listener);
    }

    /**
     * Closes the core and stops its order service.
     */
    public static void exitSDK(Activity activity) {
        // Errors are logged, not thrown, so exitSDK never fails its caller; an ExitSdk error skips
        // StopService.
        try {
            invoke(Commands.ExitSdk, activity, null, null);
            invoke(Commands.StopService, activity, null, null);
        } catch (SDKError e) {
            android.util.Log.w("SDKCore", "exitSDK: " + e.getMessage());
        }
    }

    private static Bundle invoke(Commands command, Activity activity, Intent data, SDKCallbackListener listener)
            throws SDKError {
        IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(command);
        if (dispatcher == null) {
            throw new SDKError("支付SDK未加载: " + command);
        }
        // The intent's extras become the params. A null intent, or one without extras, gets an
        // empty Bundle, so dispatchers never receive null params.
        Bundle params = data == null ? null : data.getExtras();
        if (params == null) {
            params = new Bundle();
        }
        return dispatcher.invoke(command, params, activity, listener);
    }
}
