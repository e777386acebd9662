/*
 * Keeps the game's init and pay listeners in static fields that each setter overwrites.
 * callbackInitResult turns a status and message into a type-100 Response for the init listener.
 */
package cn.uc.paysdk.core.commons;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

/**
 * 游戏设置的回调：初始化回调与支付回调
 */
public class UCCallbackListenersSets {
	private static SDKCallbackListener initListener = null;
	private static SDKCallbackListener payListener = null;

	public static SDKCallbackListener getInitListener() {
		return initListener;
	}

	public static void setInitListener(SDKCallbackListener listener) {
		initListener = listener;
	}

	public static SDKCallbackListener getPayListener() {
		return payListener;
	}

	public static void setPayListener(SDKCallbackListener listener) {
		payListener = listener;
	}

	/**
	 * 回调初始化结果：类型100的Response
	 */
	public static void callbackInitResult(int status, String msg) {
		// With no init listener the result is dropped. Any status, even a failure, goes through
		// onSuccessful and never through onErrorResponse.
		if (initListener != null) {
			Response response = new Response();
			response.setStatus(status);
			response.setType(100);
			response.setData(msg);
			initListener.onSuccessful(status, response);
		}
	}
}
