/*
 * Chooses between two registries by the class loader's type. A loader implementing IClassLoader
 * answers for its own modules; any other loader, including null, falls back to ModuleHost's
 * singleton.
 */
package cn.uc.gamesdk.sa.plugin.root.inner;

import cn.uc.gamesdk.loader.ModuleHost;
import cn.uc.gamesdk.sa.iface.IClassLoader;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.IModuleInfo;

/**
 * Finds the dispatcher of a function, or a module's info, through the caller's class loader. A
 * class that no module loader loaded reaches the registry that ModuleHost keeps.
 */
public class DispatcherFactory {

    public static IDispatcher getDispatcher(ClassLoader loader, String func) {
        if (loader instanceof IClassLoader) {
            return ((IClassLoader) loader).getDispatcher(func);
        }
        return ModuleHost.getInstance().getDispatcher(func);
    }

    /**
     * Same lookup as getDispatcher; nothing new is built despite the name.
     */
    public static IDispatcher create(ClassLoader loader, String func) {
        return getDispatcher(loader, func);
    }

    /**
     * Follows the same loader rule as getDispatcher, keyed by package name.
     */
    public static IModuleInfo getModuleInfo(ClassLoader loader, String packageName) {
        if (loader instanceof IClassLoader) {
            return ((IClassLoader) loader).getModuleInfo(packageName);
        }
        return ModuleHost.getInstance().getModuleInfo(packageName);
    }
}
