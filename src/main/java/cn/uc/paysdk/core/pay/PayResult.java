/*
 * Pulls the resultStatus value out of a semicolon-separated result string; when several parts
 * match, the last one wins.
 */
package cn.uc.paysdk.core.pay;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	/** 支付宝返回码，如 9000 成功、6001 用户取消、4000 失败；结果无法解析时为null */
	public String statusCode = null;

	public PayResult(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			// For "resultStatus={9000};memo={}", the first part yields "9000".
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				statusCode = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}
}
