/*
 * Builds a Handler that, on each message, adds unresolved orders from OrderDao to
 * ShareVars.queryQueue, where OrderQueryHandlerFactory polls them. Each queue entry is a one-key
 * map from tradeId to an order JSON.
 */
package cn.uc.paysdk.core.task.handler;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.order.db.OrderDao;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史订单：把本地尚无结果的订单（如上次运行中断的）加入查询队列，交给订单查询轮询
 */
public class HistorySyncHandlerFactory {
	private static final String TAG = "HistorySyncHandler";

	public static Handler create(final Context ctx) {
		return TaskHandlers.runOnMessage(new Runnable() {
			@Override
			public void run() {
				queueHistoryOrders(ctx);
			}
		});
	}

	private static void queueHistoryOrders(Context ctx) {
		for (String[] row : OrderDao.getUnresolvedOrders(ctx)) {
			String tradeId = row[0];
			// The check and the add run under the queue's lock, so two runs of this task cannot
			// both add the same tradeId.
			synchronized (ShareVars.queryQueue) {
				boolean queued = false;
				for (HashMap<String, JSONObject> entry : ShareVars.queryQueue) {
					queued |= entry.containsKey(tradeId);
				}
				if (queued) {
					continue;
				}
				try {
					JSONObject order = new JSONObject();
					// isQuery starts false; the poller sets it to true once it queries the order.
					order.put("isQuery", false);
					order.put("orderId", tradeId);
					order.put("order_time", row[1]);
					HashMap<String, JSONObject> entry = new HashMap<String, JSONObject>();
					entry.put(tradeId, order);
					ShareVars.queryQueue.add(entry);
					Logs.d(TAG, "历史订单[tradeId:" + tradeId + "]加入查询队列");
				} catch (JSONException e) {
					Logs.e(TAG, e.getMessage());
				}
			}
		}
	}
}
