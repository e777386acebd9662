/*
 * Builds a Handler that, on each message, scans unresolved orders off the main thread and marks
 * those placed more than thirty minutes ago.
 */
package cn.uc.paysdk.core.task.handler;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.order.db.OrderDao;
import cn.uc.paysdk.lib.logger.Logs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 延迟检查：下单超过三十分钟仍无结果的订单标记为 isThirtyMinsOrder，
 * 历史订单不再查询它们，下次启动时清除
 */
public class DelayedHandlerFactory {
	private static final String TAG = "DelayedHandler";
	private static final long THIRTY_MINS = 30 * 60 * 1000L;
	/** 支付中心下单应答中 order_time 的格式 */
	private static final String ORDER_TIME_FORMAT = "yyyyMMddHHmmss";

	public static Handler create(final Context ctx) {
		return TaskHandlers.runOnMessage(new Runnable() {
			@Override
			public void run() {
				markThirtyMinsOrders(ctx);
			}
		});
	}

	private static void markThirtyMinsOrders(Context ctx) {
		// A new formatter is made on each run because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(ORDER_TIME_FORMAT, Locale.US);
		for (String[] row : OrderDao.getUnresolvedOrders(ctx)) {
			// Orders without a time can never age out through this check.
			if (row[1] == null) {
				continue;
			}
			try {
				// The time is parsed in the device's default zone. An order placed at 12:00:00 is
				// marked on the first run later than 12:30:00.
				if (System.currentTimeMillis() - format.parse(row[1]).getTime() > THIRTY_MINS) {
					OrderDao.markThirtyMinsOrder(ctx, row[0]);
				}
			} catch (ParseException e) {
				// An unparsable time is logged and the order is left as it is.
				Logs.w(TAG, "tradeId:" + row[0] + " order_time:" + row[1]);
			}
		}
	}
}
