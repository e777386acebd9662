/*
 * Keeps a private folder of module APKs in step with the list bundled in the app assets, then
 * loads them into a module class loader. prepareModules wipes the folder when a lock file exists
 * or the folder's modification time no longer matches the one saved in preferences. It then reads
 * the list, narrows it to the modules whose extracted APK is older than listed, and copies those
 * out. loadModules starts from the first file whose name begins with the root prefix and loads it
 * with its declared dependencies, depth first. It deletes every file that was not loaded; on
 * failure it clears the folder and retries the whole host initialization once.
 */
package cn.uc.gamesdk.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import cn.uc.gamesdk.sa.util.DeviceUtil;
import cn.uc.gamesdk.sa.util.SdkContext;
import cn.uc.gamesdk.sa.log.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ModuleManager {
    private static final String SDK_DIR_NAME = "ucgamesdk";
    private static final String MODULES_DIR_NAME = "modules";
    private static final String LOCK_FILE_SUFFIX = ".lock";
    private static final String ROOT_PLUGIN_PREFIX = "sdkplugin_root";
    private static final String PREF_NAME = "cn.uc.gamesdk.pref";
    private static final String DATE_PREF_KEY = "cn.uc.gamesdk.modules.date";
    private static final String LOG_TAG = "ModuleProcess";

    /**
     * Static so that it survives the fresh manager the retry creates through ModuleHost. It is set
     * false before the retry, and a failure seen while it is false sets it back to true without
     * retrying again.
     */
    private static boolean retryAllowed = true;
    
    /**
     * Lower-case base names, without the .apk suffix, of the modules loaded in the current pass.
     * It is created anew when the root file is found. It is used to skip dependencies that are
     * already loaded and to decide which files to keep.
     */
    private HashSet<String> loadedFiles = null;
    
    /**
     * One parsed line of the module list: a name, a version code and a third text field.
     */
    class ModuleEntry {
        /**
         * 模块名
         */
        String moduleName;
        /**
         * 版本号
         */
        int versionCode;
        String checksum;
    }
    
    /**
     * Builds the same folder path that ModuleHost passes as dstPath, plus a trailing separator.
     */
    private String getModulesDir() {
        String assetPath = SDK_DIR_NAME + File.separator + MODULES_DIR_NAME;
        String dstPath = SdkContext.context.getFilesDir().getParent() + File.separator + assetPath;
        return dstPath + File.separator;
    }

    /* 是否存在保持升级行为一致的锁定文件 */
    private boolean hasLockFile() {
        // The trailing separator makes this a file named .lock inside the modules folder, for
        // example .../ucgamesdk/modules/.lock.
        String lockFilePath = getModulesDir() + LOCK_FILE_SUFFIX;
        return DeviceUtil.exists(lockFilePath);
    }
    
    /**
     * 释放模块文件与sdk的内置模块文件列表文件版本一致，返回true，否则返回false
     */
    private boolean isReleaseCurrent(String releasePath) {
        boolean ret = false;
        File dir = new File(releasePath);  
        if(dir != null && dir.exists() && dir.isDirectory()) {  
            long lastModifyTime = dir.lastModified();  
            long storeTime = SdkContext.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(DATE_PREF_KEY, 0L);  
            // The saved time is written after the last successful extraction or load. Equality
            // means the folder has not changed since then; with no saved value, the default 0 is
            // compared.
            if (lastModifyTime == storeTime) {
                ret = true;
            } 
        }
        return ret;
    }
    
    /**
     * 把assets下的所有模块释放到指定目录
     */
    public boolean extractModules(String assetPath, String releasePath, List<ModuleEntry> moduleInfos) {
        boolean succ = true;
        final AssetManager assetManager = SdkContext.context.getAssets();
        try {
            int sRead = 0;
            final byte readBuffer[] = new byte[4096];

            // 先创建释放目录
            DeviceUtil.createDir(releasePath);

            // Copies each listed module from the assets to a file of the same name. The first
            // IOException stops the loop, and the finally block still closes both streams.
            for (ModuleEntry info : moduleInfos) {
                String moduleName = info.moduleName;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = assetManager.open(assetPath + File.separator + moduleName);
                    // Append set to false truncates any older copy before writing.
                    fos = new FileOutputStream(new File(releasePath + File.separator + moduleName), false);

                    while ((sRead = is.read(readBuffer)) > 0) {
                        fos.write(readBuffer, 0, sRead);
                    }
                } catch (IOException e) {
                    Logger.error(LOG_TAG, "releaseAll", "io", "", e, 2);
                    succ = false;
                    // finally block会工作
                    break;
                }finally {
                    closeQuietly(fos);
                    closeQuietly(is);
                }
            } 
        } catch (Exception e) {
            Logger.error(LOG_TAG, "releaseAll", "io", "", e, 2);
            succ = false;
        }
        // 如果出错，把这个目录删干净
        if (!succ) {
            // On any failure the whole folder is deleted, including modules copied before the
            // failing one, so a partial set never stays behind.
            DeviceUtil.deleteDir(releasePath);
        }
        return succ;
    }

    private boolean isFolderEmpty(String folder) {
        File[] files = new File(folder).listFiles();
        // A missing or unreadable folder makes listFiles return null, and that counts as empty.
        return files == null || files.length == 0;
    }

    /**
     * 获取Apk文件里面的版本号
     */
    private int getApkVersionCode(String apkFilePath) {
        int ret = 0;
        PackageManager packageManager = SdkContext.context.getPackageManager();
        try {
            PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            // If the archive can't be parsed, pkgInfo is null and the dereference throws. The
            // catch turns that, like a missing file, into version 0, which is below any positive
            // listed version.
            ret = pkgInfo.versionCode;
        } catch (Exception e) {
        }
        return ret;
    }

    private ModuleEntry parseModuleInfo(String lineInListFile) {
        ModuleEntry info = null;
        try {
            String[] lineSegments = lineInListFile.split(",");
            // A line like "pay,3,abc" gives three fields. Because split drops trailing empty
            // strings, "pay,3," gives two fields and the line is skipped.
            if (lineSegments.length != 3) {
                return info;
            }

            info = new ModuleEntry();
            info.moduleName = lineSegments[0];
            // A non-integer version throws after the entry is created, so the catch returns that
            // entry with its name set and versionCode left at 0.
            info.versionCode = Integer.valueOf(lineSegments[1]);
            info.checksum = lineSegments[2];
        } catch (Exception e) {
            return info;
        }

        return info;
    }

    /* 
     * 读取Sdk内置的模块列表文件，每行一个模块，三个字段以逗号分隔，前两个为模块名和版本号。
     */
    private List<ModuleEntry> readModuleList(String assetPath, String listFileName) {
        List<ModuleEntry> list = new ArrayList<ModuleEntry>();
        final AssetManager am = SdkContext.context.getAssets();
        BufferedReader br = null;
        // A failure while opening or reading the list ends reading and returns whatever entries
        // were parsed so far, possibly none.
        try {
            InputStream listFileInputStream = am.open(assetPath + File.separator + listFileName);
            br = new BufferedReader(new InputStreamReader(listFileInputStream));          
            String line = null;
            while ((line = br.readLine()) != null) {
                ModuleEntry info = parseModuleInfo(line);
                if (info != null) {
                    list.add(info);
                }
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(br);
        }
        
        return list;
    }

    /**
     * 筛选出已释放apk版本低于列表版本的模块
     */
    private List<ModuleEntry> filterOutdated(String releasePath, List<ModuleEntry> moduleInfos) {
        if (!releasePath.endsWith("/")) {
            releasePath += "/";
        }
        List<ModuleEntry> list = new ArrayList<ModuleEntry>();
        String filePath = null;
        int fileVersionCode;

        for (ModuleEntry info : moduleInfos) {
            filePath = releasePath + info.moduleName;
            // For example, entry "pay" with version 3 checks <dst>/pay.apk. It is kept for
            // extraction when that file is missing or reports version 2 or lower.
            if (!filePath.endsWith(".apk")) {
                filePath += ".apk";
            }
            fileVersionCode = getApkVersionCode(filePath);
            if (fileVersionCode < info.versionCode) {
                list.add(info);
            }
        }

        return list;
    }

    /**
     * 把assets下的所有内置模块释放到指定目录
     */
    public boolean prepareModules(String srcFolder, String dstFolder, String list, boolean force) {
        boolean ret = true;

        //文件升级行为一致性;内置模块文件升级要清除已释放补丁文件
        if (hasLockFile() || !isReleaseCurrent(dstFolder)) {
            DeviceUtil.deleteDir(dstFolder);
        }

        List<ModuleEntry> infos = readModuleList(srcFolder, list);

        //释放前过滤，只释放已释放版本低于列表版本的模块
        if (!isFolderEmpty(dstFolder)) {
            infos = filterOutdated(dstFolder, infos);
        }
        
        // The saved time is refreshed only when something was copied. An empty list, whether
        // nothing was outdated or the list could not be read, returns true and keeps the old time.
        if (!infos.isEmpty()) {
            ret = extractModules(srcFolder, dstFolder, infos);
            if (ret) {
                saveModifiedDate(dstFolder);
            }
        }           
        return ret;
    }
    
    private void saveModifiedDate(String dstFolder) {  
        SharedPreferences pref = SdkContext.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);  
        // Writing files changes the folder's modification time, so it is read after the writes;
        // isReleaseCurrent later compares against this value. commit writes synchronously.
        long lastModifiedTime = new File(dstFolder).lastModified();  
        pref.edit().putLong(DATE_PREF_KEY, lastModifiedTime).commit();  
    }  

    /**
     * 加载SDK插件(apk)补丁: 1 加载补丁；2.记录加载过的文件；3 删除没加载过的文件
     */
    public boolean loadModules(ModuleClassLoader parentLoader, String dstPath, String optimezeFolder) {
        boolean loadSucc = false;
        File dstFile = new File(dstPath);
        // When the folder is missing, nothing loads and no retry happens.
        if (!dstFile.exists()) {
            return loadSucc;
        }

        String[] files = dstFile.list();
        
        //判断文件数
        if (files.length <= 0) {
            // 补丁文件数为0
            return loadSucc;
        }
        //加载补丁文件
        for (String file : files) {
            // Removes the first ".apk" or ".APK" and compares in lower case, so
            // "SdkPlugin_Root.APK" matches the root prefix.
            String plugin_name = file.replaceFirst("\\.apk|\\.APK", "");
            if (plugin_name.toLowerCase().startsWith(ROOT_PLUGIN_PREFIX)) {
                loadedFiles = new HashSet<String>();
                // Only the first root file in list order is loaded. Every other module is reached
                // only as a dependency of the root.
                loadSucc = loadModule(dstPath, plugin_name, optimezeFolder, parentLoader);
                break;
            }
        }
        
        if (loadSucc) {
            //删除没加载过的文件
            String[] after_remove_upgrade_files = dstFile.list();
            for (int i = 0; i < after_remove_upgrade_files.length; i++) {
                String item_file_name = after_remove_upgrade_files[i];
                if (!(loadedFiles.contains(item_file_name.replaceFirst("\\.apk|\\.APK", "").toLowerCase()))) {
                    new File(dstPath + File.separator + item_file_name).delete();
                }
            }
            // The deletions change the folder's time, so it is saved again and isReleaseCurrent
            // stays true on the next start.
            saveModifiedDate(dstPath);
        } else {
            // 真正出现了问题，清空外部库（补丁文件）
            if (retryAllowed) {
                retryAllowed = false;
                Logger.info(LOG_TAG, "load", "加载失败，需要重置重新加载");
                if (loadedFiles != null) {
                    loadedFiles.clear();
                }
                DeviceUtil.clearDir(dstPath);
                loadSucc = ModuleHost.getInstance().initModules();
            } else {
                retryAllowed = true;
            }
        }
        return loadSucc;
	}

    /**
     * Loads one module and, recursively, its dependencies. The name is recorded before its
     * dependencies are walked, so a dependency that names this module back is skipped instead of
     * loaded again.
     */
    private boolean loadModule(String dstPath, String plugin_name, String optimezeFolder, ModuleClassLoader parentLoader) {
        boolean loadSucc = false;
        String plugin_absolutePath = dstPath + File.separator + plugin_name + ".apk";
        // Prefers the lower-case suffix and falls back to .APK. If neither file exists, isValidApk
        // rejects the path and false is returned.
        if (!new File(plugin_absolutePath).exists()) {
            plugin_absolutePath = dstPath + File.separator + plugin_name + ".APK";
        }
        if (isValidApk(plugin_absolutePath)) {
            //加载模块
            ModuleClassLoader classLoader = new ModuleClassLoader(plugin_absolutePath, optimezeFolder, null, parentLoader);
            ApkModuleInfo moduleInfo = new ApkModuleInfo(SdkContext.context, plugin_absolutePath, classLoader);
            //记录加载过的文件
            loadedFiles.add(plugin_name.toLowerCase());
                       
            // The root module's dispatcher is created as soon as its loader exists, before any of
            // its dependencies load.
            if (plugin_name.toLowerCase().startsWith(ROOT_PLUGIN_PREFIX)) {
                registerRootDispatcher(classLoader);
            }
            
            //加载依赖
            String[] depends = moduleInfo.getDepends();
            for (String dep : depends) {
                // 这里要去空格; an empty name (no depends given) names no module
                dep = dep.trim();
                if (dep.length() > 0 && !loadedFiles.contains(dep.toLowerCase())) {
                    boolean depSucc = loadModule(dstPath, dep, optimezeFolder, parentLoader);
                    // When a dependency fails, this module is not registered. The dependencies
                    // that loaded before it stay registered and recorded.
                    if (!depSucc) {
                        // 如果依赖的模块没有加载成功，就不加载这个模块
                        return loadSucc;
                    }
                }
                continue;
            }
            // Registration follows all dependency loads, so dependencies are registered before the
            // modules that need them.
            parentLoader.register(moduleInfo);
            loadSucc = true;
        }            		
        return loadSucc;
	}
    
    /**
     * 验证apk文件
     */
    private boolean isValidApk(String path) {
        boolean isValidApk = false;
        // A path counts as valid when it exists and the package manager can parse it as an
        // archive.
        if (new File(path).exists()) {
            PackageManager pm = SdkContext.context.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                isValidApk = true;
            }
        }
        return isValidApk;
    }
    
    /**
     * 通过插件的ClassLoader反射创建root插件的Dispatcher
     */
    private void registerRootDispatcher(ClassLoader classLoader) {
    	// The class is looked up through the root module's own loader and built with the
    	// application context; the new instance is not kept here.
    	String rootDispatcherClass = "cn.uc.gamesdk.sa.plugin.root.Dispatcher";
    	ClassLoader loader = classLoader;
        try {
            Class<?> clazz = loader.loadClass(rootDispatcherClass);
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            //需要Application Context
            constructor.newInstance(SdkContext.context.getApplicationContext());
        } catch (ClassNotFoundException e) {
            // Each reflection failure is only logged, so loading the root module still counts as a
            // success.
            Logger.error(LOG_TAG, "setGlobalContext", "INNER", "", e, 2);
        } catch (NoSuchMethodException e) {
            Logger.error(LOG_TAG, "setGlobalContext", "INNER", "", e, 2);
        } catch (IllegalArgumentException e) {
            Logger.error(LOG_TAG, "setGlobalContext", "INNER", "", e, 2);
        } catch (InstantiationException e) {
            Logger.error(LOG_TAG, "setGlobalContext", "INNER", "", e, 2);
        } catch (IllegalAccessException e) {
            Logger.error(LOG_TAG, "setGlobalContext", "INNER", "", e, 2);
        } catch (InvocationTargetException e) {
            Logger.error(LOG_TAG, "setGlobalContext", "INNER", "", e, 2);
        }
    }
    
    /**
     * 静默关闭
     */
    private static void closeQuietly(Closeable closeable) {
        // Accepts null, so callers can pass streams that were never opened. Close failures are
        // logged, not thrown.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Logger.error(LOG_TAG, "close", "io", "", e, 2);
        }
    }
}
