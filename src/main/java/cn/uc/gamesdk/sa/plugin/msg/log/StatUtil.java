package cn.uc.gamesdk.sa.plugin.msg.log;

import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.plugin.msg.dispatch.MsgCallHandler;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;

/**
 * 统计专用类，SDK内部使用
 */
public class StatUtil {

	/**
	 * 统计事件(仅事件)
	 * 
	 * @param event
	 *            事件
	 */
	public static void reportPeg(String event) {
		dispatchStat("peg", event, "");
	}

	/**
	 * 统计事件(带内容)
	 * 
	 * @param event
	 *            事件
	 * @param content
	 *            内容
	 */
	public static void reportPegWithContent(String event, String content) {
		dispatchStat("peg", event, content);
	}

	/**
	 * 统计心跳数据
	 * 
	 * @param data
	 *            当前统计数据
	 */
	public static void reportPegHeartbeat(String data) {
		dispatchStat("peg_heartbeat", "", data);
	}

	/**
	 * 统计事件完成(仅事件)
	 * 
	 * @param event
	 *            完成的事件
	 */
	public static void reportPegFinish(String event) {
		dispatchStat("peg_finish", event, "");
	}

	/**
	 * 统计事件完成(带内容)
	 * 
	 * @param event
	 *            完成的事件
	 * @param content
	 *            内容
	 */
	public static void reportPegFinishWithContent(String event, String content) {
		dispatchStat("peg_finish", event, content);
	}

	/**
	 * 统计事件失败(带内容)
	 * 
	 * @param event
	 *            失败的事件
	 * @param content
	 *            内容
	 */
	public static void reportPegFailed(String event, String content) {
		dispatchStat("peg_failed", event, content);
	}

	/**
	 * 统计事件取消(带内容)
	 * 
	 * @param event
	 *            取消的事件
	 * @param content
	 *            内容
	 */
	public static void reportPegCancel(String event, String content) {
		dispatchStat("peg_cancel", event, content);
	}

	/**
	 * Every report variant comes through here and differs only in the command; a dispatcher is
	 * built per call through MsgCallHandler's class loader, with event and content under
	 * stat_event and stat_content.
	 */
	private static void dispatchStat(String command, String event, String content) {
		Bundle bundle = new Bundle();
		bundle.putString("stat_event", event);
		bundle.putString("stat_content", content);

		ClassLoader loader = MsgCallHandler.class.getClassLoader();
		IDispatcher dispatcher = DispatcherFactory.create(loader, command);

		dispatcher.invoke(command, bundle, null, null);
	}
}
