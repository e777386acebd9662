/*
 * Looks up a loaded module by package name, and the dispatcher serving a function.
 */
package cn.uc.gamesdk.sa.iface;

/**
 * The registry of loaded modules, kept by the plugin class loader.
 */
public interface IClassLoader {
    IModuleInfo getModuleInfo(String packageName);

    IDispatcher getDispatcher(String func);
}
