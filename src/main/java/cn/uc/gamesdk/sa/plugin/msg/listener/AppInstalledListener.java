package cn.uc.gamesdk.sa.plugin.msg.listener;

import android.content.Intent;

/**
 * 应用安装完成监听
 */
public interface AppInstalledListener {

	/**
	 * @param intent 系统的安装广播(PACKAGE_ADDED)
	 */
	void onAppInstalled(Intent intent);
}
