/*
 * decrypt returns its argument unchanged, so null in gives null out.
 */
package cn.uc.paysdk.utils;

public class SecurityUtil {

    /**
     * entry.xml is shipped as plain XML, so its text is handed on as it is.
     */
    public static String decrypt(String content) {
        return content;
    }
}
