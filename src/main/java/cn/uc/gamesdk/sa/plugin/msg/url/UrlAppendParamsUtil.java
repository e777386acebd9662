/*
 * Appends query parameters to URLs according to rules loaded through the "sc_get" dispatcher. Each
 * rule maps a regular expression to parameter names and values. findAppendParams reloads all rules
 * on every call and takes the parameter map of a pattern that matches the whole URL.
 * appendParamsToUrl replaces empty values with defaults for gameId and userId, then adds each
 * parameter that is not already in the query string. The rules live in a shared static map that
 * every lookup clears and refills.
 */
package cn.uc.gamesdk.sa.plugin.msg.url;

import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.plugin.msg.dispatch.MsgCallHandler;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.common.JsonUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlAppendParamsUtil {

    private static final String logTag = "URLAppendParamsUtil";

    /**
     * This is a HashMap, so when several patterns match a URL, the one findAppendParams picks does
     * not follow load order.
     */
    private static Map<String, Map<String, String>> regexAppendParams = new HashMap<String, Map<String, String>>();

    public static void clearAppendParams() {
        if (!regexAppendParams.isEmpty()) {
            regexAppendParams.clear();
        }
    }

    public static void putAppendParams(String regularStr, Map<String, String> appendParams) {
        // An empty pattern or a null map is reported as an error, and the table is left unchanged.
        if (StringUtil.isNotEmpty(regularStr) && appendParams != null) {
            regexAppendParams.put(regularStr, appendParams);
        } else {
            MsgLog.reportError(logTag, "putURLAppendParams", "unknown",
                    "putURLAppendParams input data is null", null, 3);
        }
    }

    /**
     * 从 sc_get 重新加载 URL 追加参数配置
     */
    public static void loadAppendParamsFromServer() {
        // Clearing comes first, so a null result or a missing jsonResponse leaves no rules at all.
        clearAppendParams();
        IDispatcher dispatch = DispatcherFactory.getDispatcher(MsgCallHandler.class.getClassLoader(),
                "sc_get");
        Bundle bundle = new Bundle();
        bundle.putString("sc_get_param", "urlAppendParams");
        Bundle result = dispatch.invoke("sc_get", bundle, null, null);
        if (result != null) {
            String params = result.getString("jsonResponse");
            if (params != null) {
                JSONObject urlAppendParamsObject = JsonUtil.from(params);
                try {
                    Iterator<String> regularKey = urlAppendParamsObject.keys();
                    while (regularKey.hasNext()) {
                        String regularStr = regularKey.next();
                        if (StringUtil.isEmpty(regularStr)) {
                            MsgLog.reportError(logTag, "parseUrlAppendParams", "json",
                                    "putURLAppendParams key is null", null, 2);
                            // An empty key stops loading; rules already stored stay in the table.
                            return;
                        }
                        // A value that is not a JSON object throws JSONException, which also ends
                        // loading and keeps the earlier rules.
                        JSONObject regularObject = urlAppendParamsObject.getJSONObject(regularStr);
                        Map<String, String> appendParamsMap = parseAppendParams(regularObject);
                        if (appendParamsMap != null) {
                            putAppendParams(regularStr, appendParamsMap);
                        }
                    }

                } catch (JSONException e) {
                    MsgLog.reportError(logTag, "parseUrlAppendParams", "json",
                            "putURLAppendParams key is null", null, 2);
                }
            }
        }
    }

    /**
     * Returns null for an object with no keys or with any empty key, which drops the whole rule;
     * otherwise each value becomes its string form, so {"gameId":"","v":2} gives gameId="" and
     * v="2".
     */
    private static Map<String, String> parseAppendParams(JSONObject regularObject) {
        Map<String, String> appendParamsMap = null;
        Iterator<String> appendParamsKey = regularObject.keys();
        while (appendParamsKey.hasNext()) {
            String appendParam = appendParamsKey.next();
            if (StringUtil.isEmpty(appendParam)) {
                appendParamsMap = null;
                break;
            }
            if (appendParamsMap == null) {
                appendParamsMap = new HashMap<String, String>();
            }
            String appendParamValue;
            if (regularObject.opt(appendParam) instanceof Object) {
                appendParamValue = regularObject.opt(appendParam).toString();
            } else {
                appendParamValue = regularObject.optString(appendParam);
            }
            appendParamsMap.put(appendParam, appendParamValue);
        }
        return appendParamsMap;
    }

    public static Map<String, String> findAppendParams(String url) {
        // Every lookup makes a fresh dispatcher call, so rules never carry over from an earlier
        // call.
        loadAppendParamsFromServer();
        Map<String, String> appendParams = null;
        if (StringUtil.isNotEmpty(url)) {
            Iterator<String> i = regexAppendParams.keySet().iterator();
            while (i.hasNext()) {
                String regularStr = i.next();
                // matches() needs the whole URL to fit the pattern; an invalid pattern throws
                // PatternSyntaxException out of this method.
                Pattern pattern = Pattern.compile(regularStr);
                Matcher matcher = pattern.matcher(url);
                if (matcher.matches()) {
                    appendParams = regexAppendParams.get(regularStr);
                    break;
                }
            }
        }
        return appendParams;
    }

    public static String appendParamsToUrl(String url) {
        StringBuilder urlBuilder = new StringBuilder(url);
        Map<String, String> appendParamsMap = findAppendParams(url);

        if (appendParamsMap != null) {
            Map<String, String> appendParamsValueMap = fillDefaultValues(appendParamsMap);
            Set<String> appendParamsNameSet = appendParamsValueMap.keySet();
            for (String appendParam : appendParamsNameSet) {
                // The prefix is chosen from the URL as updated after each append, so the first
                // added parameter gets "?" when there is none and later ones get "&".
                int pos = url.lastIndexOf("?");
                String prefix;
                String suffix = "=";
                if (pos == -1) {
                    prefix = "?";
                } else {
                    prefix = "&";
                }
                String laterParam = "&" + appendParam + suffix;
                String firstParam = "?" + appendParam + suffix;
                if (!url.contains(laterParam) && !url.contains(firstParam)) {
                    StringBuilder appendInfo = new StringBuilder();
                    appendInfo.append(prefix);
                    appendInfo.append(appendParam);
                    appendInfo.append(suffix);
                    // Values are appended as they are, with no URL encoding.
                    appendInfo.append(appendParamsValueMap.get(appendParam));
                    urlBuilder.append(appendInfo.toString());
                    url = urlBuilder.toString();
                }
            }
        }
        MsgLog.debug(logTag, "appendParamsForUrl",
                "url" + urlBuilder);
        return urlBuilder.toString();
    }

    /**
     * Returns a new map with empty values replaced by defaults; it is null only when the input is
     * null.
     */
    private static Map<String, String> fillDefaultValues(Map<String, String> appendParamsMap) {
        Map<String, String> map = null;
        if (appendParamsMap != null) {
            Set<String> appendParamsNameSet = appendParamsMap.keySet();
            for (String appendParam : appendParamsNameSet) {
                String appendParamValue = appendParamsMap.get(appendParam);
                if (StringUtil.isEmpty(appendParamValue)) {
                    appendParamValue = getDefaultParamValue(appendParam);
                }
                if (map == null) {
                    map = new HashMap<String, String>();
                }
                map.put(appendParam, appendParamValue);
            }
        }
        return map;
    }

    private static String getDefaultParamValue(String appendParam) {
        String appendParamValue = "";
        if (!StringUtil.isEmpty(appendParam)) {
            if ("gameId".equals(appendParam)) {
                appendParamValue = "" + AccountInfo.gameConfig.gameId;
            } else if ("userId".equals(appendParam)) {
                // A null userId is appended as the text null by StringBuilder.
                appendParamValue = AccountInfo.userId;
            } else {
                // An unknown name yields an empty value and an error report, so the URL still gets
                // "name=".
                MsgLog.reportError(logTag, "getAppendParamValue", "json",
                        "server sent error info append is " + appendParam, null, 2);
            }
        }
        return appendParamValue;
    }
}
