/*
 * Builds a Handler whose messages send each replied order's code to the pay center through
 * OrderSync, deleting the local row only when sync returns true.
 */
package cn.uc.paysdk.core.task.handler;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.order.db.OrderDao;
import cn.uc.paysdk.core.request.OrderSync;
import cn.uc.paysdk.core.response.ResultCode;

/**
 * 订单同步：把CP已应答、尚未同步成功的订单结果同步到支付中心，成功后删除本地记录
 */
public class OrdersSyncHandlerFactory {

	public static Handler create(final Context ctx) {
		return TaskHandlers.runOnMessage(new Runnable() {
			@Override
			public void run() {
				for (String[] row : OrderDao.getRepliedOrders(ctx)) {
					// A failed sync keeps the row, so the next message tries it again.
					if (OrderSync.sync(row[0], ResultCode.fromCode(row[1]))) {
						OrderDao.removeOrder(ctx, row[0]);
					}
				}
			}
		});
	}
}
