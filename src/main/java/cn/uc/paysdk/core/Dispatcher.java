/*
 * Lazily built singleton that routes each Commands value to one ICall object. These objects are
 * created once in the constructor and reused for every call, and ExitSdk, StartService and
 * StopService share one CommonCommander. register only records the given version as
 * AppConfig.paySdkVersion.
 */
package cn.uc.paysdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.commander.CommonCommander;
import cn.uc.paysdk.core.commander.InitCommander;
import cn.uc.paysdk.core.commander.PayCommander;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.lib.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付核心jar的入口（entry.xml 中的 entryclass）：把各命令交给对应的Commander
 */
public class Dispatcher implements IDispatcher {
	private static Dispatcher instance = null;

	private final Map<Commands, ICall> calls = new HashMap<Commands, ICall>();

	private Dispatcher() {
		CommonCommander common = new CommonCommander();
		calls.put(Commands.InitSdk, new InitCommander());
		calls.put(Commands.Pay, new PayCommander());
		calls.put(Commands.ExitSdk, common);
		calls.put(Commands.StartService, common);
		calls.put(Commands.StopService, common);
	}

	/**
	 * The method is synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized Dispatcher getInstance() {
		if (instance == null) {
			instance = new Dispatcher();
		}
		return instance;
	}

	/**
	 * entry.xml 的版本即支付SDK版本
	 */
	@Override
	public void register(Context context, String version, Bundle params,
			Map<Commands, IDispatcher> dispatchers) {
		AppConfig.paySdkVersion = version;
	}

	@Override
	public Bundle invoke(Commands cmd, Bundle params, Activity activity,
			SDKCallbackListener listener) {
		// Commander objects are shared across calls, so any field they set, such as the init
		// commander's context, persists between invocations.
		return calls.get(cmd).call(cmd, params, activity, listener);
	}
}
