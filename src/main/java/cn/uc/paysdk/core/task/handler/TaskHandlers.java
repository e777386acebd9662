/*
 * Makes main-looper Handlers that run a given task on TaskExecutor for each message, and registers
 * each Handler in HandlerController.pendingHandlers.
 */
package cn.uc.paysdk.core.task.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.paysdk.core.alipay.HandlerController;
import cn.uc.paysdk.lib.utils.TaskExecutor;

/**
 * 定时任务的Handler：消息到来时在TaskExecutor中执行一次任务；登记到HandlerController以便停止时取消
 */
class TaskHandlers {

	static Handler runOnMessage(final Runnable task) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The task runs off the main thread; handleMessage only hands it to the executor.
				TaskExecutor.executeTask(task);
			}
		};
		HandlerController.pendingHandlers.add(handler);
		return handler;
	}
}
