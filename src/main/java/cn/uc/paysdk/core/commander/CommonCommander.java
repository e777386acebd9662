/*
 * Dispatches SDK lifecycle commands. StartService prepares the SDK directories, clears the stopped
 * flag and starts one shared HandlerController. StopService stops that controller and sets the
 * flag. ExitSdk clears AppConfig.initialized, which PayCommander checks before paying. Every
 * branch returns null.
 */
package cn.uc.paysdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.core.alipay.HandlerController;
import cn.uc.paysdk.core.dirs.SdkDirs;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ServiceState;

/***
 * Call Commander
 */
public class CommonCommander implements ICall {
	private static final String TAG = "CommonCommander";

	/**
	 * Static, so every CommonCommander instance shares it; it is created on the first StartService
	 * and reused, so a later StopService reaches the same controller.
	 */
	static HandlerController controller = null;

	/***
	 * Call
	 */
	@Override
	public Bundle call(Commands cmd, Bundle params, Activity context,
			SDKCallbackListener listener) {
		if (Commands.ExitSdk.equals(cmd)) {
			AppConfig.initialized=false; 
			Logs.event(TAG, "ExitSDK");
		} else if (Commands.StartService.equals(cmd)) {
			Logs.d(TAG, "Start Service");
			SdkDirs.init();

			ServiceState.setStopped(AppConfig.appContext, false);
			// Create and start the handler controller
			if (controller == null) {
				controller = new HandlerController();
			}

			if (controller != null) {
				controller.start(AppConfig.appContext);
			} else {
				Logs.e(TAG, "HandlerController Create Unsuccessfully");
			}

			ServiceState.logState(AppConfig.appContext);
		} else if (Commands.StopService.equals(cmd)) {
			// A StopService before any StartService finds no controller and only records the
			// stopped state.
			if (controller != null) {
				controller.stop(AppConfig.appContext);
			}
			Logs.d(TAG, "Stop Service");
			ServiceState.setStopped(AppConfig.appContext, true);
		}
		return null;
	}
}
