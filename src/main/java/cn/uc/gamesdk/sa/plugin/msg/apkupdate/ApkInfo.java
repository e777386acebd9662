/*
 * Describes a resource APK by package name, versionCode and path, derived either from a template
 * name or from a file. Both constructors parse the file through readPackage, which gives null when
 * the file is absent or unreadable. ResApkLoader uses the file form to load and clean its
 * directory.
 */
package cn.uc.gamesdk.sa.plugin.msg.apkupdate;

import android.content.pm.PackageInfo;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

import java.io.File;

/**
 * 资源APK信息：包名、版本号、文件路径。
 * <p/>
 * 模板布局所在的资源APK，包名为 PACKAGE_PREFIX + 布局名，文件为 资源目录/包名.apk。
 */
public class ApkInfo {

	/**
	 * 资源APK包名前缀
	 */
	public static final String PACKAGE_PREFIX = "cn.uc.gamesdk.sa.res.";

	private String packageName;

	/**
	 * 版本号(versionCode)，文件不存在或无法解析时为0
	 */
	private int version;

	private String path;

	/**
	 * 按模板(布局)名得到应当包含它的资源APK
	 */
	public ApkInfo(String template) {
		// For example, template "notice" gives the package PACKAGE_PREFIX + "notice" and the file
		// <res dir>/<that package>.apk; the version stays 0 until such a file exists.
		packageName = PACKAGE_PREFIX + template;
		path = getResDir() + File.separator + packageName + ".apk";
		PackageInfo info = readPackage(path);
		version = info == null ? 0 : info.versionCode;
	}

	/**
	 * 按资源APK文件读取信息；无法解析时包名为null
	 */
	public ApkInfo(File file) {
		path = file.getAbsolutePath();
		PackageInfo info = readPackage(path);
		// An unparseable file keeps packageName null and version 0, and callers test for the null
		// name.
		if (info != null) {
			packageName = info.packageName;
			version = info.versionCode;
		}
	}

	private static PackageInfo readPackage(String apkPath) {
		if (!new File(apkPath).exists()) {
			return null;
		}
		// getPackageArchiveInfo returns null for a file it cannot parse, just as for a missing
		// one.
		return AccountInfo.context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
	}

	/**
	 * 资源APK目录：<应用数据目录>/ucgamesdk/res
	 */
	public static String getResDir() {
		// The parent of the files dir is the app's data dir, so res sits beside files, not inside
		// it; AccountInfo.context must already be set.
		return AccountInfo.context.getFilesDir().getParent() + File.separator + "ucgamesdk"
				+ File.separator + "res";
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersion() {
		return version;
	}

	public String getPath() {
		return path;
	}
}
