/*
 * Handles the pay SDK's init command. call stores the activity as context, then initSdk copies
 * debug mode and the game, channel, user and host values from params into AppConfig. It then
 * registers the listener, sets up the log directory under the app's files dir and posts the
 * success callback to AppConfig.handler.
 */
package cn.uc.paysdk.core.commander;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.dirs.LogDirs;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.File;

/**
 * 初始化命令处理 Init Commander
 */
public class InitCommander implements ICall {
	private static final String TAG = "InitCommander";
	private Context context = null;

	/**
	 * init App Dir
	 */
	private void setupDirs() {
		// Update log Files Dir
		LogDirs.init("UCPaySDK/", AppConfig.appContext
				.getFilesDir() + File.separator);
	}

	private void initSdk(Bundle params, SDKCallbackListener listener) {
		if (params != null) {

			try {
				AppConfig.debugMode = params.getBoolean("debug_mode");
				Logs.setDebugMode(AppConfig.debugMode);
				Logs.d(TAG, "");
				// params
				AppConfig.init(context);
				AppConfig.gameSdkVersion = params.getString("game_sdk_ver");
				AppConfig.channelId = params.getString("channel_id");

				AppConfig.gameId = params.getString("game_id");
				AppConfig.userId = params.getString("user_id");
				AppConfig.debugHost = params.getString("debug_host");
				// listener
				UCCallbackListenersSets.setInitListener(listener);

				setupDirs();

				Logs.event(TAG, "InitSDK");

				// Success is reported later on the handler's thread, with code 1 and an empty
				// message, not inside call.
				AppConfig.handler.post(new Runnable() {
					@Override
					public void run() {
						// success Init
						UCCallbackListenersSets.callbackInitResult(1, "");
					}

				});
			} catch (Exception e) {
				// Any exception in the steps above marks AppConfig as not initialized and passes
				// the message to the listener's error callback. A null params only logs an error
				// and calls nothing back.
				AppConfig.initialized=false;
				Logs.e(TAG, e.getMessage());
				listener.onErrorResponse(new SDKError("支付SDK初始化失败: " + e.getMessage()));
			}

		} else {
			Logs.e(TAG, "初始化参数为空!");
		}
	}

	/**
	 * Call Init SDK
	 */
	@Override
	public Bundle call(Commands cmd, Bundle params, Activity context,
			SDKCallbackListener listener) {
		this.context = context;
		initSdk(params, listener);
		return null;
	}
}
