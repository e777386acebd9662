/*
 * Supplies the request fields shared by gateway payment calls. The constructor stores order
 * details. fillParams writes them, together with app and device values from AppConfig, into the
 * req_data object that GatewayClient.send signs and posts. getSecureMode makes RSA the default
 * signing mode, and subclasses still supply getServiceName.
 */
package cn.uc.paysdk.core.request;

import android.text.TextUtils;

import cn.uc.paysdk.lib.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关请求基类
 */
public abstract class BaseGatewayRequest implements GatewayClient.GatewayRequest {
	private String orderId;
	private String productName;
	private String amount;
	private String notifyUrl;
	private String attachInfo;

	/**
	 * The argument order differs from the field order: amount comes second and productName third.
	 */
	public BaseGatewayRequest(String orderId, String amount, String productName, String notifyUrl, String attachInfo) {
		this.orderId = orderId;
		this.productName = productName;
		this.amount = amount;
		this.notifyUrl = notifyUrl;
		this.attachInfo = attachInfo;
	}

	@Override
	public void fillParams(JSONObject reqData) throws JSONException {
		// Order id, notify URL, attach info, phone, imsi, imei and mac are added only when
		// non-empty, so a null or empty value leaves its key out instead of sending a blank entry.
		if (!TextUtils.isEmpty(orderId))
			reqData.put("order_id", orderId);

		reqData.put("user_id", AppConfig.userId);
		reqData.put("prd_name", productName);
		reqData.put("order_amt", amount);
		reqData.put("game_ver", AppConfig.gameVersion);
		reqData.put("game_sdk_ver", AppConfig.gameSdkVersion);
		reqData.put("pay_sdk_ver", AppConfig.paySdkVersion);

		if (!TextUtils.isEmpty(notifyUrl))
			reqData.put("notify_url", notifyUrl);

		if (!TextUtils.isEmpty(attachInfo))
			reqData.put("attach_info", attachInfo);

		reqData.put("channel_id", AppConfig.channelId);
		if (!TextUtils.isEmpty(AppConfig.phone))
			reqData.put("phone", AppConfig.phone);
		if (!TextUtils.isEmpty(AppConfig.imsi))
			reqData.put("imsi", AppConfig.imsi);
		if (!TextUtils.isEmpty(AppConfig.imei))
			reqData.put("imei", AppConfig.imei);
		if (!TextUtils.isEmpty(AppConfig.mac))
			reqData.put("mac", AppConfig.mac);
		reqData.put("model", AppConfig.model);
		reqData.put("os", AppConfig.os);
		reqData.put("os_ver", AppConfig.osVersion);
		reqData.put("apn_type", AppConfig.apnType);
	}

	@Override
	public String getSecureMode() {
		return GatewayClient.ALGORITHM_RSA;
	}

}
