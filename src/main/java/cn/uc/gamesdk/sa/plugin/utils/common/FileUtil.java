/*
 * Null-safe file checks: a null path gives false instead of throwing. getSdcardFile wraps the path
 * as given, with no SD card prefix.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import java.io.File;

public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static File getSdcardFile(String path) {
        return new File(path);
    }
}
