/*
 * Builds a self-rescheduling Handler. Each message runs one poll on TaskExecutor, then posts the
 * next message QUERY_DELAY later unless ServiceState reports the service stopped. A poll queries
 * every queued order and drops those that CPNotifyUtil settles. After ShareVars.MAX_QUERY_RETRY
 * polls it reports the rest as failed. The counter is shared by all orders, not kept per order.
 */
package cn.uc.paysdk.core.task.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.paysdk.core.alipay.HandlerController;
import cn.uc.paysdk.core.notify.CPNotifyUtil;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.request.OrderQuery;
import cn.uc.paysdk.core.response.OrderQueryResponse;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ServiceState;
import cn.uc.paysdk.lib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询轮询：每隔 {@link #QUERY_DELAY} 向支付中心查询 ShareVars.queryQueue 中的订单，
 * 按查询结果通知CP；轮询 ShareVars.MAX_QUERY_RETRY 次仍无结果的订单按失败通知CP。
 */
public class OrderQueryHandlerFactory {
	private static final String TAG = "OrderQueryHandler";

	/** 两次查询之间的间隔（毫秒） */
	public static final long QUERY_DELAY = 5000;

	public static Handler create(final Context ctx) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Captured so the worker thread can post the next message to this same Handler.
				final Handler self = this;
				TaskExecutor.executeTask(new Runnable() {
					@Override
					public void run() {
						queryQueuedOrders(ctx);
						if (!ServiceState.isStopped(ctx)) {
							self.sendEmptyMessageDelayed(0, QUERY_DELAY);
						}
					}
				});
			}
		};
		HandlerController.pendingHandlers.add(handler);
		return handler;
	}

	/**
	 * 一次轮询：ShareVars.queryCounter 记录队列非空以来的轮询次数
	 */
	private static void queryQueuedOrders(Context ctx) {
		if (ShareVars.queryQueue.isEmpty()) {
			ShareVars.queryCounter = 0;
			return;
		}
		ShareVars.queryCounter++;
		// With a MAX_QUERY_RETRY of 3, the third poll after the queue became non-empty gives up on
		// every unresolved order, including one added on the previous poll.
		boolean giveUp = ShareVars.queryCounter >= ShareVars.MAX_QUERY_RETRY;
		// Iterates over a copy so entries can be removed from the shared queue during the loop.
		for (HashMap<String, JSONObject> entry : new ArrayList<HashMap<String, JSONObject>>(ShareVars.queryQueue)) {
			for (JSONObject order : entry.values()) {
				String tradeId = order.optString("orderId");
				try {
					order.put("isQuery", true);
				} catch (JSONException e) {
					Logs.e(TAG, e.getMessage());
				}
				Object result = OrderQuery.query(tradeId);
				boolean done = result instanceof OrderQueryResponse
						&& CPNotifyUtil.notifyCpByQuery(ctx, (OrderQueryResponse) result);
				Logs.d(TAG, "query[tradeId:" + tradeId + "][" + ShareVars.queryCounter + "]:" + result);
				if (!done && giveUp) {
					Logs.w(TAG, "tradeId:" + tradeId + " 查询" + ShareVars.MAX_QUERY_RETRY + "次仍无结果，通知CP失败");
					ShareVars.notifyOrderFailure(tradeId);
					done = true;
				}
				if (done) {
					ShareVars.queryQueue.remove(entry);
				}
			}
		}
		// The count restarts after giving up, so orders queued later get a fresh set of polls.
		if (giveUp || ShareVars.queryQueue.isEmpty()) {
			ShareVars.queryCounter = 0;
		}
	}
}
