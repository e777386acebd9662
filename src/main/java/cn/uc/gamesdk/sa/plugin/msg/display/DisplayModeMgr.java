/*
 * Keeps display templates keyed by name. They are loaded from a local config file at first use and
 * refreshed from the server with an etag request. getDisplayMode chooses the lookup path: a
 * missing template for an immediate message triggers a blocking update followed by a second
 * lookup, while for a delayed message it starts a background update and returns null. A successful
 * update replaces the in-memory templates and rewrites the local file, and its data supplies the
 * etag for the next request. Public entry points and syncUpdate synchronize on the single
 * instance, so an update and a lookup never overlap.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

import android.os.Bundle;

import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.manager.IssuedConfigController;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;
import cn.uc.gamesdk.sa.plugin.utils.net.SdkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayModeMgr
{
    private static final String TAG = "DisplayModeMgr";

    private static final String CONFIG_FILE = "display_mode.config";

    /**
     * 单例对象。
     */
    private static DisplayModeMgr instance = null;

    public static synchronized DisplayModeMgr getInstance()
    {
	if (instance == null)
	{
	    instance = new DisplayModeMgr();
	}
	return instance;
    }

    /**
     * 消息模板存储结构。
     */
    private HashMap<String, DisplayMode> templates = new HashMap<String, DisplayMode>();

    /**
     * 模板JSON字符串内容。
     */
    private JSONObject templateJson = null;

    private DisplayModeMgr()
    {
	// Reads only the local file. The network is not contacted until a lookup misses.
	loadConfig(null);
    }

    /**
     * 初始化模板数据。
     * 
     * @param newJsonObject
     */
    private void loadConfig(JSONObject newJsonObject)
    {
	// null means read the local file. With no file the method returns and the templates stay
	// empty.
	if (newJsonObject == null)
	{
	    String json = IssuedConfigController.getInstance().readFile(CONFIG_FILE);
	    if (json == null)
	    {
		MsgLog.warn(TAG, "initDmMap", "找不到指定配置");
		return;
	    }

	    try
	    {
		// A parse failure leaves templateJson as it was, which is null on first load.
		templateJson = new JSONObject(json);
	    }
	    catch (JSONException e)
	    {
		MsgLog.reportError(TAG, "initDmMap", "json", "", e, 2);
	    }
	}
	else
	{
	    templateJson = newJsonObject;
	}

	if (templateJson != null)
	{
	    JSONArray templData = templateJson.optJSONArray("templ_data");
	    if (templData != null)
	    {
		// Templates are cleared only when templ_data is present, so JSON without it keeps the old
		// set.
		templates.clear();
		for (int i = 0; i < templData.length(); i++)
		{
		    JSONObject obj = templData.optJSONObject(i);
		    if (obj != null)
		    {
			String name = obj.optString("templ_name", null);
			if (name != null)
			{
			    DisplayMode dm = new DisplayMode(obj);
			    // Entries without templ_name are skipped, and a later entry with the same name
			    // replaces an earlier one.
			    templates.put(name, dm);
			}
		    }
		}
	    }
	}
    }

    /**
     * 根据展示模板（即时消息）
     * 
     * @param displayMode
     * @return
     */
    private DisplayMode getImMsgDisplayMode(String displayMode)
    {
	// The update runs on the caller's thread and blocks until the HTTP call returns.
	MsgLog.debug(TAG, "getIMMsgDisplayMode", "displayMode:" + displayMode);
	// 如果找到对应模板，直接返回。
	DisplayMode dm = templates.get(displayMode);
	if (dm == null)
	{
	    // 找不到模板，发起同步更新。
	    MsgLog.debug(TAG, "getIMMsgDisplayMode", "未找到模板,发起同步更新" + displayMode);
	    syncUpdate();
	    // 重新根据结果查找一遍。
	    dm = templates.get(displayMode);
	}

	if (dm == null)
	{
	    MsgLog.warn(TAG, "getIMMsgDisplayMode", "不存在此模板 displayMode:" + displayMode);
	}
	return dm;
    }

    /**
     * 根据展示模板(延迟消息)
     * 
     * @param displayMode
     * @return 模板对象
     */
    private DisplayMode getDelayMsgDisplayMode(String displayMode)
    {
	// Returns null on a miss. Once the background update finishes, a later call can find the
	// template.
	MsgLog.debug(TAG, "getDelayMsgDisplayMode", "displayMode:" + displayMode);
	/*
	 * 模板不存在，即使更新完模板后也不再从模板管理里读取了。
	 */
	DisplayMode dm = templates.get(displayMode);
	if (dm == null)
	{
	    // 找不到模板，发起异步更新。
	    MsgLog.debug(TAG, "getDelayMsgDisplayMode", "未找到模板,发起异步更新" + displayMode);
	    updateAsync();
	}
	return dm;
    }

    /**
     * 检查更新。
     */
    public synchronized void updateAsync()
    {
	MsgLog.debug(TAG, "asyncUpdate", "");
	// updateAsync holds this monitor, so the new thread's syncUpdate waits until the caller
	// releases it.
	Thread thread = new Thread() {
	    @Override
	    public void run()
	    {
		syncUpdate();
	    }
	};
	thread.start();
    }

    /**
     * 更新模板。
     */
    private synchronized boolean syncUpdate()
    {
	MsgLog.debug(TAG, "syncUpdate", "");
	/*
	 * 先看本地模板Etag是什么，如果没有则为空。
	 */
	JSONObject data = new JSONObject();

	// The etag is empty when no template JSON is loaded or the key is absent. An empty etag asks
	// the server for the full set.
	String etag = "";
	if (templateJson == null)
	{
	    etag = "";
	}
	else
	{
	    etag = templateJson.optString("etag");
	}

	try
	{
	    data.put("etag", etag + "");
	}
	catch (JSONException e)
	{
	    MsgLog.warn(TAG, "syncUpdate", "请求参数组织失败");
	}

	String service = "res.msgtempl.get";
	Bundle param = new Bundle();
	param.putString("service", service);
	param.putString("jsonData", data.toString());
	// Sends the request through the dispatcher registered as "http_request" and reads the reply
	// body from the jsonResponse key of the result.
	String responseJson = DispatcherFactory.getDispatcher(getClass().getClassLoader(), "http_request").invoke(
	        "http_request", param, null, null).getString("jsonResponse");
	SdkResponse response = new SdkResponse(service, responseJson);

	/*
	 * 根据返回结果进行相应处理。
	 * 1、如果是错误内容，直接返回。 2、如果data是空，说明Etag是最新的，不用处理。
	 * 3、data有内容，说明Etag是旧的，需要更新到文件中。
	 */
	boolean success = false;
	if (response != null && response.isSuccess())
	{
	    // 返回成功。
	    JSONObject responseData = response.getData();

	    // Empty data means the local etag is current, and that counts as success.
	    if (responseData != null && responseData.length() != 0)
	    {
		// templateJson becomes the response data, so the next request sends that data's etag.
		loadConfig(responseData);
		success = IssuedConfigController.getInstance().saveFile(CONFIG_FILE,
		        responseData.toString());
		MsgLog.debug(TAG, "syncUpdate", "模板数据写入文件" + (success ? "成功" : "失败"));
	    }
	    else
	    {
		MsgLog.debug(TAG, "syncUpdate", "模板数据已经是最新版本");
		success = true;
	    }
	}
	else
	{
	    MsgLog.warn(TAG, "syncUpdate", "更新模板失败");
	}
	return success;
    }

    /**
     * 获取本地如果存在的template名称列表。
     * 
     * @param type 显示类型。
     * @return 非空的模板名称列表。
     */
    public synchronized List<String> getTemplateNames(String type)
    {
	// Always returns a new list, which is empty when no template has the given type. Templates
	// with an empty name are left out.
	List<String> templateNameList = new ArrayList<String>();
	synchronized (templates)
	{
	    Set<String> keys = templates.keySet();
	    for (Iterator<String> it = keys.iterator(); it.hasNext();)
	    {
		String key = it.next();
		DisplayMode dm = templates.get(key);
		String displayType = dm.displayType;
		if (StringUtil.isNotEmpty(displayType) && displayType.equals(type))
		{
		    String templateName = dm.name;
		    if (StringUtil.isNotEmpty(templateName))
			templateNameList.add(templateName);
		}
	    }
	    return templateNameList;
	}
    }

    /**
     * instance is this same object, since the constructor is private and only getInstance creates
     * it.
     */
    public synchronized DisplayMode getDisplayMode(boolean isImMsg, String displayMode)
    {
	DisplayMode displayModeObj;
	if (isImMsg)
	{
	    // 立即显示，无该模板配置需要立即返回且同步更新模板。
	    displayModeObj = instance.getImMsgDisplayMode(displayMode);
	}
	else
	{
	    // 延迟显示，无该模板配置不需要返回且异步更新模板。
	    displayModeObj = instance.getDelayMsgDisplayMode(displayMode);
	}
	return displayModeObj;
    }

}
