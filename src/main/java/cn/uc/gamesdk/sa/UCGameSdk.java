/*
 * The public entry point of the game SDK, a lazily created singleton. The caller registers an init
 * listener and a pay-init listener with setCallback and then calls init. init checks memory, loads
 * plugin modules through ModuleHost on a background thread, and hands the "init" call to the
 * plugin's dispatcher. The plugin's result goes to the game's init listener and then starts the
 * pay SDK through SDKCore.initSDK. doPay and exit act only after the pay SDK reports a response of
 * type 100, which sets payReady. lifeCycle forwards activity events to the plugin's "lifeCycle"
 * dispatcher only once plugins have loaded.
 */
package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import cn.uc.gamesdk.loader.ModuleHost;
import cn.uc.gamesdk.sa.log.Logger;
import cn.uc.gamesdk.sa.util.DeviceUtil;
import cn.uc.gamesdk.sa.util.SdkContext;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.CallbackType;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONObject;

/**
 * UC游戏SDK接口
 * 
 */
public class UCGameSdk {
	private static final String TAG = UCGameSdk.class.getSimpleName();
	private static UCGameSdk instance = null;
	/**
	 * Written by the init worker thread and read by lifeCycle. Once true, later init calls skip
	 * initModules.
	 */
	private static volatile boolean pluginLoaded = false;
	private final static Object LOCK = new Object();
	/**
	 * Guards against overlapping init calls. It is set under LOCK and cleared by the init result
	 * callback.
	 */
	private static boolean initializing = false;
	/**
	 * Callbacks keyed by CallbackType: SDK_INIT_LISTENER holds the init listener (UCCallbackListener)
	 * and PAY_INIT_LISTENER the pay-init listener (SDKCallbackListener), as checkCallbacks requires.
	 */
	private SparseArray<Object> callbacks = new SparseArray<Object>();

	private boolean payReady = false;
	/**
	 * Passed to the plugin's init as JSON text and to the pay SDK as its "debug_host", so it must
	 * be set before init to take effect.
	 */
	private JSONObject debugConfig = null;

	private UCGameSdk() {
	}

	/**
	 * 单例模式
	 * 
	 * @return UCGameSdk实例
	 */
	public static UCGameSdk defaultSdk() {
		synchronized (UCGameSdk.class) {
			if (instance == null) {
				instance = new UCGameSdk();
			}
		}
		return instance;
	}

	/**
	 * 设置游戏接入方提供给SDK的回调监听器
	 */
	public void setCallback(int type, Object callback) {
		// Replaces any listener already stored for this type. Both required types must be set
		// before init.
		callbacks.put(type, callback);
	}

	/**
	 * 启动支付初始化接口
	 * 
	 * @param activity
	 *            Activity当前上下文
	 * @param initData
	 *            初始化参数，从SDK初始化结果回传的Bundle参数中获取
	 */
	private void startPaySdk(Activity activity, Bundle initData) {
		// The pay-init listener is an SDKCallbackListener here because init ran checkCallbacks first.
		final SDKCallbackListener callback = (SDKCallbackListener) callbacks
				.get(CallbackType.PAY_INIT_LISTENER);
		try {
			// Read from the Bundle the plugin passed to the init callback. A missing string key
			// gives null, and a missing debugMode gives false.
			String gameId = initData.getString("gameId");
			String channelId = initData.getString("channelId");
			String userId = initData.getString("userId");
			String gameSdkVer = initData.getString("gameSdkVer");
			boolean debugMode = initData.getBoolean("debugMode");

			final Intent initIntent = new Intent();
			initIntent.putExtra("game_id", gameId);
			initIntent.putExtra("channel_id", channelId);
			initIntent.putExtra("user_id", userId);
			initIntent.putExtra("game_sdk_ver", gameSdkVer);
			initIntent.putExtra("debug_mode", debugMode);
			// The pay center's address for this run, as setDebugConfig gave it.
			if (debugConfig != null) {
				initIntent.putExtra("debug_host", debugConfig.optString("debug_host", ""));
			}
			// Forwards every pay-init result to the game's listener but sets payReady only on a
			// successful response of type 100.
			SDKCallbackListener proxyListener = new SDKCallbackListener() {
				@Override
				public void onSuccessful(int status, Response response) {
					if (response.getType() == 100)
						payReady = true;
					callback.onSuccessful(status, response);
				}

				@Override
				public void onErrorResponse(SDKError sdkError) {
					callback.onErrorResponse(sdkError);
				}
			};
			SDKCore.initSDK(activity, initIntent, proxyListener);
		} catch (SDKError sdkError) {
			callback.onErrorResponse(sdkError);
		}
	}

	/**
	 * Runs before any state changes, so a missing listener makes init throw while initializing is
	 * still untouched.
	 */
	private void checkCallbacks() throws IllegalArgumentException {
		Object initListener = callbacks.get(CallbackType.SDK_INIT_LISTENER);
		if (initListener == null
				|| !(initListener instanceof UCCallbackListener)) {
			throw new IllegalArgumentException(
					"init前必须调用setCallback(CallbackType.SDK_INIT_LISTENER, new UCCallbackListener<String>(){})");
		}
		Object payInitListener = callbacks.get(CallbackType.PAY_INIT_LISTENER);
		if (payInitListener == null
				|| !(payInitListener instanceof SDKCallbackListener)) {
			throw new IllegalArgumentException(
					"init前必须调用setCallback(CallbackType.PAY_INIT_LISTENER, new SDKCallbackListener(){})");
		}
	}

	public void init(final Activity activity) throws IllegalArgumentException {
		checkCallbacks();
		synchronized (LOCK) {
			// A second init during a running one reports status -2 to the init listener and
			// returns without loading anything again.
			if (initializing) {
				@SuppressWarnings("unchecked")
				final UCCallbackListener<String> ucCallbackListener = (UCCallbackListener<String>) callbacks
						.get(CallbackType.SDK_INIT_LISTENER);
				ucCallbackListener.callback(-2, "正在初始化");
				return;
			}
			initializing = true;
		}
		// A null activity clears the flag and returns with no callback.
		if (activity == null) {
			initializing = false;
			return;
		}
		UCCallbackListener<Bundle> proxyCallback = new UCCallbackListener<Bundle>() {
			// 第一次初始化完毕后会调用到这里，这里负责通知游戏接入方初始化结果，
			@Override
			public void callback(int statuscode, Bundle data) {
				// Fallback when the plugin sends no message: status -100 maps to the failure text
				// and any other status to the success text. startPaySdk then runs whatever the
				// status.
				String msg = data.getString("initCallbackMsg");
				if (msg == null || msg.isEmpty()) {
					if (statuscode == -100) {
						msg = "初始化失败";
					} else {
						msg = "初始化成功";
					}
				}
				@SuppressWarnings("unchecked")
				final UCCallbackListener<String> ucCallbackListener = (UCCallbackListener<String>) callbacks
						.get(CallbackType.SDK_INIT_LISTENER);
				ucCallbackListener.callback(statuscode, msg);
				// 初始化完毕后启动支付初始化
				startPaySdk(activity, new Bundle(data));
				// Cleared only after the listener and the pay start have run; a new init is
				// accepted from here on.
				initializing = false;
			}
		};
		SdkContext.context = activity.getApplicationContext();

		// check device's memory
		if (!DeviceUtil.hasEnoughMemory(2)) {
			Bundle bundle = new Bundle();
			bundle.putString("initCallbackMsg", "手机内存不足，初始化失败");
			proxyCallback.callback(-2, bundle);
		} else {

			// Runs off the caller's thread. The failure callbacks below, and the pay start they
			// trigger, run on this worker thread.
			new Thread(new Runnable() {
				public void run() {
					// initModules is retried on each init until it returns true.
					if (!pluginLoaded) {
						pluginLoaded = ModuleHost.getInstance().initModules();
					}
					if (pluginLoaded) {
						IDispatcher dispatcher = ModuleHost.getInstance()
								.getDispatcher("init");
						if (dispatcher != null) {
							Bundle config = new Bundle();
							if (debugConfig != null) {
								config.putString("debug_config",
										debugConfig.toString());
							}

							dispatcher.invoke("init", config, activity,
									proxyCallback);
						} else {
							Logger.info(TAG, "init", "获取不到Dispatcher：init");
							Bundle bundle = new Bundle();
							bundle.putString("initCallbackMsg", "初始化失败");
							proxyCallback.callback(-2,
									bundle);
						}
					} else {
						Logger.info(TAG, "init", "加载apk发生错误：init");
						Bundle bundle = new Bundle();
						bundle.putString("initCallbackMsg", "初始化失败");
						proxyCallback.callback(-2,
								bundle);
					}
				}
			}).start();

		}
	}

	public void doPay(Activity activity, Intent data,
			SDKCallbackListener listener) {
		// Before payReady is set, payment fails at once. With a null listener the error is
		// dropped.
		if (!payReady) {
			if (listener != null) {
				listener.onErrorResponse(new SDKError("支付接口尚未初始化."));
			}
		} else {
			try {
				SDKCore.pay(activity, data, listener);
			} catch (Exception e) {
				if (listener != null) {
					// Exceptions other than SDKError are replaced by a generic SDKError, so the
					// original cause does not reach the listener.
					if (e instanceof SDKError) {
						listener.onErrorResponse((SDKError) e);
					} else {
						listener.onErrorResponse(new SDKError("付费失败"));
					}
				}
			}
		}

	}

	public void exit(Activity activity, Bundle data,
			UCCallbackListener<String> callback) {
		if (payReady) {
			SDKCore.exitSDK(activity);
		}
	}

	public void lifeCycle(Activity activity, ActivityLifeCycle lifeCycle) {
		if (!pluginLoaded)
			return;
		// On destroy, the pay SDK is exited before the event goes to the plugin.
		if (lifeCycle == ActivityLifeCycle.LIFE_ON_DESTROY) {
			exit(activity, null, null);
		}
		IDispatcher dispatcher = ModuleHost.getInstance().getDispatcher(
				"lifeCycle");
		if (dispatcher != null) {
			Bundle data = new Bundle();
			// The enum ordinal is sent, so reordering the ActivityLifeCycle constants changes the
			// values the plugin receives.
			data.putInt("life_state", lifeCycle.ordinal());
			dispatcher.invoke("lifeCycle", data, activity, null);
		} else {
			Logger.info(TAG, "lifeCycle", "获取不到Dispatcher：lifeCycle");
		}
	}

	/**
	 * Read when init builds the plugin config and again when the pay SDK starts, so a later call
	 * affects only the reads that follow it.
	 */
	public void setDebugConfig(JSONObject configJson) {
		debugConfig = configJson;
	}
}
