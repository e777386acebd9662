/*
 * Sends one signed request to the payment gateway and returns its verified rsp_data as JSON, or
 * null on any failure. send builds the outer parameters (service, version, game_id, secure_mode),
 * then lets the GatewayRequest fill req_data. It signs the built content with MD5 or RSA according
 * to the request's secure mode, then posts it. A reply is accepted only when its status is ok and
 * its signature over status, secure_mode and rsp_data checks out. All errors are logged and
 * swallowed, so callers must treat null as failure.
 */
package cn.uc.paysdk.core.request;

import android.text.TextUtils;

import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.net.HttpClient;
import cn.uc.paysdk.lib.crypto.Md5Util;
import cn.uc.paysdk.lib.crypto.RsaUtil;
import cn.uc.paysdk.lib.sign.MapFormatter;
import cn.uc.paysdk.lib.sign.SignUtil;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gateway网关请求
 */
public class GatewayClient {
	public static final String ALGORITHM_MD5 = "MD5";
	public static final String ALGORITHM_RSA = "RSA";

	private static final String TAG = "GatewayService";

	/**
	 * 发送Gateway请求
	 */
	public static JSONObject send(GatewayRequest req) {
		// Uses the fixed default endpoint; the two-argument overload accepts another address.
		return send("https://paycenter.example/game/psdk/api.htm", req);
	}

	/**
	 * 发送Gateway请求
	 *
	 * @param url
	 *            请求地址
	 * @param req
	 *            请求对象
	 */
	public static JSONObject send(String url, GatewayRequest req) {
		JSONObject jObject = null;
		Logs.d(TAG, "start request");

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", req.getServiceName());
			params.put("version", "1.0");
			params.put("game_id", AppConfig.gameId);
			params.put("secure_mode", req.getSecureMode());

			JSONObject reqData = new JSONObject();
			// fillParams must run before signing because req_data is itself one of the signed
			// parameters, and changing it afterwards would invalidate the signature.
			req.fillParams(reqData);

			params.put("req_data", reqData.toString());

			String content = SignUtil.buildContent(params, null, true);
			Logs.d(TAG, "网关请求签名数据:" + content);

			String sign = null;
			// MD5 mode appends AppConfig.signKey to the content and hashes the result; any other
			// mode, RSA included, signs the content with the same key through RsaUtil.
			if (ALGORITHM_MD5.equalsIgnoreCase(req.getSecureMode()))
				sign = Md5Util.md5(content + AppConfig.signKey);
			else
				sign = RsaUtil.sign(content, AppConfig.signKey);

			Logs.d(TAG, "request data sign:" + sign);
			params.put("sign", sign);
			byte[] resp = new HttpClient().post(url, params);
			if (resp != null && resp.length >= 0) {
				String response = new String(resp, "UTF-8");
				JSONObject respObject = new JSONObject(response);
				String status = respObject.getString("status");
				// Status is compared ignoring case, so ok and OK both succeed. A missing
				// secure_mode, rsp_data or sign key makes getString throw a JSONException, which
				// ends in a null result.
				if (status != null && status.equalsIgnoreCase("ok")) {
					String respMode = respObject.getString("secure_mode");
					String respData = respObject.getString("rsp_data");

					if (TextUtils.isEmpty(respData))
						Logs.e(TAG, "response body is empty!");
					else {
						Map<String, String> _respParams = new HashMap<String, String>();
						_respParams.put("status", status);
						_respParams.put("secure_mode", respMode);
						_respParams.put("rsp_data", respData);

						// The response signature covers only these three fields, rebuilt into a
						// map and formatted, not the raw body.
						String _respContent = MapFormatter.format(_respParams);
						String _sign = respObject.getString("sign");

						Logs.d(TAG, "网关响应签名数据" + _respContent);
						boolean _result = false;
						// An RSA reply is checked against the server public key. An MD5 reply is
						// checked by hashing the content plus signKey and comparing
						// case-insensitively. Any other mode is rejected.
						if (SignUtil.ALGORITHM_RSA.equalsIgnoreCase(respMode))
							_result = RsaUtil.verify(_respContent, _sign, AppConfig.serverPublicKey);
						else if (ALGORITHM_MD5.equalsIgnoreCase(respMode))
							_result = Md5Util.md5(_respContent + AppConfig.signKey).equalsIgnoreCase(_sign);
						else {
							Logs.e(TAG, "invalid response secure_mode[" + respMode + "]");
							_result = false;
						}

						if (!_result)
							Logs.e(TAG, "failed to verify response!");
						else {
							Logs.d(TAG, "request succeed!");
							// jObject is set only here, so every other path returns null.
							jObject = new JSONObject(respData);
						}
					}
				} else {
					String errorCode = respObject.getString("error_code");
					Logs.e(TAG, "[errorCode:" + errorCode + "]response status is not ok. msg:"
							+ respObject.getString("error_msg"));
				}
			} else {
				Logs.e(TAG, "network error:make sure network is connected!");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logs.e(TAG, "failed[Unsupport encoding]!");
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e(TAG, "failed[Network IO error]!");
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e(TAG, "failed[Json Object is invalid]!");
		} catch (SDKError e) {
			e.printStackTrace();
		}

		return jObject;
	}

	/**
	 * Gateway网关请求
	 */
	public static interface GatewayRequest {
		/**
		 * Gateway请求参数填充
		 *
		 * @param reqData
		 *            请求参数对象
		 * @throws JSONException
		 */
		public void fillParams(JSONObject reqData) throws JSONException;

		/**
		 * Gateway请求服务名定义
		 */
		public String getServiceName();

		public String getSecureMode();
	}
}
