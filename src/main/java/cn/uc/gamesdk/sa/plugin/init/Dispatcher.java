/*
 * Singleton entry point of the init module. Loading the class registers two api names and builds
 * the one instance, whose constructor records appTag from the module's package and APK version.
 * invoke looks up the api name, builds a new handler object for that call and returns whatever it
 * returns.
 */
package cn.uc.gamesdk.sa.plugin.init;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.IModuleInfo;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.init.commands.InitCommander;
import cn.uc.gamesdk.sa.plugin.init.commands.LifeCycleCommander;
import cn.uc.gamesdk.sa.plugin.init.log.Logger;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.common.UCApplication;

import java.util.HashMap;

public class Dispatcher implements IDispatcher {
	private static final String TAG = "Dispatcher";
	private static HashMap<String, Class> apiClasses = new HashMap<String, Class>();
	private static Dispatcher instance;
	public static String appTag;

	static {
		apiClasses.put("init", InitCommander.class);
		apiClasses.put("lifeCycle", LifeCycleCommander.class);

		instance = new Dispatcher();
	}

	public static Dispatcher getInstance() {
		return instance;
	}

	private Dispatcher() {
		String packagePath = this.getClass().getPackage().getName();
		IModuleInfo moduleInfo = DispatcherFactory.getModuleInfo(this.getClass().getClassLoader(), packagePath);
		String pkgPath = moduleInfo.getApkPath();
		String version = UCApplication.getVersionName(pkgPath);
		// The tag is the last package segment, an underscore, then the version name, so version
		// "1.2" gives "init_1.2". The init Logger's reportError writes this tag into every error
		// line.
		appTag = String.format("%s_%s", packagePath.subSequence(packagePath.lastIndexOf(".") + 1, packagePath.length()), version);
	}

	@Override
	public Bundle invoke(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener) {
		Bundle retBundle = null;
		// An unknown api name returns null. So does a handler class that cannot be instantiated,
		// after its error is reported at level 2.
		Class<?> clazz = apiClasses.get(apiName);
		if (clazz != null) {
			ICall api = null;
			try {
				api = (ICall) clazz.newInstance();
				retBundle = api.call(apiName, params, activity, listener);
			} catch (InstantiationException e) {
				Logger.reportError(TAG, "invoke",
						"INNER", "", e,
						2);
			} catch (IllegalAccessException e) {
				Logger.reportError(TAG, "invoke",
						"INNER", "", e,
						2);
			}
		}

		return retBundle;
	}

}
