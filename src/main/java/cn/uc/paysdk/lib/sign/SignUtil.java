/*
 * Builds the plain key=value string that signing and verification work on. The parameters are
 * first copied into a new map, so removing the excluded keys never changes the caller's map.
 */
package cn.uc.paysdk.lib.sign;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名内容的拼装
 */
public class SignUtil {
    public static final String ALGORITHM_RSA = "RSA";

    /**
     * 拼装待签名内容 k1=v1&k2=v2（值不编码）
     *
     * @param params
     *            参数表
     * @param exclude
     *            不参与签名的参数名，可为null
     * @param sorted
     *            是否按参数名排序，否则按参数表的顺序
     */
    public static String buildContent(Map<String, String> params, String[] exclude, boolean sorted) {
        // A TreeMap orders keys by natural String order, so {b=2, a=1} gives a=1&b=2. A null key
        // makes the TreeMap copy throw NullPointerException.
        Map<String, String> content = sorted ? new TreeMap<String, String>(params)
                : new LinkedHashMap<String, String>(params);
        if (exclude != null) {
            content.keySet().removeAll(Arrays.asList(exclude));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : content.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are written as they are, without URL encoding, and a null value appears as
            // the text null.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
