/*
 * Tells the payment center whether the game delivered an order, identified by trade id, passing
 * the ResultCode's code as notify_status. sync signs the request with RSA like the other gateway
 * calls, posts it, checks the response signature through verifyResponse, and parses a
 * SyncResponse. It returns true only when that response's status is ok. Outcomes are recorded with
 * Logs.event under SyncResult, and all exceptions are caught, so false covers network, encoding,
 * JSON and signature failures alike.
 */
package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.response.ResultCode;
import cn.uc.paysdk.core.response.SyncResponse;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.net.HttpClient;
import cn.uc.paysdk.lib.crypto.Md5Util;
import cn.uc.paysdk.lib.crypto.RsaUtil;
import cn.uc.paysdk.lib.sign.MapFormatter;
import cn.uc.paysdk.lib.sign.SignUtil;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单提供商的发货通知的状态同步
 */
public class OrderSync {
	private static final String TAG = "OrderSync";
	private static final String SYNC_URL = "https://paycenter.example/game/psdk/api.htm";
	private static final String SERVICE_NAME = "cn.uc.paysdk.notify.sync";

	/**
	 * 通知状态同步
	 * 
	 * @param tradeId
	 *            支付中心产生的订单id
	 * @param resultCode
	 *            业务方处理订单发货结果状态码
	 */
	public static boolean sync(String tradeId, ResultCode resultCode) {
		boolean success = false;
		Logs.d(TAG, "开始通知状态同步接口[" + SYNC_URL + "]....");
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", SERVICE_NAME);
			params.put("version", "1.0");
			params.put("game_id", AppConfig.gameId);
			params.put("secure_mode", SignUtil.ALGORITHM_RSA);

			JSONObject reqData = new JSONObject();
			reqData.put("trade_id", tradeId);
			reqData.put("user_id", AppConfig.userId);
			// resultCode must not be null: getCode runs inside the try, so a null ends in the
			// general catch and a false return.
			reqData.put("notify_status", resultCode.getCode());

			params.put("req_data", reqData.toString());

			String _content = SignUtil.buildContent(params, null, true);

			Logs.d(TAG, "签名原始串:" + _content);

			// 签名算法采用RSA
			String _sign = RsaUtil.sign(_content, AppConfig.signKey);
			Logs.d(TAG, "签名结果:" + _sign);

			params.put("sign", _sign);

			// 网络请求数据
			byte[] respBytes = new HttpClient().post(SYNC_URL, params);
			if (respBytes == null || respBytes.length < 0) {
				success = false;
				Logs.event(TAG, "SyncResult", "oid=" + tradeId + "&rs=Fail&desc=Fail For Network Error");
			} else {
				try {
					// The raw body is logged with the platform default charset inside its own try
					// block, so a logging failure cannot abort the sync.
					Logs.w(TAG, "Sync Result,oid=" + tradeId + "&rs=Resp&desc=Remote Server Resp:" + new String(respBytes));
				} catch (Exception e) {
					e.printStackTrace();
				}

				String respText = new String(respBytes, "UTF-8");
				// A failed signature check throws here, and the general catch then logs "Sync Fail
				// For:Invalid Response Sign" and returns false.
				if (!verifyResponse(respText))
					throw new Exception("Invalid Response Sign");
				SyncResponse syncResp = SyncResponse.parse(respText);
				Logs.d(TAG, "通知状态同步完毕." + syncResp.getStatus());
				// getStatus is compared ignoring case; a status other than ok returns false
				// without a SyncResult event.
				if (syncResp.getStatus().equalsIgnoreCase("ok")) {
					success = true;
					Logs.event(TAG, "SyncResult", "oid=" + tradeId + "&rs=Succ&desc=Sync Success");
				} else {
					success = false;
				}
			}
		} catch (UnsupportedEncodingException e) {
			success = false;
			e.printStackTrace();
			Logs.event(TAG, "SyncResult", "oid=" + tradeId + "&rs=Fail&desc=Sync Fail For:Unsupport Encoding");
		} catch (ClientProtocolException e) {
			success = false;
			e.printStackTrace();
			Logs.event(TAG, "SyncResult", "oid=" + tradeId + "&rs=Fail&desc=Sync Fail For:Network Occur Error");
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
			Logs.event(TAG, "SyncResult", "oid=" + tradeId + "&rs=Fail&desc=Sync Fail For:Json Error");
		} catch (Exception e) {
			success = false;
			Logs.event(TAG, "SyncResult", "oid=" + tradeId + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Same check as OrderQuery.verifyResponse: the signature over status, secure_mode and rsp_data
	 * is verified by RSA with the server public key or by MD5 with signKey. A status other than ok
	 * returns true unchecked, and an unknown mode returns false.
	 */
	private static boolean verifyResponse(String response) throws Exception {
		JSONObject respObject = new JSONObject(response);
		String status = respObject.optString("status");
		if (!"ok".equalsIgnoreCase(status))
			return true;
		String respMode = respObject.getString("secure_mode");
		Map<String, String> respParams = new HashMap<String, String>();
		respParams.put("status", status);
		respParams.put("secure_mode", respMode);
		respParams.put("rsp_data", respObject.getString("rsp_data"));
		String respContent = MapFormatter.format(respParams);
		String respSign = respObject.getString("sign");
		if (SignUtil.ALGORITHM_RSA.equalsIgnoreCase(respMode))
			return RsaUtil.verify(respContent, respSign, AppConfig.serverPublicKey);
		if (GatewayClient.ALGORITHM_MD5.equalsIgnoreCase(respMode))
			return Md5Util.md5(respContent + AppConfig.signKey).equalsIgnoreCase(respSign);
		return false;
	}
}
