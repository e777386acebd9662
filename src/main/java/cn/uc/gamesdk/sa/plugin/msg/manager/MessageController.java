/*
 * Static entry points for the message flow. fetchMessages asks the server for the current user's
 * message list through the "http_request" dispatcher and turns the reply into a queue of MsgInfo.
 * loadMessagesFromDb and saveMessages read and write that queue through MsgInfoDaoProvider, and
 * updateMessages passes each message to DisplayMessage. updateResourceApk and updateTemplates only
 * hand off to their managers' updateAllAsync and updateAsync calls. No state is kept between
 * calls.
 */
package cn.uc.gamesdk.sa.plugin.msg.manager;

import android.os.Bundle;

import cn.uc.gamesdk.sa.plugin.msg.apkupdate.ResApkUpdateMgr;
import cn.uc.gamesdk.sa.plugin.msg.display.DisplayMessage;
import cn.uc.gamesdk.sa.plugin.msg.display.DisplayModeMgr;
import cn.uc.gamesdk.sa.plugin.msg.dispatch.MsgCallHandler;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.request.ServiceNames;
import cn.uc.gamesdk.sa.plugin.msg.storage.MsgInfoDaoProvider;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.net.SdkResponse;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageController {
    private final static String TAG = "MessageCtrl";

    /**
     * Returns null when the response is not successful or carries no messages. If putting userId
     * fails, the request is still sent without that field.
     */
    public static Queue<MsgInfo> fetchMessages() {
        MsgLog.debug(TAG, "requestMessageData", "请求网络获取消息");

        JSONObject reqData = new JSONObject();
        try {
            reqData.put("userId", AccountInfo.userId);
        } catch (JSONException e) {
            MsgLog.warn(TAG, "requestMessageData", "请求参数组织失败");
        }
        
        Bundle request = new Bundle();
        String service = ServiceNames.MSG_LIST_GET;
        request.putString("service", service);
        request.putString("jsonData", reqData.toString());
        // The dispatcher is found by name using this package's class loader, and the reply text is
        // the "jsonResponse" string of the Bundle that invoke returns.
        String responseJson = DispatcherFactory.getDispatcher(MsgCallHandler.class.getClassLoader(), "http_request").
        		invoke("http_request", request, null, null).getString("jsonResponse");
        SdkResponse response = new SdkResponse(service, responseJson);
        
    	JSONObject json = null;
    	Queue<MsgInfo> msgInfoList = null;
    	if (null != response && response.isSuccess()) {
    		json = response.getData();
    		msgInfoList = parseMessages(json);
		}
    	
    	return msgInfoList;
    }
    
    /**
     * Builds one MsgInfo per array element, in array order. A null json, a missing or empty "msgs"
     * array, or any element without a "msgId" string makes the whole result null, because the
     * exception discards the partly built queue.
     */
    private static Queue<MsgInfo> parseMessages(JSONObject json) {
        try {
			JSONArray msgsArr = json.optJSONArray("msgs");
			if (null != msgsArr && msgsArr.length() > 0) {
				Queue<MsgInfo> miQueue = new LinkedList<MsgInfo>();
				
				for (int i = 0; i < msgsArr.length(); i++) {
					JSONObject msgjsonObj = msgsArr.getJSONObject(i);
					MsgInfo msgInfo = new MsgInfo();
					msgInfo.setMsgId(msgjsonObj.getString("msgId"));
					// Fields the server does not send are set locally: ucid and noLongerDisplay to
					// 0, and pullTime to the current time in milliseconds. Missing optional fields
					// default to "" for strings and 0 for numbers.
					msgInfo.setUcid(0);
					msgInfo.setContent(msgjsonObj.optString("content"));
					msgInfo.setStartTime(msgjsonObj.optLong("startTime"));
					msgInfo.setEndTime(msgjsonObj.optLong("endTime"));
					msgInfo.setDisplayTime(msgjsonObj.optInt("displayTime"));
					msgInfo.setHasRead(msgjsonObj.optInt("hasRead"));
					msgInfo.setHasShow(msgjsonObj.optInt("hasShow"));  
					msgInfo.setTemplate(msgjsonObj.optString("template"));
					msgInfo.setDisplayScene(msgjsonObj.optInt("displayScene"));
					msgInfo.setBusiness(msgjsonObj.optString("business"));
					msgInfo.setPullTime(System.currentTimeMillis());
					msgInfo.setNoLongerDisplay(0);					
					miQueue.add(msgInfo);
				}	
				
				return miQueue;					
			}
							
		} catch (Exception e) {
			// 数据缺失或格式有误时返回 null
		} 
		
		return null;    	
    }
    
    public static Queue<MsgInfo> loadMessagesFromDb() {

        MsgLog.debug(TAG, "readMsgInfoFromDB", "查询DB中未显示消息");
        return MsgInfoDaoProvider.getInstance().getMsgInfos();
    }
   
    public static void saveMessages(Queue<MsgInfo> messages) {
    	MsgInfoDaoProvider.getInstance().insertAll(messages);
    }
    
    //逐条提交显示
	public static void updateMessages(Queue<MsgInfo> messages) {
		// messages must be non-null; each item is passed to display in queue order, and the queue
		// itself is not drained.
		for (MsgInfo msgInfo : messages) {
			DisplayMessage.getInstance().display(msgInfo);
		}
	}
	
	public static void updateResourceApk() {
		MsgLog.debug(TAG, "updateResApk", "检查并更新资源APK");

		ResApkUpdateMgr.getInstance().updateAllAsync();
	}

	public static void updateTemplates() {
		MsgLog.debug(TAG, "updateTemplateJson", "检查并更新模板数据");
		DisplayModeMgr.getInstance().updateAsync();
		
	}
}
