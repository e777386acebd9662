/*
 * Starts and stops the order query, history sync, order sync and delayed handlers. start clears
 * the in-memory query queue, then clears invalid database rows, then posts the first message to
 * each handler. stop removes pending messages from every handler registered in pendingHandlers and
 * removes message 0 from the four handlers held here.
 */
package cn.uc.paysdk.core.alipay;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.order.db.OrderDao;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.task.handler.DelayedHandlerFactory;
import cn.uc.paysdk.core.task.handler.HistorySyncHandlerFactory;
import cn.uc.paysdk.core.task.handler.OrderQueryHandlerFactory;
import cn.uc.paysdk.core.task.handler.OrdersSyncHandlerFactory;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Vector;

/**
 * 
 * 处理账单历史记录，主动同步，轮询的调度类，拥有四个Handler{@link #orderQueryHandler}，
 * {@link #historySyncHandler}，{@link #ordersSyncHandler}，
 * {@link #delayedHandler}，在start时将数据库表当中的无效数据清空
 */
public class HandlerController {
    // 日志记录TAG
    private final String TAG = "HadlerController";
    // 在取消未处理消息的过程中，会遍历该集合，对每一个Handler对象移除消息
    public static Vector<Handler> pendingHandlers = new Vector<Handler>();

    /**
     * Each handler is created lazily on the first start and reused by later starts; stop removes
     * messages but does not null the handlers.
     */
    private Handler orderQueryHandler = null;

    private Handler historySyncHandler = null;

    private Handler ordersSyncHandler = null;

    private Handler delayedHandler = null;

    // 取消当前消息队列当中还没有执行的消息
    private void cancelPendingMessages() {
        // Message codes 0 to 7 are removed from each registered handler, so a message with a what
        // value of 8 or more stays queued.
        for (Handler handler : pendingHandlers) {
            for (int i = 0; i < 8; i++) {
                handler.removeMessages(i);
            }
        }
        // The list is emptied after cancelling, so a handler must register again to be cancelled
        // by a later stop.
        pendingHandlers.clear();
    }

    // 初始化各个handler并启动定时消息
    private void startTimers(Context ctx) {
        if (orderQueryHandler == null) {
            orderQueryHandler = OrderQueryHandlerFactory.create(ctx);
        }
        Logs.d(TAG, "start order query timer");
        // The query timer waits QUERY_DELAY before its first run, while both sync handlers run on
        // the next loop turn and the delayed handler runs after 1000 ms.
        orderQueryHandler.sendEmptyMessageDelayed(0, OrderQueryHandlerFactory.QUERY_DELAY);

         if (historySyncHandler == null) {
            historySyncHandler  = HistorySyncHandlerFactory.create(ctx);
         }
        Logs.d(TAG, "start history order sycn timer");
        historySyncHandler.sendEmptyMessageDelayed(0, 0);


        if (ordersSyncHandler == null) {
            ordersSyncHandler = OrdersSyncHandlerFactory.create(ctx);
        }
        ordersSyncHandler.sendEmptyMessageDelayed(0, 0);


        if (delayedHandler == null) {
            delayedHandler = DelayedHandlerFactory.create(ctx);
        }
        delayedHandler.sendEmptyMessageDelayed(0, 1000);

    }

    // 入口，会按照 1:清空订单队列，2:清空无效记录，3:启动各个handler
    // 的方式执行
    public void start(Context ctx) {
        try {
            // The queue is cleared first so trades queued before this start are not queried again;
            // if clearing fails, the error is logged and start still goes on.
            ShareVars.queryQueue.clear();
            Logs.d(TAG, "controllerStart, 清空tradeIdStore列表成功");
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(TAG, "controllerStart， 清空tradeIdStore列表失败!" + e.toString());
        }

        // 将数据库表当中的无效数据清空
        OrderDao.clearInvalidOrders(ctx, "");
        // 启动定时任务
        startTimers(ctx);
    }


    // 停止策略，消除队列当中的消息，并且将各个handler当中的消息清空
    public void stop(Context ctx) {
        // Only message 0 is removed from the held handlers, which is the code startTimers posts to
        // each of them.
        cancelPendingMessages();

        if (orderQueryHandler != null) {
            orderQueryHandler.removeMessages(0);
        }

        if (historySyncHandler != null) {
            historySyncHandler.removeMessages(0);
        }

        if (ordersSyncHandler != null) {
            ordersSyncHandler.removeMessages(0);
        }

        if (delayedHandler != null) {
            delayedHandler.removeMessages(0);
        }

    }
}
