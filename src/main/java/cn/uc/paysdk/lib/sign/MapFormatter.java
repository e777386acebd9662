/*
 * Formats a parameter map sorted by key, with no keys excluded, by delegating to
 * SignUtil.buildContent.
 */
package cn.uc.paysdk.lib.sign;

import java.util.Map;

/**
 * 把参数表按键名排序拼成 k1=v1&k2=v2 形式，用于应答的验签
 */
public class MapFormatter {

    public static String format(Map<String, String> map) {
        return SignUtil.buildContent(map, null, true);
    }
}
