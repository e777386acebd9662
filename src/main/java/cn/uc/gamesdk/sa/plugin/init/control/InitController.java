/*
 * Runs SDK initialisation, letting only one run be active at a time. init first checks free
 * internal storage, and SD card storage when a card is mounted, and reports -100 through
 * InitCallbackListeners if space is short; otherwise it syncs the channel and the system config on
 * an AsynThreadPool thread. onInitFinished then clears the running flag, reports the result and,
 * on success, starts the heartbeat and issues follow-up dispatcher commands. The public helpers
 * loadSdkInfoFile, initGameId, initChannelIds and generateSessionId each fill AccountInfo fields
 * and are called on their own. All module work goes through DispatcherFactory by command name,
 * with Bundles carrying requests and results.
 */
package cn.uc.gamesdk.sa.plugin.init.control;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.plugin.init.log.Logger;
import cn.uc.gamesdk.sa.plugin.init.info.InitCallbackListeners;
import cn.uc.gamesdk.sa.plugin.init.info.PackParamUtil;
import cn.uc.gamesdk.sa.plugin.init.view.splash.SplashActivity;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.common.AsynThreadPool;
import cn.uc.gamesdk.sa.plugin.utils.common.PhoneInfoUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.Storage;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;
import cn.uc.gamesdk.sa.plugin.utils.net.SdkResponse;
import cn.uc.gamesdk.sa.plugin.utils.settings.SdkPreference;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化控制器
 */
public class InitController {
	
	private final static String TAG = "InitCtrl";
	/**
	 * Set in init and in onInitFinished, both in milliseconds; their difference is the logged
	 * duration and drives the splash delay.
	 */
	private static long initStartTime;//初始化开始时间
	private static long initFinishTime;//初始化完成时间
	private static final Object initLock = new Object();
	/**
	 * Guarded by initLock. It is true from an accepted init until a storage failure or
	 * onInitFinished clears it.
	 */
	private static boolean initing = false;
	/**
	 * 初始化
	 */
	public static void init(){

		synchronized(initLock){
			
			// A call made while a run is active returns at once and gets no callback of its own.
			if(initing){
				return;
			}
			
			initing = true;
		}
		
		//如果内存不足，回调初始化失败
		if(!Storage.internalEnough(2)){
			// The flag is cleared before each failure callback, so a later init call can retry.
			synchronized(initLock){
				initing = false;
			}
			InitCallbackListeners.callbackInitResult(-100,"手机内存不足，初始化失败");
			return ;
		}else if(Storage.isSDCardMounted() && !Storage.sdcardEnough(1)){//SD卡存在，并且内存不足，回调初始化失败
			synchronized(initLock){
				initing = false;
			}
			InitCallbackListeners.callbackInitResult(-100,"SD卡内存不足，初始化失败");
			return ;
		}
		
		initStartTime = System.currentTimeMillis();
		
		AsynThreadPool.getInstance().runThread(new Runnable(){
				
			@Override
			public void run(){
				Logger.debug(TAG, "init","syncChannelId");
				syncChannelId();
				//同步系统配置
				Logger.debug(TAG, "init","syncSystemConfig");
				syncSystemConfig();
				
				//标识初始化成功
				Logger.debug(TAG, "init","set init succeed flag to [true]");
				// Neither sync step returns a status, so this flag is set whenever both calls
				// return normally, even if the channel request failed.
				AccountInfo.initSucceeded = true;
				
				onInitFinished();
				
			}
		});
		 
	}
	
	private static void displayMsgFromDb(){
		DispatcherFactory.getDispatcher(InitController.class.getClassLoader(), "msg_display_from_db").invoke("msg_display_from_db", null, null,null);
	}
	
	/**
	 * Message requests are skipped when disableMsgPush is true or when sc_get returns no Bundle.
	 */
	private static void requestMsgIfEnabled(){
		ClassLoader cl = InitController.class.getClassLoader();
		IDispatcher scGetDispatcher = DispatcherFactory.getDispatcher(cl, "sc_get");
		Bundle responseResult = null,getBundle = new Bundle();
		getBundle.putString("sc_get_param", "disableMsgPush");
		//获取“禁用消息推送”的配置
		responseResult = scGetDispatcher.invoke("sc_get", getBundle, null,null);
		if(responseResult!=null){
			boolean disableMsgPush = responseResult.getBoolean("booleanResponse");
			// With no braces, only the msg_request call depends on this test.
			if(!disableMsgPush)
				DispatcherFactory.getDispatcher(cl, "msg_request").invoke("msg_request", null, null,null);
		}
	}
	
	private static void updateResApk() {
		DispatcherFactory.getDispatcher(InitController.class.getClassLoader(), "msg_update_res_apk").invoke("msg_update_res_apk", null, null,null);
	}
	
	private static void updateTemplateJson() {
		DispatcherFactory.getDispatcher(InitController.class.getClassLoader(), "msg_update_template_json").invoke("msg_update_template_json", null, null,null);
	}
	
	/**
	 * Returns the text after the first '='; for example "a=b=c" gives "b=c", while a string
	 * without '=' or ending in '=' gives "".
	 */
	private static String parseConfigValue(String item){
		int pos = item.indexOf("=");
		if (pos < 0){
			return "";
		}else{
			return item.substring(pos + 1, item.length());
		}
}

	private static String parseConfigLine(String line) {
		return parseConfigValue(line);
	}
	
	/**
	 * AccountInfo.context must be set first, because getAssets is called outside the try.
	 */
	public static void loadSdkInfoFile() {
		String str = null;
		Context context = AccountInfo.context;
		AssetManager assetManager = context.getAssets();
		BufferedReader br = null;
		try {
			InputStream infoFileInputStream = assetManager.open("ucgamesdk/config/sgsdk_info.txt");
			br = new BufferedReader(new InputStreamReader(infoFileInputStream));
			// Only the first line of the asset is used. If the file is missing or cannot be read,
			// the error is logged and gameSdkVersion keeps its previous value.
			str = br.readLine();
			if (str!=null){
				AccountInfo.gameSdkVersion = parseConfigLine(str);
			}
		}catch (Exception e) {
			Logger.reportError(TAG, "init", "io", "", e, 2);
		}finally {
			StreamUtil.close(br);
		}
	}
	
	/**
	 * 初始化游戏id
	 */
	public static void initGameId(){
		int gameId = PackParamUtil.getPackGameId();
		AccountInfo.gameConfig.gameId = gameId;
		Logger.debug(TAG,"initGameId","init gameId:"+gameId);
	}
	
	/**
	 * 初始化渠道信息
	 */
	public static void initChannelIds(){
		// packChannelId always takes the package value, while channelId and firstLoginChannelId
		// prefer a stored preference and fall back to the package value.
		String channelId = PackParamUtil.getPackChannelId();
		// 发行渠道默认为安装包渠道
		AccountInfo.gameConfig.packChannelId = channelId;
		
		if (!StringUtil.isEmpty(SdkPreference.getChannelId())) {
			AccountInfo.gameConfig.channelId = SdkPreference.getChannelId();
			Logger.debug(TAG,"initChannelId","首选项中获取channelId :" + SdkPreference.getChannelId());
		} else {
			AccountInfo.gameConfig.channelId = channelId;
			Logger.debug(TAG,"initChannelId","首选项中获取channelId为空，取值安装包渠道");
		}
		
		if (!StringUtil.isEmpty(SdkPreference.getFirstLoginChannelId())) {
			AccountInfo.gameConfig.firstLoginChannelId = SdkPreference.getFirstLoginChannelId();
			Logger.debug(TAG,"initChannelId","首选项中获取firstLoginChannelId :" + SdkPreference.getFirstLoginChannelId());
		} else {
			AccountInfo.gameConfig.firstLoginChannelId = channelId;
			Logger.debug(TAG,"initChannelId","首选项中获取firstLoginChannelId为空，取值安装包渠道");
		}
	}
	
	/**
	 * A JSONException is only logged, so the request is still sent with whatever fields were added
	 * before the failure.
	 */
	private static void syncChannelId(){
		Logger.info(TAG,"syncChannelId","请求网络获取渠道信息");
		JSONObject reqData = new JSONObject();
		String service = "base.channel.check";
		try {
			reqData.put("userId", AccountInfo.userId);
			reqData.put("installId", PhoneInfoUtil.getInstallId(AccountInfo.context));
			JSONObject reqDataDevice = new JSONObject();
			reqDataDevice.put("deviceId", PhoneInfoUtil.getIMEI(AccountInfo.context));
			reqDataDevice.put("mac", PhoneInfoUtil.getMAC(AccountInfo.context));
			reqDataDevice.put("osId", PhoneInfoUtil.getAndroidId(AccountInfo.context));
			reqData.put("device", reqDataDevice);
		} catch (JSONException e) {
			Logger.warn(TAG,"syncChannelId","请求参数组织失败");
		}
		String responseJson = null;
		SdkResponse resp = null;
		Bundle requestData = new Bundle(), responseResult = null;
		requestData.putString("service", service);
		requestData.putString("jsonData", reqData.toString());
		responseResult = DispatcherFactory.getDispatcher(InitController.class.getClassLoader(), "http_request").invoke("http_request", requestData,  null, null);
		if(responseResult!=null){
			responseJson = responseResult.getString("jsonResponse");
			resp = new SdkResponse(service,responseJson);
			if(resp!=null &&resp.isSuccess()){
				JSONObject data = resp.getData();
				if (data != null){
					
					// Each nonempty channel field is saved to preferences and to gameConfig on its
					// own, so a later initChannelIds picks up the server value; empty fields leave
					// the current values untouched.
					String channelId = data.optString("channelId");
					if (!StringUtil.isEmpty(channelId)){
						SdkPreference.setChannelId(channelId);
						AccountInfo.gameConfig.channelId = channelId;
						Logger.debug(TAG,"syncChannelId","保存发行渠道: " + channelId);
					}
					
					String flChannelId = data.optString("flChannelId");
					if (!StringUtil.isEmpty(flChannelId)){
						SdkPreference.setFirstLoginChannelId(flChannelId);
						AccountInfo.gameConfig.firstLoginChannelId = flChannelId;
						Logger.debug(TAG,"syncChannelId","保存首登渠道: " + flChannelId);
					}
					
				} else {
					Logger.debug(TAG,"syncChannelId","请求网络获取渠道信息响应中data为空");
					return;
				}
			}else{
				Logger.debug(TAG,"syncChannelId","请求网络获取渠道信息响应失败");
				return;
			}
		}else{
			Logger.debug(TAG,"syncChannelId","调用网络模块返回Bundle为空");
			return;
		}
	}
	
	/**
	 * Each call replaces the id, and heartbeat ticks read AccountInfo.sessionId anew, so later
	 * beats carry the new session.
	 */
	public static void generateSessionId(){
		AccountInfo.sessionId = UUID.randomUUID().toString();
	}
	
	
	/**
	 * 同步系统配置信息
	 */
	private static void syncSystemConfig() {
		DispatcherFactory.getDispatcher(InitController.class.getClassLoader(), "sc_sync").invoke("sc_sync", null, null,null);
	}
	
	//初始化时模块版本检测
	private static void checkModulesUpdate(){
		DispatcherFactory.getDispatcher(InitController.class.getClassLoader(), "modules_check_udpate").invoke("modules_check_udpate", null, null,null);
	}
	
	/**
	 * Runs on the pool thread; the class-level lock keeps two finishing runs from interleaving
	 * their callbacks and heartbeat starts.
	 */
	private static synchronized void onInitFinished(){
		
		initFinishTime = System.currentTimeMillis();
			
		synchronized (initLock) {
			// Clearing the flag before the callbacks and follow-up commands lets a new init begin
			// while this run is still dispatching them.
			initing = false;
		}
		
		long useTime = (initFinishTime - initStartTime);
		Logger.debug(TAG, "initFinishCallback","初始化耗时:" + useTime);
		
		if(AccountInfo.initSucceeded){
			InitCallbackListeners.callbackInitResult(0,"初始化成功");
			//开启定时上报的心跳
			Logger.debug(TAG, "init","startHeartBeat");
			HeartbeatScheduler.start();
			updateResApk();
			updateTemplateJson();
			checkModulesUpdate();
			// The wait comes after the success callback and update commands but before message
			// display; with MIN_SPLASH_MILLIS at 2000 and useTime at 800, the thread sleeps 1200
			// ms. An interrupt only prints the trace, and display continues.
			if (useTime < SplashActivity.MIN_SPLASH_MILLIS){
				try {
					Thread.sleep(SplashActivity.MIN_SPLASH_MILLIS-useTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			displayMsgFromDb();
			
			requestMsgIfEnabled();
			
		}else{
			InitCallbackListeners.callbackInitResult(-100,"初始化失败");
		}
		
		Logger.debug(TAG, "initFinishCallback", "初始化结束");
	}
	
}
