/*
 * Builds backtick-separated log lines with String.format, so a null field prints as the word null.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The text of log, error and heartbeat lines; fields are joined by backticks.
 */
public class LogFormatter {

    public static String exceptionString(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * clazz`method`level`category`module`gameId`channelId`message
     */
    public static String formatErr(String clazz, String method, int level, String category, String message,
                                   String moduleId, String gameId, String channelId) {
        // Arguments are reordered: message, the fifth parameter, is written last, so backticks
        // inside it do not shift the other fields.
        return String.format("%s`%s`%d`%s`%s`%s`%s`%s", clazz, method, level, category, moduleId, gameId,
                channelId, message);
    }

    /**
     * event`time`csid`userId`interval
     */
    public static String formatHeartbeat(String event, String logTime, String csid, String userId, int interval) {
        return String.format("%s`%s`%s`%s`%d", event, logTime, csid, userId, interval);
    }
}
