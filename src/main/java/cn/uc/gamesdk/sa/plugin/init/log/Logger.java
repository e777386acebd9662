/*
 * Turns log calls into Bundles and hands them to a dispatcher looked up by command, so the logging
 * itself happens elsewhere. info, debug and warn build a "class`method`message" text in
 * logWithLevel. reportError builds its text with LogFormatter.formatErr and adds the app tag, game
 * ID and channel ID read from static fields. Both paths end in dispatchLog, which picks the
 * command from the level through commandForLevel. An attached exception is turned into text and
 * joined to the message with "<br>", or replaces the message when it is empty.
 */
package cn.uc.gamesdk.sa.plugin.init.log;

import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.plugin.init.Dispatcher;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.common.LogFormatter;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

public class Logger {
    /**
     * Sent as "log_tag" with every entry, so all lines from this class share one tag.
     */
    private static final String TAG = "ucgamesasdk_init";

    /**
     * These levels only choose the dispatcher command in commandForLevel; nothing here filters
     * entries by level.
     */
    private static final int LEVEL_INFO = 1;
    private static final int LEVEL_DEBUG = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_ERROR = 4;

    /**
     * 记录 info 日志
     *
     * @param clazz   当前日志的类名
     * @param message 要写到日志中的消息
     */
    public static void info(final String clazz, final String method, final String message) {
        logWithLevel(LEVEL_INFO, clazz, method, message, null);
    }

    /**
     * 记录 debug 日志
     *
     * @param clazz   当前日志的类名
     * @param message 要写到日志中的消息
     */
    public static void debug(final String clazz, final String method, final String message) {
        logWithLevel(LEVEL_DEBUG, clazz, method, message, null);
    }

    /**
     * 记录 warn 日志
     *
     * @param clazz   当前日志的类名
     * @param message 要写到日志中的消息
     */
    public static void warn(final String clazz, final String method, final String message) {
        warn(clazz, method, message, null);
    }

    /**
     * 记录 warn 日志
     *
     * @param clazz     当前日志的类名
     * @param message   要写到日志中的消息
     * @param e         异常,该异常对应的异常信息将被写到日志中
     */
    public static void warn(final String clazz, final String method, final String message, final Exception e) {
        logWithLevel(LEVEL_WARN, clazz, method, message, e);
    }



    /**
     * 报告运行错误
     * @param info 错误分类
     * @param message 要写到日志中的消息
     * @param e 异常,该异常对应的异常信息将被写到日志中
     * @param level 错误级别
     */
    public static void reportError(final String clazz, final String method, final String info, String message, Exception e, final int level) {
        // The level argument only goes into the formatted text; the entry itself is always
        // dispatched with LEVEL_ERROR, that is the command "log_e".
        if (e != null) {
            if (!StringUtil.isEmpty(message)) {
                message += "<br>" + LogFormatter.exceptionString(e);
            } else {
                message = LogFormatter.exceptionString(e);
            }
        }
        // Reads AccountInfo.gameConfig directly, so that config must be set before the first error
        // report.
        message = LogFormatter.formatErr(clazz, method, level, info, message, Dispatcher.appTag,
                String.valueOf(AccountInfo.gameConfig.gameId), AccountInfo.gameConfig.channelId);
        dispatchLog(LEVEL_ERROR, message);
    }

    /**
     * 按日志等级记录日志
     * @param clazz 当前日志的类名
     * @param message 要写到日志中的消息
     * @param e 异常,该异常对应的异常信息将被写到日志中
     */
    private static void logWithLevel(final int level, final String clazz, final String method, String message, final Exception e) {
        // 解析附加异常信息
        if (e != null) {
            if (!StringUtil.isEmpty(message)) {
                message += "<br>" + LogFormatter.exceptionString(e);
            } else {
                message = LogFormatter.exceptionString(e);
            }
        }
        // A null class or method becomes an empty field; for example class "A", method null and
        // message "x" give "A``x".
        message = String.format("%s`%s`%s",
                clazz == null ? "" : clazz,
                method == null ? "" : method,
                message);
        dispatchLog(level, message);
    }

    private static void dispatchLog(int level, String message) {
        Bundle data = new Bundle();
        data.putString("log_tag", TAG);
        data.putString("log_content", message);
        String command = commandForLevel(level);
        ClassLoader classLoader = Logger.class.getClassLoader();
        // The dispatcher is looked up on every call from this class's loader and the chosen
        // command.
        IDispatcher dispatcher = DispatcherFactory.getDispatcher(classLoader, command);
        dispatcher.invoke(command, data, null, null);
    }

    /**
     * 根据日志等级设置日志调用的 dispatcher 命令字
     */
    private static String commandForLevel(int level) {
        // Any level outside the four constants falls back to "log_i".
        String command = "log_i";
        switch (level){
            case LEVEL_DEBUG:
                command = "log_d";
                break;
            case LEVEL_INFO:
                command = "log_i";
                break;
            case LEVEL_WARN:
                command = "log_w";
                break;
            case LEVEL_ERROR:
                command = "log_e";
                break;
        }
        return command;
    }

}
