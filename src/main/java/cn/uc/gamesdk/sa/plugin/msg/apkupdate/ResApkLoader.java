/*
 * Manages the resource APKs in ApkInfo.getResDir(). init copies bundled APKs from assets and then
 * loads them all. resetLoad builds one Resources per parsed APK, and getResource searches them by
 * name. Each loaded APK gets its own context whose resources and assets are the APK's, so layouts
 * inflated from it resolve their own ids and drawables. init, resetLoad and getResource are
 * synchronized on the one instance, while startCleanTask deletes stray files on its own thread.
 */
package cn.uc.gamesdk.sa.plugin.msg.apkupdate;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.UCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源APK加载器：加载资源目录中的资源APK，按名称取出其中的布局(View)、id(Integer)或图片(Drawable)。
 */
public class ResApkLoader {
	private static final String TAG = "ResApkLoader";

	/**
	 * 随SDK发布的资源APK在assets中的目录
	 */
	private static final String ASSET_DIR = "ucgamesdk/res";

	private static ResApkLoader instance = null;

	/**
	 * 已加载的资源APK
	 */
	private List<LoadedApk> loadedApks = new ArrayList<LoadedApk>();

	public static synchronized ResApkLoader getInstance() {
		if (instance == null) {
			instance = new ResApkLoader();
		}
		return instance;
	}

	/**
	 * 释放assets中资源目录里还没有的资源APK，再加载全部资源APK
	 */
	public synchronized void init() {
		File dir = new File(ApkInfo.getResDir());
		dir.mkdirs();
		try {
			String[] names = AccountInfo.context.getAssets().list(ASSET_DIR);
			for (int i = 0; names != null && i < names.length; i++) {
				File file = new File(dir, names[i]);
				// Only names not yet present are copied, so a file already there, such as a later
				// update, is never overwritten by the bundled copy.
				if (!file.exists()) {
					extract(ASSET_DIR + "/" + names[i], file);
				}
			}
		} catch (Exception e) {
			// A failed copy is only logged; resetLoad still runs and loads whatever the directory
			// holds.
			MsgLog.warn(TAG, "init", "释放资源APK失败", e);
		}
		resetLoad();
	}

	private void extract(String assetPath, File file) throws Exception {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = UCApplication.openAssetFile(assetPath);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			StreamUtil.close(out);
			StreamUtil.close(in);
		}
	}

	/**
	 * 后台删除资源目录中的残留文件：无法解析的文件，以及文件名不是"包名.apk"的文件(更新替换中途留下的副本)
	 */
	public void startCleanTask() {
		// Starts a new thread on every call, and that thread holds no lock of this class.
		new Thread() {
			public void run() {
				File[] files = new File(ApkInfo.getResDir()).listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					ApkInfo info = new ApkInfo(files[i]);
					// An unparseable file has a null name, so it is compared with "null.apk" and
					// fails. A file "tmp.apk" of package p is deleted too, because it is not
					// "p.apk".
					if (!files[i].getName().equals(info.getPackageName() + ".apk")) {
						MsgLog.debug(TAG, "startCleanTask", "删除 " + files[i].getName());
						files[i].delete();
					}
				}
			}
		}.start();
	}

	/**
	 * 重新加载资源目录中的全部资源APK
	 * 
	 * @return 至少加载了一个资源APK
	 */
	public synchronized boolean resetLoad() {
		// Cleared first, so a reload that loads nothing leaves getResource returning null.
		loadedApks.clear();
		File[] files = new File(ApkInfo.getResDir()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			ApkInfo info = new ApkInfo(files[i]);
			if (info.getPackageName() == null) {
				continue;
			}
			try {
				// AssetManager's constructor and addAssetPath are not public API, so both are
				// reached by reflection; a cookie of 0 means the path was not added.
				AssetManager assets = AssetManager.class.newInstance();
				int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class)
						.invoke(assets, info.getPath());
				if (cookie == 0) {
					continue;
				}
				Resources base = AccountInfo.context.getResources();
				// Built with the game's display metrics and configuration, so density and locale
				// match the host app.
				Resources res = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
				loadedApks.add(new LoadedApk(info.getPackageName(), res));
				MsgLog.debug(TAG, "resetLoad", "加载 " + info.getPackageName() + " v" + info.getVersion());
			} catch (Exception e) {
				MsgLog.warn(TAG, "resetLoad", "加载失败:" + info.getPath(), e);
			}
		}
		return !loadedApks.isEmpty();
	}

	/**
	 * 按名称取资源：布局返回新建的View，id返回Integer，图片返回Drawable；找不到返回null
	 */
	public synchronized Object getResource(String name) {
		// The first APK with any match wins. Within one APK a layout is tried before an id and an
		// id before a drawable, so a name used for both a layout and an id returns the inflated
		// layout.
		for (LoadedApk apk : loadedApks) {
			Resources res = apk.context.getResources();
			int id = res.getIdentifier(name, "layout", apk.packageName);
			if (id != 0) {
				// A new view on each call, inflated without a parent.
				return LayoutInflater.from(apk.context).inflate(id, null);
			}
			id = res.getIdentifier(name, "id", apk.packageName);
			if (id != 0) {
				return id;
			}
			id = res.getIdentifier(name, "drawable", apk.packageName);
			if (id != 0) {
				return res.getDrawable(id);
			}
		}
		MsgLog.warn(TAG, "getResource", "找不到资源:" + name);
		return null;
	}

	private static class LoadedApk {
		final String packageName;
		final Context context;

		LoadedApk(String packageName, Resources res) {
			this.packageName = packageName;
			// The wrapper keeps the game's context as its base, so only resources and assets come
			// from the APK.
			this.context = new ResContext(AccountInfo.context, res);
		}
	}

	/**
	 * 资源取自资源APK的Context，布局由它来inflate
	 */
	private static class ResContext extends ContextThemeWrapper {
		private final Resources res;

		ResContext(Context base, Resources res) {
			// Theme_Light supplies the theme attributes that inflated views read.
			super(base, android.R.style.Theme_Light);
			this.res = res;
		}

		/**
		 * Overriding getResources and getAssets makes LayoutInflater.from(context) resolve layouts
		 * inside the APK.
		 */
		@Override
		public Resources getResources() {
			return res;
		}

		@Override
		public AssetManager getAssets() {
			return res.getAssets();
		}
	}
}
