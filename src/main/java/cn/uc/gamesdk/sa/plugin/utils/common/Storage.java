/*
 * Reports SD card state and whether more than a given number of MB are free, using StatFs on the
 * data folder or on the SD card path.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import android.os.Environment;
import android.os.StatFs;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

/**
 * Internal storage and the SD card.
 */
public class Storage {

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when more than mb MB are free in the app's data folder.
     */
    public static boolean internalEnough(int mb) {
        // The test is strictly greater, so exactly mb MB free gives false.
        return freeMb(AccountInfo.context.getFilesDir().getPath()) > mb;
    }

    public static boolean sdcardEnough(int mb) {
        return freeMb(getSDCardPath()) > mb;
    }

    private static long freeMb(String path) {
        StatFs fs = new StatFs(path);
        // Available blocks times block size, in bytes, floored to whole MB, e.g. 3,000,000 blocks
        // of 4096 bytes give 11718 MB.
        return fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / (1024 * 1024);
    }
}
