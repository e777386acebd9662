/*
 * Copies the bundled modules out of the app assets, builds one class loader over them, and then
 * answers dispatcher and module-info lookups through that loader. A single shared instance holds
 * the loader. initModules must succeed before the lookups return anything; before it runs, or
 * after it fails, both lookups return null.
 */
package cn.uc.gamesdk.loader;

import cn.uc.gamesdk.sa.util.SdkContext;
import cn.uc.gamesdk.sa.iface.IDispatcher;

import java.io.File;

public class ModuleHost {
    private static final String SDK_DIR_NAME = "ucgamesdk";
    private static final String MODULES_DIR_NAME = "modules";
    private static final String MODULE_LIST_FILE = "modules.list";

    private static ModuleHost instance = null;
    private ModuleClassLoader moduleLoader = null;
    
    private ModuleHost() {
    }
    
    public static ModuleHost getInstance() {
        synchronized (ModuleHost.class) {
            if (instance == null) {
                instance = new ModuleHost();
            }
        }
        return instance;
    }
    
    public boolean initModules() {
    	ModuleManager moduleManager = new ModuleManager();
        boolean result = true;
        String assetPath = SDK_DIR_NAME + File.separator + MODULES_DIR_NAME;
        String dstPath = SdkContext.context.getFilesDir().getParent() + File.separator + assetPath;
        String optimizePath = SdkContext.context.getCacheDir() + File.separator + MODULES_DIR_NAME;

        result &= moduleManager.prepareModules(assetPath, dstPath, MODULE_LIST_FILE, true);
        new File(optimizePath).mkdirs();

        moduleLoader = null;
        // The loader is built on the app's own APK path and the modules' optimized-output folder
        // in the cache directory, with this class's loader as parent. loadModules then registers
        // each loaded module on it.
        moduleLoader = new ModuleClassLoader(SdkContext.context.getApplicationContext().getApplicationInfo().sourceDir, optimizePath, null, getClass().getClassLoader());
        moduleLoader.clear();
        result &= moduleManager.loadModules(moduleLoader, dstPath, optimizePath);
        // When either step fails, the loader is dropped, so lookups return null instead of
        // reaching a half-loaded set.
        if (!result) {
            this.moduleLoader.clear();
            this.moduleLoader = null;
        }
        return result;
    }

    public IDispatcher getDispatcher(String func) {
        return (moduleLoader != null? moduleLoader.getDispatcher(func): null);
    }

    public ApkModuleInfo getModuleInfo(String packageName) {
        return (moduleLoader != null? (ApkModuleInfo)moduleLoader.getModuleInfo(packageName): null);
    }

}
