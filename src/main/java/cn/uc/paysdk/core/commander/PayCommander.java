/*
 * Handles the Pay command once the SDK is initialized: startPay registers the caller's listener,
 * applies an optional debug flag and passes the order fields from the Bundle to
 * AlipayTransaction.createOrder. Before initialization, or after ExitSdk clears the flag, the
 * listener gets an SDKError with code 4095 and a Bundle with status -1 is returned.
 */
package cn.uc.paysdk.core.commander;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.uc.paysdk.core.alipay.AlipayTransaction;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * Pay Commander
 * 
 */
public class PayCommander implements ICall {
	private static final String TAG = "PayCommander";

	/**
	 * Start Pay
	 */
	private Bundle startPay(Bundle parameter, SDKCallbackListener listener) {

		// set pay callback listener
		UCCallbackListenersSets.setPayListener(listener);

		// Debug mode changes only when the key is present; otherwise the previous AppConfig value
		// stays.
		if (parameter.containsKey("debug_mode")) {
			AppConfig.debugMode = parameter.getBoolean("debug_mode");
		}
		// Bundle.getString gives null for absent keys, so missing fields reach createOrder as
		// null.
		String cpOrderId = parameter.getString("cp_order_id");
		String price = parameter.getString("order_amount");
		String subject = parameter.getString("product_name");
		String attach = parameter.getString("attach_info");
		String notifyUrl = parameter.getString("notify_url");

		// createOrder takes price and subject before notifyUrl, with attach last, which differs
		// from the order the keys are read.
		Logs.event(TAG, "StartPay");

		// Create order
		AlipayTransaction.createOrder(cpOrderId, price, subject, notifyUrl,
				attach);
		return null;
	}

	/**
	 * Call Pay
	 */
	@Override
	public Bundle call(Commands cmd, Bundle params, Activity context,
			SDKCallbackListener listener) {

		Bundle bundle = new Bundle();
		// Check SDK Init Status
		if (!AppConfig.initialized) {
			Log.w("pay", "尚未初始化，不能调用支付功能");
			if (listener != null) {
				listener.onErrorResponse(new SDKError(
						"Has not been initialized",
						4095));
			}
			bundle.putInt("status", -1);
		} else {
			switch (cmd) {
			case Pay:
				bundle = startPay(params, listener);
				break;
			default:
				// Commands other than Pay return null.
				bundle = null;
				break;
			}
		}
		return bundle;
	}
}
