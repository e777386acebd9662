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
    public static void reportPegStart(String event) {
        // Start and progress share the "peg" command. Start differs only by sending an empty
        // description.
        sendStat("peg", event, "");
    }

    /**
     * 上报 peg 事件及内容
     */
    public static void reportPegProgress(String event, String process) {
        sendStat("peg", event, process);
    }

    /**
     * 上报 peg 心跳
     */
    public static void reportPegHeartbeat(String extra) {
        // Heartbeats carry no event name, only the extra text.
        sendStat("peg_heartbeat", "", extra);
    }

    /**
     * 上报 peg 完成
     */
    public static void reportPegFinish(String event) {
        sendStat("peg_finish", event, "");
    }

    /**
     * 上报 peg 完成及内容
     */
    public static void reportPegFinishDetail(String event, String finishType) {
        sendStat("peg_finish", event, finishType);
    }

    /**
     * 上报 peg 失败
     */
    public static void reportPegFailed(String event, String info) {
        sendStat("peg_failed", event, info);
    }

    /**
     * 上报 peg 取消
     */
    public static void reportPegCancel(String event, String step) {
        sendStat("peg_cancel", event, step);
    }

    /**
     * 上传统计事件
     *
     * @param command     分发命令字
     * @param event       统计事件名
     * @param description 统计内容
     */
    private static void sendStat(final String command, String event, String description) {
        // The command only selects the dispatcher. The event goes under the
        // "stat_event" key and the description under "stat_content".
        Bundle data = new Bundle();
        data.putString("stat_event", event);
        data.putString("stat_content", description);

        // Logger's class loader is used here rather than this class's own.
        ClassLoader classLoader = Logger.class.getClassLoader();
        IDispatcher dispatcher = DispatcherFactory.getDispatcher(classLoader, command);
        dispatcher.invoke(command, data, null, null);
    }

}
