/*
 * Parses a server's synchronous reply JSON into status, secure_mode and sign. When the status
 * check fails, parse converts error_code through ErrorCodes.toErrorCode and throws an SDKError
 * carrying error_msg and that code. Callers therefore get either a filled response or an
 * exception, never a partial one.
 */
package cn.uc.paysdk.core.response;

import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步响应，包含 status、secure_mode、sign，出错时带 error_code、error_msg
 */
public class SyncResponse {

	/**
	 * 返回的状态
	 */
	private String status;

	/**
	 * 结果数据签名
	 */
	private String sign;

	/**
	 * 加密方式
	 */
	private String secureMode;

	/**
	 * 解析同步返回的数据，状态不正确时按 error_code 抛出错误
	 * 
	 * @param resultData
	 *            同步返回的数据
	 * @throws SDKError
	 *             错误信息
	 * @throws JSONException
	 *             json解析错误
	 */
	public static SyncResponse parse(String resultData) throws SDKError,
			JSONException {
		SyncResponse response = new SyncResponse();
		JSONObject ro = new JSONObject(resultData);

		// getString throws JSONException when a key is absent. A reply without status, or a
		// failing reply without error_code or error_msg, therefore surfaces as JSONException
		// rather than SDKError.
		String status = ro.getString("status");
		if (ro.getString("status") != null && status.equalsIgnoreCase("")) {
		} else {
			String error_code = ro.getString("error_code");
			int error = ErrorCodes.toErrorCode(error_code);
			throw new SDKError("Sync Server return error. status is not ok."
					+ "msg:" + ro.getString("error_msg"), error);
		}
		// Fields are set only after the status check, and secure_mode and sign are required keys
		// here as well.
		response.setStatus(ro.getString("status"));
		response.setSecureMode(ro.getString("secure_mode"));
		response.setSign(ro.getString("sign"));
		return response;
	}

	/**
	 * 返回的状态
	 * 
	 * @return
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * 加密方式
	 * 
	 * @return secureMode
	 */
	public String getSecureMode() {
		return secureMode;
	}

	/**
	 * 返回的状态
	 * 
	 * @param resultStatus
	 */
	public void setStatus(String resultStatus) {
		this.status = resultStatus;
	}

	/**
	 * 返回签名
	 * 
	 * @return
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * 加密方式
	 * 
	 * @param secure_mode
	 */
	public void setSecureMode(String secure_mode) {
		this.secureMode = secure_mode;
	}

	/**
	 * 返回签名
	 * 
	 * @param sign
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

}
