/*
 * A DexClassLoader that also keeps a process-wide registry in two static maps shared by every
 * instance: registered modules keyed by package name, and function names mapped to the package
 * that declares them. register fills both maps from an ApkModuleInfo, and clear empties them for
 * all instances. Lookups go either from a function name to its owning package
 * (findPackageByFunction, getDispatcher) or from a class or package name to the module whose
 * package is a prefix of it (findClass, getModuleInfo). getDispatcher then loads that module's
 * "<package>.Dispatcher" class through the module's own loader and calls its static getInstance.
 */
package cn.uc.gamesdk.loader;

import android.annotation.TargetApi;

import cn.uc.gamesdk.sa.log.Logger;
import cn.uc.gamesdk.sa.util.StringUtil;
import cn.uc.gamesdk.sa.iface.IClassLoader;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.IModuleInfo;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * PLUGIN的类加载器
 */
public class ModuleClassLoader extends DexClassLoader implements IClassLoader {
    private static final String TAG = ModuleClassLoader.class.getSimpleName();
    /**
     * Package name to module; registering the same package again replaces the entry. When several
     * keys prefix one name, which one is picked follows HashMap iteration order.
     */
    private static HashMap<String, ApkModuleInfo> moduleInfos = new HashMap<String, ApkModuleInfo>();
    /**
     * Trimmed function name to owning package; when two modules declare one function, the later
     * register wins. A module with no "functions" meta-data registers the empty string as a
     * function name.
     */
    private static HashMap<String, String> functionOwners = new HashMap<String, String>();
    /**
     * Kept so findClass can tell a module's loader, whose parent is a ModuleClassLoader, from the
     * top loader.
     */
    private ClassLoader parentLoader = null;

    public ModuleClassLoader(String dexPath, String optimizedDirectory,
                             String libraryPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, libraryPath, parent);
        parentLoader = parent;
    }

    public void clear() {
        ModuleClassLoader.moduleInfos.clear();
        ModuleClassLoader.functionOwners.clear();
    }

    public void register(ApkModuleInfo moduleInfo) {
        ModuleClassLoader.moduleInfos.put(moduleInfo.getPackageName(),
                moduleInfo);
        for (String func : moduleInfo.getFunctions()) {
            ModuleClassLoader.functionOwners
                    .put(func.trim(), moduleInfo.getPackageName());
        }
    }

    public static String findPackageByFunction(String funcName) {
        if (ModuleClassLoader.functionOwners.containsKey(funcName)) {
            return ModuleClassLoader.functionOwners.get(funcName);
        } else {
            return "";
        }
    }

    @TargetApi(14)
    @Override
    public Class<?> findClass(String className) throws ClassNotFoundException {
        // A module's own loader, whose parent is a ModuleClassLoader, searches only its own dex.
        // The top loader routes a class to the first module whose package is a prefix of its name;
        // empty keys are skipped, as in getModuleInfo.
        if (this.parentLoader instanceof ModuleClassLoader) {
            return super.findClass(className);
        }
        for (String key : ModuleClassLoader.moduleInfos.keySet()) {
            if (StringUtil.isNotEmpty(key) && className.startsWith(key)) {
                ApkModuleInfo info = ModuleClassLoader.moduleInfos.get(key);

                ModuleClassLoader classloader = info.getLoader();
                // A ClassNotFoundException from the module loader propagates. The loop tries no
                // further keys and does not fall back to this loader's own dex.
                return classloader.findClass(className);
            }
        }
        return super.findClass(className);
    }

    @Override
    public IModuleInfo getModuleInfo(String packageName) {
        // Same prefix rule as findClass, e.g. "a.b.c" matches the key "a.b". Returns null when no
        // non-empty key matches.
        for (String key : ModuleClassLoader.moduleInfos.keySet()) {
            if (!StringUtil.isNotEmpty(key)) {
                continue;
            }
            if (packageName.startsWith(key)) {
                return ModuleClassLoader.moduleInfos.get(key);
            }
        }
        return null;
    }

    @TargetApi(14)
    @Override
    public IDispatcher getDispatcher(String func) {
        // Returns null for an unknown function, for any of the caught reflection failures (which
        // are logged), or when getInstance returns something that is not an IDispatcher.
        if (ModuleClassLoader.functionOwners.containsKey(func)) {
            ApkModuleInfo mInfo = ModuleClassLoader.moduleInfos
                    .get(ModuleClassLoader.functionOwners.get(func));
            ModuleClassLoader classloader = mInfo.getLoader();
            // E.g. package "com.x.m" gives "com.x.m.Dispatcher".
            String dispatcherName = (mInfo.getPackageName() + ".Dispatcher");
            try {
                Class<?> dispatcher = classloader.loadClass(dispatcherName);
                // getMethod finds only a public no-argument getInstance; invoke with a null target
                // works only if that method is static.
                Method method = dispatcher.getMethod("getInstance");
                Object dispatchObj = method.invoke(null);
                if (dispatchObj instanceof IDispatcher)
                    return (IDispatcher) (dispatchObj);
            } catch (ClassNotFoundException e) {
                Logger.error(TAG, "getDispatcher", "INNER", "", e, 2);
            } catch (NoSuchMethodException e) {
                Logger.error(TAG, "getDispatcher", "INNER", "", e, 2);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "getDispatcher", "INNER", "", e, 2);
            } catch (IllegalAccessException e) {
                Logger.error(TAG, "getDispatcher", "INNER", "", e, 2);
            } catch (InvocationTargetException e) {
                Logger.error(TAG, "getDispatcher", "INNER", "", e, 2);
            }
        }
        return null;
    }
}
