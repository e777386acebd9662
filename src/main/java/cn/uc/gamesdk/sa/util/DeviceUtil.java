/*
 * Static file helpers. exists and createDir check or make a path, while deleteDir and clearDir
 * call each other to empty a folder tree from the bottom up. hasEnoughMemory reads the system's
 * available memory through SdkContext.context, which must be set before it is called.
 */
package cn.uc.gamesdk.sa.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;

/**
 * Files, folders and free memory for the shell.
 */
public class DeviceUtil {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // An existing folder returns true without calling mkdirs; a path that is an existing plain
        // file returns false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteDir(String path) {
        clearDir(path);
        // Runs after clearDir because File.delete removes a folder only when it is empty.
        new File(path).delete();
    }

    /**
     * Deletes everything in the folder and keeps the folder.
     */
    public static void clearDir(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null for a missing path or a plain file, so those are left untouched.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * True when more than the given MB of memory is available.
     */
    public static boolean hasEnoughMemory(int mb) {
        ActivityManager am = (ActivityManager) SdkContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // The long factors prevent int overflow: 2048 MB is 2147483648 bytes, one more than int's
        // maximum.
        return info.availMem > mb * 1024L * 1024L;
    }
}
