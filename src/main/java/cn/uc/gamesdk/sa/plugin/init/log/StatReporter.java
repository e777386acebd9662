package cn.uc.gamesdk.sa.plugin.init.log;

import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;

/**
 * peg 统计事件
 */

public class StatReporter {

    /**
     * 上报 peg 事件
     */
    public static void reportPegStart(String account) {
        // Start and progress share the "peg" command. Start differs only by sending an empty
        // description.
        sendStat("peg", account, "");
    }

    /**
     * 上报 peg 事件及内容
     */
    public static void reportPegProgress(String account, String process) {
        sendStat("peg", account, process);
    }

    /**
     * 上报 peg 心跳
     */
    public static void reportPegHeartbeat(String extra) {
        // Heartbeats carry no account, only the extra text.
        sendStat("peg_heartbeat", "", extra);
    }

    /**
     * 上报 peg 完成
     */
    public static void reportPegFinish(String account) {
        sendStat("peg_finish", account, "");
    }

    /**
     * 上报 peg 完成及内容
     */
    public static void reportPegFinishDetail(String account, String finishType) {
        sendStat("peg_finish", account, finishType);
    }

    /**
     * 上报 peg 失败
     */
    public static void reportPegFailed(String account, String info) {
        sendStat("peg_failed", account, info);
    }

    /**
     * 上报 peg 取消
     */
    public static void reportPegCancel(String account, String step) {
        sendStat("peg_cancel", account, step);
    }

    /**
     * 上传统计事件
     *
     * @param event       分发命令字
     * @param account     统计事件名
     * @param description 统计内容
     */
    private static void sendStat(final String event, String account, String description) {
        // The event name only selects the dispatcher command. The account goes under the
        // "stat_event" key and the description under "stat_content".
        Bundle data = new Bundle();
        data.putString("stat_event", account);
        data.putString("stat_content", description);

        // Logger's class loader is used here rather than this class's own.
        ClassLoader classLoader = Logger.class.getClassLoader();
        IDispatcher dispatcher = DispatcherFactory.getDispatcher(classLoader, event);
        dispatcher.invoke(event, data, null, null);
    }

}
