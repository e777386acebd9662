/*
 * Describes one loaded plugin APK: its class loader, path, package name and version, and the
 * modules it depends on and the functions it offers.
 */
package cn.uc.gamesdk.sa.iface;

import dalvik.system.DexClassLoader;

/**
 * What the loader knows of one plugin module (an APK).
 */
public interface IModuleInfo {
    DexClassLoader getClassLoader();

    String[] getDepends();

    String[] getFunctions();

    String getPackageName();

    String getApkPath();

    int getPackageVersion();
}
