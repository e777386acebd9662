package cn.uc.paysdk.core.task.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.paysdk.core.alipay.HandlerController;
import cn.uc.paysdk.core.order.db.OrderDao;
import cn.uc.paysdk.core.request.OrderSync;
import cn.uc.paysdk.core.response.ResultCode;
import cn.uc.paysdk.lib.utils.TaskExecutor;

/**
 * 订单同步：把CP已应答、尚未同步成功的订单结果同步到支付中心，成功后删除本地记录
 */
public class OrdersSyncHandlerFactory {

	public static Handler create(final Context ctx) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				TaskExecutor.executeTask(new Runnable() {
					@Override
					public void run() {
						for (String[] row : OrderDao.getRepliedOrders(ctx)) {
							if (OrderSync.sync(row[0], ResultCode.fromCode(row[1]))) {
								OrderDao.removeOrder(ctx, row[0]);
							}
						}
					}
				});
			}
		};
		HandlerController.pendingHandlers.add(handler);
		return handler;
	}
}
