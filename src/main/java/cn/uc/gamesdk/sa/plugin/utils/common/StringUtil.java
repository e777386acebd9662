/*
 * Null-safe string tests, and the current time formatted by a pattern.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String getCurrentDateTimeString(String pattern) {
        // Locale.US keeps digits and month names the same on every device; a new formatter per
        // call avoids sharing SimpleDateFormat between threads.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
