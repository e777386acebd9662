/*
 * Logs a pay result as an event and adds the same text to the shared PayRecord under its tradeId.
 */
package cn.uc.paysdk.core.sync;

import android.content.Context;

import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.record.PayRecord;

/**
 * 记录订单的最终结果（日志库中的支付记录）
 */
public class OrderSyncer {
	private static final String TAG = "OrderSyncer";

	/**
	 * @param success
	 *            CP已确认订单结果（true）或支付失败（false）
	 * @param productName
	 *            商品名称
	 * @param tradeId
	 *            支付中心订单号
	 */
	public static synchronized void report(Context context, boolean success, String productName, String tradeId) {
		// A success with pn "Gem" and tid "T1" gives rs=Succ&pn=Gem&tid=T1; the values are not
		// escaped.
		String detail = "rs=" + (success ? "Succ" : "Fail") + "&pn=" + productName + "&tid=" + tradeId;
		Logs.event(TAG, "PayRecord", detail);
		// The record is created on first use; the method lock stops two report calls from each
		// creating one.
		if (ShareVars.sharedRecord == null) {
			ShareVars.sharedRecord = new PayRecord();
		}
		ShareVars.sharedRecord.add(tradeId, detail);
	}
}
