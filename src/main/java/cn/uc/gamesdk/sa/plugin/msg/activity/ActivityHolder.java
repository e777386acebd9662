/*
 * Pairs requests for a host activity with MessageActivity instances. requestActivity queues a
 * callback, and each MessageActivity created afterwards hands its activity to the oldest queued
 * callback through deliver. Matching is strictly first in, first out, so a caller must queue
 * before starting the activity.
 */
package cn.uc.gamesdk.sa.plugin.msg.activity;

import android.app.Activity;

import cn.uc.gamesdk.sa.plugin.root.inner.ResultCallback;

import java.util.LinkedList;

/**
 * 为消息和更新对话框提供宿主Activity：调用方先登记回调，再通过ProxyActivity启动MessageActivity；
 * MessageActivity创建后按登记顺序交给回调。
 */
public class ActivityHolder {

	/**
	 * Shared across threads; every access holds its monitor.
	 */
	private static final LinkedList<ResultCallback<Activity>> waiting = new LinkedList<ResultCallback<Activity>>();

	/**
	 * 登记回调，下一个创建的MessageActivity的窗口(Activity)通过它返回
	 */
	public static void requestActivity(ResultCallback<Activity> callback) {
		synchronized (waiting) {
			waiting.add(callback);
		}
	}

	/**
	 * 把Activity交给最早登记的回调
	 * 
	 * @return 没有等待的回调时返回false
	 */
	static boolean deliver(Activity activity) {
		ResultCallback<Activity> callback;
		synchronized (waiting) {
			// Only the poll holds the lock; the callback runs outside it, so other threads can
			// queue while it works.
			callback = waiting.poll();
		}
		if (callback == null) {
			return false;
		}
		// Status 0 goes with every delivered activity.
		callback.onResult(0, activity);
		return true;
	}
}
