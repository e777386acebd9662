/*
 * Queries a payment-center order by trade id through the same signed gateway protocol, always
 * signing the request with RSA. query builds and signs the parameters, posts them, checks the
 * response signature with verifyResponse, and parses the body into an OrderQueryResponse. The
 * return type is Object: the parsed response on success, otherwise a String describing the
 * failure, so callers must check the type.
 */
package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.response.OrderQueryResponse;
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
 * 订单查询类
 */
public class OrderQuery {

	private static final String TAG = "OrderQuery";
	private static final String QUERY_URL = "https://paycenter.example/game/psdk/api.htm";
	private static final String SERVICE_NAME = "cn.uc.paysdk.order.query";

	/**
	 * 调用支付中心订单查询接口
	 * 
	 * @param tradeId
	 *            支付中心订单号
	 */
	public static Object query(String tradeId) {
		Logs.d(TAG, "开始调用查询接口[" + QUERY_URL + "][tradeId:" + tradeId + "]");
		// resp starts empty so the failure messages built in the catch blocks still read sensibly
		// when no body arrived.
		String resp = "";
		Object result = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", SERVICE_NAME);
			params.put("version", "1.0");
			params.put("game_id", AppConfig.gameId);
			params.put("secure_mode", SignUtil.ALGORITHM_RSA);

			JSONObject reqData = new JSONObject();
			reqData.put("trade_id", tradeId);
			reqData.put("user_id", AppConfig.userId);

			params.put("req_data", reqData.toString());

			String _content = SignUtil.buildContent(params, null, true);

			Logs.d(TAG, "签名原始串:" + _content);

			// 签名算法采用RSA
			String _sign = RsaUtil.sign(_content, AppConfig.signKey);
			Logs.d(TAG, "签名结果:" + _sign);

			params.put("sign", _sign);

			byte[] respBytes = new HttpClient().post(QUERY_URL, params);
			// A null or empty body is thrown as a plain Exception, which the general catch turns
			// into "Network Error,Resp:" with nothing after the colon.
			if (null != respBytes && respBytes.length > 0)
				resp = new String(respBytes, "UTF-8");
			else
				throw new Exception("Network Error");
			Logs.d(TAG, "订单查询完毕:[tradeId:" + tradeId + "]" + resp);
			if (!verifyResponse(resp))
				throw new Exception("Invalid Response Sign");
			result = OrderQueryResponse.parse(resp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "Unsupport Encoding,Resp:" + resp;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "Network Error";
		} catch (JSONException e) {
			e.printStackTrace();
			result = "Json Error,Resp:" + resp;
		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage() + ",Resp:" + resp;
		}
		return result;
	}

	/**
	 * Rebuilds status, secure_mode and rsp_data into a map, formats it, and checks the sign field
	 * with the mode the server named. A response whose status is not ok returns true without a
	 * check, and an unknown mode returns false.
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
