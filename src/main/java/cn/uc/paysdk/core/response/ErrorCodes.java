/*
 * Maps the error_code strings a server returns to negative integer codes. toErrorCode compares the
 * string case-insensitively against each constant's own name and returns that constant, so
 * SyncResponse can throw an SDKError with a numeric code.
 */
package cn.uc.paysdk.core.response;

/**
 * 传回SDK程序的错误列表
 * <ul>
 * <li>{@link #SYSTEM_ERROR}</li>
 * <li>{@link #INVALID_REQUEST_IP}</li>
 * <li>{@link #INVALID_REQUEST_PARAM}</li>
 * <li>{@link #INVALID_SERVICE}</li>
 * <li>{@link #INVALID_VERSION}</li>
 * <li>{@link #INVALID_APP}</li>
 * <li>{@link #INVALID_OPEN_INFO}</li>
 * <li>{@link #INVALID_SIGN}</li>
 * <li>{@link #INVALID_SECURE_MODE}</li>
 * <li>{@link #PARTNER_ERROR}</li>
 * </ul>
 */
public class ErrorCodes {

	public final static int SYSTEM_ERROR = -1;

	public final static int INVALID_REQUEST_IP = -2;

	public final static int INVALID_REQUEST_PARAM = -3;

	public final static int INVALID_SERVICE = -4;

	public final static int INVALID_VERSION = -5;

	public final static int INVALID_APP = -6;

	public final static int INVALID_OPEN_INFO = -7;

	/**
	 * INVALID_SIGN is -9 and INVALID_SECURE_MODE is -8, so the values do not follow declaration
	 * order.
	 */
	public final static int INVALID_SIGN = -9;

	public final static int INVALID_SECURE_MODE = -8;

	public final static int PARTNER_ERROR = -10;

	/**
	 * 将服务器端定义的错误代码串转换成本SDK客户程序的错误码
	 * 
	 * @param error_code
	 *            服务器端定义的错误代码串
	 * @return 错误码，未知时为0
	 */
	public static int toErrorCode(String error_code) {
		// 0 is returned for any unrecognised string. For example, "TIMEOUT" gives 0, while
		// "invalid_sign" matches INVALID_SIGN and gives -9. A null error_code throws
		// NullPointerException at the first comparison.
		int code = 0;
		if (error_code.equalsIgnoreCase("SYSTEM_ERROR")) {
			code = SYSTEM_ERROR;
		} else if (error_code.equalsIgnoreCase("INVALID_REQUEST_IP")) {
			code = INVALID_REQUEST_IP;
		} else if (error_code.equalsIgnoreCase("INVALID_REQUEST_PARAM")) {
			code = INVALID_REQUEST_PARAM;
		} else if (error_code.equalsIgnoreCase("INVALID_SERVICE")) {
			code = INVALID_SERVICE;
		} else if (error_code.equalsIgnoreCase("INVALID_VERSION")) {
			code = INVALID_VERSION;
		} else if (error_code.equalsIgnoreCase("INVALID_APP")) {
			code = INVALID_APP;
		} else if (error_code.equalsIgnoreCase("INVALID_OPEN_INFO")) {
			code = INVALID_OPEN_INFO;
		} else if (error_code.equalsIgnoreCase("INVALID_SIGN")) {
			code = INVALID_SIGN;
		} else if (error_code.equalsIgnoreCase("INVALID_SECURE_MODE")) {
			code = INVALID_SECURE_MODE;
		} else if (error_code.equalsIgnoreCase("PARTNER_ERROR")) {
			code = PARTNER_ERROR;
		}
		return code;
	}
}
