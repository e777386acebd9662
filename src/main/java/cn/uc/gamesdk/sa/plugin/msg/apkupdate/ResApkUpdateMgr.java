/*
 * Keeps installed resource APKs up to date by asking a server for an update plan, downloading a
 * replacement into the app cache and, once the download succeeds, swapping it over the old file
 * and reloading. Public entry points run checks inline or on new threads, and each one first asks
 * the remote switch whether updating is turned off. A shared map of per-package status records,
 * with reference counts, lets callers that overlap on the same package reuse one result. Checks
 * for a package are serialised through the synchronized updateWithFlag, so a waiting caller can
 * see that an earlier one already succeeded.
 */
package cn.uc.gamesdk.sa.plugin.msg.apkupdate;

import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.msg.dispatch.MsgCallHandler;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.codec.ByteStrings;
import cn.uc.gamesdk.sa.plugin.utils.common.JsonUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;
import cn.uc.gamesdk.sa.plugin.utils.net.SdkResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资源APK更新管理器
 * <p/>
 * 更新流程： 1. 请求服务器更新计划；2.根据更新计划决定采用哪种方式更新；3.下载新APK；4.安装APK；5.更新APK信息；6.重新打开APK（必须）
 */
public class ResApkUpdateMgr {
	private static final String TAG = "ResApkUpdateMgr";
	/**
	 * Absolute path of the app cache directory, where downloaded APKs are kept until they are
	 * copied into the resource directory.
	 */
	private String cacheDir;

	/**
	 * Package name to shared status, guarded by locking on the map itself; an entry exists only
	 * while at least one caller holds a reference to it.
	 */
	private Map<String, UpdateStatus> statusMap;

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile ResApkUpdateMgr instance;

	private ResApkUpdateMgr() {
		// AccountInfo.context must already be set before the first getInstance call, or
		// construction fails.
		cacheDir = AccountInfo.context.getCacheDir().getAbsolutePath();

		statusMap = new HashMap<String, UpdateStatus>();
	}

	public static ResApkUpdateMgr getInstance() {
		if (instance == null) {
			synchronized (ResApkUpdateMgr.class) {
				if (instance == null) {
					instance = new ResApkUpdateMgr();
				}
			}
		}
		return instance;
	}

	public boolean updateIfNeeded(ApkInfo apkInfo) {
		boolean ret = false;

		if (!isResUpdateDisabled()) {

			final String packageName = apkInfo.getPackageName();
			UpdateStatus statusInfo = getOrCreateStatus(packageName);
			// Another caller that overlapped on this package may already have marked it updated;
			// the reference taken above is released here rather than in updateWithFlag.
			if (statusInfo.updated) {
				ret = true;
				finishStatus(packageName, ret);
			} else {
				// NO_FLAG leaves upd_flag out of the server request; updateWithFlag releases the
				// reference taken above.
				ret = updateWithFlag(apkInfo, UpdateFlag.NO_FLAG);
			}
		}

		return ret;
	}

	/**
	 * 异步更新.这是主动调用的异步更新。
	 * 
	 * @param apkInfo
	 */
	public void updateAsync(final ApkInfo apkInfo) {
		// The switch is checked here and again inside updateIfNeeded, because it can change before
		// the thread runs.
		if (!isResUpdateDisabled()) {
			new Thread() {
				public void run() {
					updateIfNeeded(apkInfo);
				}
			}.start();
		}
	}

	/**
	 * 主动调用全部异步更新.
	 */
	public synchronized void updateAllAsync() {
		if (!isResUpdateDisabled()) {
			MsgLog.debug(TAG, "asynUpdateAll", "");
			new Thread() {
				public void run() {
					updateAll();
				}
			}.start();
		}
	}

	// 返回更新的资源数目
	private synchronized int updateAll() {
		int count = 0;
		if (!isResUpdateDisabled()) {
			// Every file in the resource directory is treated as a resource APK and checked one
			// after another.
			String path = ApkInfo.getResDir();

			File dir = new File(path);
			// listFiles returns null when the path is not a readable directory, which is logged
			// and counts as zero updates.
			File[] resApks = dir.listFiles();
			if (resApks == null) {
				MsgLog.warn(TAG, "asynUpdateAll", "无资源文件");
			} else {
				for (File file : resApks) {
					ApkInfo resApk = new ApkInfo(file);
					if (updateIfNeeded(resApk)) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Synchronized on the manager, so two threads for the same package run one after the other,
	 * and the second reads the first one's result from the shared status.
	 */
	private synchronized boolean updateWithFlag(ApkInfo apkInfo, int flag) {
		String packageName = apkInfo.getPackageName();

		// 如果已经更新过，则不再更新
		UpdateStatus status = getStatus(packageName);
		// Worked example: threads A and B both take references (refCount 2). A finishes with true,
		// so refCount becomes 1 and the entry is kept. B then sees updated is true and skips the
		// request.
		boolean ret = status.updated;
		if (!ret) { // 需要更新
			do {
				// 询问服务器资源更新计划，并根据更新计划按要求更新。
				final UpdateInfo updateInfo = requestUpdateInfo(apkInfo, flag);

				if (updateInfo == null) {
					break;
				}

				// Type 0, including a missing upd_type, which optInt reads as 0, means the package
				// is current. Types 1 and 2 start an asynchronous download, so ret stays false for
				// them.
				switch (updateInfo.updateType) {
				case 2:
				case 1:
					// 下载新的资源APK、安装、更新APK信息并重新打开APK
					downloadApk(apkInfo, updateInfo);
					break;
				case 0:
					ret = true;
					break;
				}

			} while (false);
		}

		// Releases this call's reference and records the result, which outlives the call only if
		// another reference is still held.
		finishStatus(packageName, ret);
		return ret;
	}

	/**
	 * Each call must be matched by one finishStatus call for the same package, or the entry is
	 * never removed.
	 */
	private UpdateStatus getOrCreateStatus(String packageName) {
		synchronized (statusMap) {
			UpdateStatus status = null;
			if (statusMap.containsKey(packageName)) {
				status = statusMap.get(packageName);
			} else {
				status = new UpdateStatus();
				statusMap.put(packageName, status);
			}
			status.refCount++;
			return status;
		}
	}

	private void finishStatus(String packageName, boolean result) {
		synchronized (statusMap) {
			UpdateStatus status = statusMap.get(packageName);
			status.updated = result;
			status.refCount--;

			// Removing the entry at zero means a later, separate check starts fresh and asks the
			// server again.
			if (status.refCount <= 0) {
				statusMap.remove(packageName);
			}
		}
	}

	private UpdateStatus getStatus(String packageName) {
		synchronized (statusMap) {
			return statusMap.get(packageName);
		}
	}

	/**
	 * 请求更新信息
	 * 
	 * @param apkInfo
	 * @param flag
	 *            更新标记，如果为-1则无此请求参数。
	 * @return 更新信息，如果失败则返回null。
	 */
	private UpdateInfo requestUpdateInfo(ApkInfo apkInfo, int flag) {
		JSONObject reqJson = JsonUtil.build("pkg_ver", apkInfo.getVersion(),
				"pkg_name", apkInfo.getPackageName());
		// With a flag other than NO_FLAG, such as DEFAULT 0 or FORCE_UPDATE 1, it is sent as
		// upd_flag.
		if (flag != UpdateFlag.NO_FLAG) {
			JsonUtil.safePut(reqJson, "upd_flag", flag);
		}

		UpdateInfo respInfo = null;
		Bundle httpReq = new Bundle();
		final String service = "res.pkginfo.get";
		httpReq.putString("service", service);
		httpReq.putString("jsonData", reqJson.toString());
		// Sent synchronously through the http_request dispatcher. Only a response that SdkResponse
		// reports as successful produces an UpdateInfo; anything else yields null, and the caller
		// stops.
		String respJson = DispatcherFactory.getDispatcher(MsgCallHandler.class.getClassLoader(),
				"http_request").invoke("http_request", httpReq, null, null)
				.getString("jsonResponse");
		SdkResponse resp = new SdkResponse(service, respJson);
		if (resp != null && resp.isSuccess()) {
			JSONObject dataJson = resp.getData();
			respInfo = new UpdateInfo(dataJson);
		}
		return respInfo;
	}

	// apk下载
	private void downloadApk(final ApkInfo apkInfo, final UpdateInfo updateInfo) {
		MsgLog.debug(TAG, "down", "");

		// The cache file name comes from the download URL, so replaceApk can rebuild the same path
		// later.
		String apkName = ByteStrings.toFileName(updateInfo.downloadUrl);

		String filePath = cacheDir + File.separator + apkName;
		File file = new File(filePath);
		// If that cache file already exists, no download starts and nothing further happens in
		// this call.
		if (!file.exists()) {
			Bundle bundle = new Bundle();
			String service = "res.pkginfo.get";
			bundle.putString("service", service);

			bundle.putString("download_url",
					updateInfo.downloadUrl);
			bundle.putString("download_save_path", filePath);
			bundle.putBoolean("download_silent", true);

			ClassLoader classLoader = MsgCallHandler.class.getClassLoader();
			IDispatcher dispatcher = DispatcherFactory.getDispatcher(classLoader,
					"download_start");
			UCCallbackListener<Bundle> listener = new UCCallbackListener<Bundle>() {
				@Override
				public void callback(int statusCode, Bundle data) {
					// Only status code 1 applies the update; it runs in the listener, after
					// updateWithFlag has already returned.
					if (statusCode == 1) {
						applyUpdate(apkInfo, updateInfo);
					}
				}
			};
			dispatcher.invoke("download_start", bundle, null, listener);
		}

	}

	private boolean applyUpdate(ApkInfo apkInfo, UpdateInfo updateInfo) {
		boolean ret = false;
		MsgLog.debug(TAG, "update", "");
		if (updateInfo != null) {
			// Only type 1 replaces the file; for type 2 the download is kept and the method
			// returns false.
			if (1 == updateInfo.updateType) {
				ret = replaceApk(apkInfo, updateInfo);
			}

			// 重新调用加载器
			if (ret) {
				// The resource loader is reset only after a successful replacement.
				ret = resetApkLoad();
			}

		}

		return ret;

	}

	/**
	 * 更换APK。缓存文件重命名为原资源文件名。
	 * 
	 * @param apkInfo
	 *            旧的APK
	 * @param updateInfo
	 *            更新信息
	 * @return 是否成功
	 */
	private boolean replaceApk(ApkInfo apkInfo, UpdateInfo updateInfo) {
		MsgLog.debug(TAG, "replace", "");
		boolean result = false;

		String apkName = ByteStrings.toFileName(updateInfo.downloadUrl);

		// Source is the downloaded cache file; a copy is first written into the resource directory
		// under the same URL-derived name.
		String srcPath = cacheDir + File.separator + apkName;
		String destDir = ApkInfo.getResDir();
		String destPath = destDir + File.separator + apkName;

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcPath);
			fos = new FileOutputStream(destPath);

			byte[] buf = new byte[1024];
			int len = 0;
			// Copies in 1 KB chunks until read returns -1 at end of file.
			while ((len = fis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			result = true;

			// 替换旧的APK
			File srcFile = new File(apkInfo.getPath());
			// The old APK is deleted before the rename; a failed delete stops the rename and keeps
			// the cache copy.
			if (srcFile.exists()) {
				result = srcFile.delete();
			}

			if (result) {
				File destFile = new File(destPath);
				// The copy takes over the old APK's path, so later loads find it under the
				// original name.
				result = destFile.renameTo(srcFile);
			}

			if (result) {
				// 删除缓存文件
				File file = new File(srcPath);
				file.delete();
			}

			MsgLog.debug(TAG, "replace", "替换" + (result ? "成功" : "失败"));

		} catch (Exception e) {
			MsgLog.warn(TAG, "replace", "替换失败：" + e.getMessage());
			MsgLog.warn(TAG, "replace", "替换失败");
			result = false;
		} finally {
			// Both streams are closed on every path, including after an exception.
			StreamUtil.close(fos);
			StreamUtil.close(fis);
		}

		return result;
	}

	private boolean resetApkLoad() {
		MsgLog.debug(TAG, "resetApkLoad", "");
		// 重新加载
		return ResApkLoader.getInstance().resetLoad();
	}

	// //////////////////////////////中途关闭更新功能开始/////////////////////////////
	/**
	 * 当为true时，不再执行APK更新。
	 */
	private boolean isResUpdateDisabled() {
		boolean ret = false;
		ClassLoader classLoader = getClass().getClassLoader();
		IDispatcher dispatcher = DispatcherFactory.getDispatcher(classLoader,
				"sc_get");
		// Without a dispatcher or a result bundle, updating stays enabled.
		if (dispatcher != null) {
			Bundle bundle = new Bundle();
			bundle.putString("sc_get_param", "disableResUpdate");
			Bundle result = dispatcher.invoke("sc_get", bundle, null, null);
			if (result != null) {
				ret = result.getBoolean("booleanResponse");
			}

		}

		if (ret) {
			MsgLog.debug(TAG, "disableResUpdate", "停用资源APK更新");
		}

		return ret;
	}

	// //////////////////////////////中途关闭更新功能结束/////////////////////////////

	/**
	 * 资源APK的更新状态，为了保证并发时的一致性。
	 */
	private class UpdateStatus{
		/**
		 * 已经进行过更新操作，用于确保在同一启动周期内只进行一次更新。
		 */
		public volatile boolean updated;

		/**
		 * 对本状态信息的引用计数。产生进行更新的线程时，必须添加引用并在更新结束时减少引用。 当引用数小于等于0时，状态信息自动删除。
		 */
		public volatile int refCount;
	}

	/**
	 * 从服务器上获得的更新信息类
	 */
	@SuppressWarnings("unused")
	private class UpdateInfo {
		/**
		 * 更新类型
		 */
		public final int updateType;

		/**
		 * 下载地址
		 */
		public final String downloadUrl;

		/**
		 * Parses upd_type and pkg_addr from the data object of the server response.
		 */
		UpdateInfo(JSONObject dataJson) {
			updateType = dataJson.optInt("upd_type");
			downloadUrl = dataJson.optString("pkg_addr");
		}

	}

	/**
	 * Values for the optional upd_flag request field; NO_FLAG means the field is left out.
	 */
	private class UpdateFlag {
		/**
		 * 默认更新标记
		 */
		public static final int DEFAULT = 0;

		/**
		 * 指定需要更新APK
		 */
		public static final int FORCE_UPDATE = 1;

		/**
		 * 无更新标记
		 */
		public final static int NO_FLAG = -1;
	}

	@SuppressWarnings("unused")
	private class ApkState {
		public static final int STATE_IDLE = 0;
		public static final int STATE_DOWNLOADING = 1;
		public static final int STATE_DONE = 2;
	}

}
