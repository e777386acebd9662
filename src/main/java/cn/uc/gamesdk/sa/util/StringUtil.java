/*
 * Tells whether a string is non-null and has at least one character.
 */
package cn.uc.gamesdk.sa.util;

/**
 * String checks for the shell, which runs before the utils plugin is loaded.
 */
public class StringUtil {
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
