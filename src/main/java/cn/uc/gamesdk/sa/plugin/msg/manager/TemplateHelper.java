package cn.uc.gamesdk.sa.plugin.msg.manager;

import android.view.View;

import cn.uc.gamesdk.sa.plugin.msg.adjust.ViewAdjust;
import cn.uc.gamesdk.sa.plugin.msg.apkupdate.ApkInfo;
import cn.uc.gamesdk.sa.plugin.msg.apkupdate.ResApkLoader;
import cn.uc.gamesdk.sa.plugin.msg.apkupdate.ResApkUpdateMgr;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads template views from the resource APK on the handler thread and binds message content to
 * them.
 */
public class TemplateHelper {
	private static final String TAG = "TemplateHelper";
	
    private static View cachedView = null;
	
	/**
	 * 加载模板（包含资源模块升级）
	 */
	public static View loadTemplateView(String template, String content){
    	// Returns null for a null template or content. Also returns null when the layout is still
    	// missing after a blocking resource update.
    	View templateView = null;
		
    	if (template != null && content != null) {
    		templateView = loadLayout(template);
    			
            if (null == templateView) {
            	//更新资源apk
            	ApkInfo resInfo = new ApkInfo(template);
            	// The layout is reloaded only when the update reports success.
            	boolean isSuccess = ResApkUpdateMgr.getInstance().updateIfNeeded(resInfo);
            	if(isSuccess){
            		templateView = loadLayout(template);
            	}
            }
        }
    	
    	return templateView;
	}
	
	/**
	 * 预加载模板（缺少资源时只触发资源模块更新，不重新加载）
	 */
	public static View preloadTemplate(String template, String content) {
    	// Never waits for an update: a missing layout starts an async update and null is returned,
    	// so a later call can pick up the layout.
    	View templateView = null;
		
    	if (template != null && content != null) {
    		templateView = loadLayout(template);
    			
            if (null == templateView) {
            	//更新资源apk
            	ApkInfo resInfo = new ApkInfo(template);
            	ResApkUpdateMgr.getInstance().updateAsync(resInfo);
            }
        }
    	
    	return templateView;	
	}
	
	
	/**
	 * Posts the lookup to AccountInfo.mainHandler and blocks the caller until it has run. Calling this
	 * on the handler's own thread would wait forever, because the posted task cannot start while
	 * that thread is blocked. Callers take turns, so each reads the view of its own lookup.
	 */
	private static synchronized View loadLayout(final String layout) {
		final CountDownLatch countDownLatch = new CountDownLatch(1); 
		AccountInfo.mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// cachedView is a shared static, read before the next caller's turn. It is
					// reset before each lookup, so a missing resource gives null rather than an
					// earlier view.
					cachedView = null;
					if (null != layout) {
						Object obj =  ResApkLoader.getInstance().getResource(layout);
						if (obj instanceof View) {
							cachedView = (View)obj; 
						}
					}
					
					countDownLatch.countDown();					
				}
			});
			
		try {
			countDownLatch.await();
		} catch (InterruptedException e) {
			// On interruption, cachedView is returned as it stands at that moment.
			MsgLog.reportError(TAG, "loadLayout", "INNER", "", e, 2); 
		}

		return cachedView;
	
	}
    
    /**
     * config must be a JSON array of objects whose "id" names an Integer resource in the resource
     * APK. Entries that are not objects, or that have no "id", are skipped. Returns the same view
     * when every entry binds, and null otherwise.
     */
    public static View configTemplate(String config, View templateView){    	
    	MsgLog.debug(TAG, "configTemplate", "content:" + config);
    	JSONArray jsonArr;
		try {			
			jsonArr = new JSONArray(config);
		} catch (JSONException e) {
			MsgLog.warn(TAG, "configTemplate", "msgInfo的content格式有误");
			templateView =  null;
			return null;
		}
		
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject currJson = jsonArr.optJSONObject(i);
			if (null != currJson) {
				String idStr = currJson.optString("id", null);
				if (null != idStr) {
					Object obj = ResApkLoader.getInstance().getResource(idStr);
					if (null != obj && obj instanceof Integer) {
						int id = (Integer) obj;
						// templateView must be non-null here.
						View v = templateView.findViewById(id);
						if (!configView(currJson, v)) {
							templateView =  null;
							return null;							
						}				
					} else {
						MsgLog.warn(TAG, "configTemplate", "id 有问题："+idStr);
						templateView =  null;
						return null;
					}
				}
			}
		}
		return templateView;    	
    }
    
    /**
     * Returns false when either argument is null or when ViewAdjust.create gives null.
     */
    private static boolean configView(JSONObject cfgObj, View v) {
    	if (null != v && null != cfgObj) {
			ViewAdjust viewAdj = ViewAdjust.create(v);
			if (null != viewAdj) {
				return viewAdj.bindConfig(cfgObj);
			}
			
		} else {
			MsgLog.warn(TAG, "configView", "view:" + v + " config:" + cfgObj);
		}
    	
    	return false;
    }
}
