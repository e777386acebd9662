/*
 * Formats log lines and error reports and hands them to a dispatcher as a Bundle. The level-based
 * methods join any exception text with "<br>" and prefix class and method with backticks.
 * reportError instead formats through LogFormatter with module, game and channel ids. Each path
 * ends in dispatchLog, which maps the level to a command and invokes the dispatcher made for that
 * command.
 */
package cn.uc.gamesdk.sa.plugin.msg.log;

import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.plugin.msg.Dispatcher;
import cn.uc.gamesdk.sa.plugin.msg.dispatch.MsgCallHandler;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.common.LogFormatter;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

/**
 * log日志工具类，SDK内部使用
 */
public class MsgLog {

	private static final String TAG = "ucgamesasdk_msg";
	/** info级别 **/
	private static final int LEVEL_INFO = 1;
	/** debug级别 **/
	private static final int LEVEL_DEBUG = 2;
	/** warn级别 **/
	private static final int LEVEL_WARN = 3;
	/** error级别 **/
	private static final int LEVEL_ERROR = 4;

	/**
	 * 记录信息类(LEVEL1)
	 */
	public static void info(String className, String methodName, String message) {
		// With no exception, info("A", "show", "x") sends "A`show`x" under the command "log_i".
		logWithLevel(LEVEL_INFO, className, methodName, message, null);
	}

	/**
	 * 记录调试类(LEVEL2)
	 */
	public static void debug(String className, String methodName, String message) {
		logWithLevel(LEVEL_DEBUG, className, methodName, message, null);
	}

	/**
	 * 记录警告类(LEVEL3)
	 */
	public static void warn(String className, String methodName, String message) {
		warn(className, methodName, message, null);
	}

	/**
	 * 记录警告类(LEVEL3)
	 */
	public static void warn(String className, String methodName,
			String message, Exception exception) {
		logWithLevel(LEVEL_WARN, className, methodName, message, exception);
	}

	/**
	 * 记录错误类(LEVEL4)
	 * 
	 * @param className
	 *            发生错误时所在类
	 * @param methodName
	 *            发生错误时所在方法
	 * @param category
	 *            错误分类
	 * @param extraMessage
	 *            错误消息
	 * @param exception
	 *            错误异常
	 * @param level
	 *            错误级别
	 */
	public static void reportError(String className, String methodName,
			String category, String extraMessage, Exception exception,
			int level) {
		// The exception text is appended after the caller's message, or replaces it when the
		// message is empty.
		if (exception != null) {
			if (!StringUtil.isEmpty(extraMessage)) {
				extraMessage += "<br>" + LogFormatter.exceptionString(exception);
			} else {
				extraMessage = LogFormatter.exceptionString(exception);
			}
		}

		// Reads AccountInfo.gameConfig directly, so it must be set before any error is reported.
		extraMessage = LogFormatter.formatErr(className, methodName, level,
				category, extraMessage, Dispatcher.moduleId,
				String.valueOf(AccountInfo.gameConfig.gameId), AccountInfo.gameConfig.channelId);

		dispatchLog(LEVEL_ERROR, extraMessage);
	}

	private static void logWithLevel(int level, String className,
			String methodName, String message, Exception exception) {
		if (exception != null) {
			if (!StringUtil.isEmpty(message)) {
				message += "<br>" + LogFormatter.exceptionString(exception);
			} else {
				message = LogFormatter.exceptionString(exception);
			}
		}

		// A null class or method name becomes empty, but a null message is printed by
		// String.format as "null".
		message = String.format("%s`%s`%s", className == null ? "" : className,
				methodName == null ? "" : methodName, message);

		dispatchLog(level, message);
	}

	private static void dispatchLog(int level, String content) {
		// The tag and content travel in the Bundle under "log_tag" and "log_content".
		Bundle bundle = new Bundle();
		bundle.putString("log_tag", TAG);
		bundle.putString("log_content", content);

		String command = toCommand(level);
		ClassLoader loader = MsgCallHandler.class.getClassLoader();
		// A new dispatcher is created for each log call, using MsgCallHandler's class loader.
		IDispatcher dispatcher = DispatcherFactory.create(loader, command);

		dispatcher.invoke(command, bundle, null, null);
	}

	private static String toCommand(int level) {
		// Any level outside 1 to 4 falls back to "log_i".
		String command = "log_i";
		switch (level) {
		case LEVEL_INFO:
			command = "log_i";
			break;
		case LEVEL_DEBUG:
			command = "log_d";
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
