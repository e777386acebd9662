/*
 * Makes the UCPaySDK folder under the app's files directory; AppConfig.init must run first.
 */
package cn.uc.paysdk.core.dirs;

import cn.uc.paysdk.lib.config.AppConfig;

import java.io.File;

/**
 * 支付SDK的工作目录：应用文件目录下的 UCPaySDK，不存在时创建
 */
public class SdkDirs {

	public static void init() {
		new File(AppConfig.appContext.getFilesDir(), "UCPaySDK").mkdirs();
	}
}
