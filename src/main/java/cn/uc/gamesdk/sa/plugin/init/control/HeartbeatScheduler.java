/*
 * Sends a periodic heartbeat stat record through the "peg_heartbeat" dispatcher, but only while
 * the app runs in the foreground and the screen is unlocked. start reads two settings through the
 * "sc_get" dispatcher: whether heartbeats are disabled, and the period in seconds, where a
 * positive value replaces the stored interval. The interval and the single Timer are static state
 * shared by start, stop and the timer task. start calls stop first, so each start cancels the
 * timer left by the previous one.
 */
package cn.uc.gamesdk.sa.plugin.init.control;

import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.plugin.init.log.Logger;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.common.LogFormatter;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.UCApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳调度器 
 */
public class HeartbeatScheduler {

	private static final String TAG = HeartbeatScheduler.class.getSimpleName();
	public static final int DEFAULT_INTERVAL = 60;
	/**
	 * Period in seconds. It persists across starts, so a configured aliveTime of zero or less
	 * keeps the last value, which is 60 at first.
	 */
	private static int interval = DEFAULT_INTERVAL;
	private static Timer timer = null;
	
	public static void setInterval(int newInterval){
		interval = newInterval;
	}
	
	/**
	 * 启动心跳 
	 */
	public static synchronized void start(){
		// Cancelling before the configuration is read means that when disableAlive is true, no
		// earlier timer is left running.
		stop();
		IDispatcher scGetDispatcher = DispatcherFactory.getDispatcher(HeartbeatScheduler.class.getClassLoader(), "sc_get");
		Bundle bundle = new Bundle();
		bundle.putString("sc_get_param", "disableAlive");
		//获取“是否禁用心跳”的配置
		Bundle responseResult = scGetDispatcher.invoke("sc_get", bundle, null,null);
		boolean disableAlive = responseResult.getBoolean("booleanResponse");
		if(!disableAlive){
			bundle = new Bundle();
			bundle.putString("sc_get_param", "aliveTime");
			responseResult = scGetDispatcher.invoke("sc_get", bundle, null,null);
			// Only a positive aliveTime replaces the interval; 0 or a negative value falls back to
			// whatever interval already holds.
			if(responseResult.getInt("intResponse")>0){
				setInterval(responseResult.getInt("intResponse"));
			}
			// interval can still be zero or negative through setInterval, and Timer.schedule
			// rejects a period that is not positive, so that case is logged instead of scheduled.
			if(interval>0){
				Logger.debug(TAG, "heartbeatTask", "触发心跳机制");
				timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run(){
						try{
							// A skipped tick does not stop the timer, so heartbeats resume on the
							// next tick after the app returns to the foreground or the screen is
							// unlocked.
							if(!UCApplication.isForegroundRunning() || UCApplication.isScreenLocked()){
								return;
							}
							String logTime = StringUtil.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss");
							String csid = AccountInfo.sessionId;
							// interval and sessionId are read on each tick, so a later setInterval
							// changes the reported value but not the period already passed to
							// schedule.
							String content = LogFormatter.formatHeartbeat("sg_hb", logTime, csid, AccountInfo.userId,interval);
							Bundle bundle = new Bundle();
							bundle.putString("stat_content", content);
							bundle.putString("stat_csid", csid);
							DispatcherFactory.getDispatcher(HeartbeatScheduler.class.getClassLoader(), "peg_heartbeat").invoke("peg_heartbeat", bundle, null,null);
						}catch(Exception e){
							// Any exception in a tick cancels this heartbeat until start is called
							// again; a timer that a later start installed is left running.
							cancel();
						}
					}
				}, 0, interval*1000);
			}else{
				Logger.debug(TAG, "start", String.format("无效的心跳间隔，不向服务器发送心跳，heartbeatInterval=<%ds>",interval));
			}
		}
	}
	
	/**
	 * 停止心跳
	 */
	public static void stop(){
		if(timer!=null){
			timer.cancel();
			timer = null;
			Logger.debug(TAG, "stop", "心跳停止");
		}
	}
	
}
