/*
 * Reads an APK plugin's package name, version code and comma-separated "depends" and "functions"
 * meta-data once, in the constructor, by parsing the archive at the given path with
 * PackageManager.getPackageArchiveInfo. It keeps these values together with the ModuleClassLoader
 * it was handed, and the getters only return what was stored. getClassLoader and getLoader return
 * the same loader. ModuleClassLoader.register reads getPackageName and getFunctions to route
 * function names to this module.
 */
package cn.uc.gamesdk.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IModuleInfo;

import dalvik.system.DexClassLoader;

/**
 * 该类描述APK插件模块信息
 */
public class ApkModuleInfo implements IModuleInfo {
    private static final String DEPENDS_KEY = "depends";
    private static final String FUNCTIONS_KEY = "functions";
    private ModuleClassLoader classLoader = null;
    private String apkPath = null;
    private String packageName = "";
    /**
     * Keeps -1, and packageName keeps the empty string, when the archive cannot be parsed.
     * ModuleClassLoader then registers the module under the empty key, which its prefix lookups
     * skip.
     */
    private int versionCode = -1;
    private String[] depends = null;
    private String[] functions = null;
    private Context context;

    @Override
    public DexClassLoader getClassLoader() {
        return getLoader();
    }

    public ApkModuleInfo(Context context, String path,
                         ModuleClassLoader classLoader) {
        this.apkPath = path;
        this.classLoader = classLoader;
        this.context = context;

        PackageManager pm = context.getPackageManager();
        // This parse uses GET_ACTIVITIES only to get the name and version. readMetaData parses the
        // archive again for each key it reads.
        PackageInfo pInfo = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (pInfo != null) {
            this.packageName = pInfo.applicationInfo.packageName;
            versionCode = pInfo.versionCode;
        }

        // Comma-separated meta-data; entries are not trimmed here. With no meta-data or no such key
        // the value is "", and split gives [""], a one-element array rather than an empty one.
        this.depends = this.readMetaData(pm, ApkModuleInfo.DEPENDS_KEY).split(
                ",");
        this.functions = this.readMetaData(pm, ApkModuleInfo.FUNCTIONS_KEY)
                .split(",");

    }

    /**
     * Trims only the whole value: meta-data "a, b " becomes "a, b", which the constructor splits
     * into "a" and " b". register trims each function name afterwards.
     */
    private String readMetaData(PackageManager pm, String key) {
        PackageInfo info = pm.getPackageArchiveInfo(this.apkPath,
                PackageManager.GET_META_DATA);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            Bundle metaData = appInfo.metaData;
            if (null != metaData) {
                return appInfo.metaData.getString(key, "").trim();
            }
        }
        return "";
    }

    @Override
    public String[] getDepends() {
        return this.depends;
    }

    @Override
    public String[] getFunctions() {
        return this.functions;
    }

    @Override
    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public String getApkPath() {
        return this.apkPath;
    }

    @Override
    public int getPackageVersion() {
        return versionCode;
    }

    public ModuleClassLoader getLoader() {
        return this.classLoader;
    }
}
