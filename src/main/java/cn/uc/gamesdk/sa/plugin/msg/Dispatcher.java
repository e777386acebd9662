/*
 * Routes named API calls for the message module to handler classes and reports failures back as a
 * status in a Bundle. The single instance is created on the first getInstance call. Its
 * constructor computes the static moduleId, registers the four supported API names, and starts the
 * resource loader, its clean task and the display threads. invoke looks up the handler class by
 * name, builds a fresh instance per call and returns that handler's Bundle. An unknown name or a
 * failed instantiation yields a Bundle whose status is -1.
 */
package cn.uc.gamesdk.sa.plugin.msg;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.IModuleInfo;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.msg.apkupdate.ResApkLoader;
import cn.uc.gamesdk.sa.plugin.msg.display.DisplayMessage;
import cn.uc.gamesdk.sa.plugin.msg.dispatch.MsgCallHandler;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.utils.common.UCApplication;

import java.util.HashMap;

public class Dispatcher implements IDispatcher {

    /**
     * Created lazily under the class lock in getInstance, so the constructor's setup runs at most
     * once per loaded class.
     */
    private static Dispatcher instance = null;

    /**
     * 模块标识：包名末段_版本号
     */
    public static String moduleId = null;
    private HashMap<String, Class> apiClasses = new HashMap<String, Class>();

    public static Dispatcher getInstance(){
        synchronized (Dispatcher.class){
            if(instance == null){
                instance = new Dispatcher();
            }
        }
        return instance;
    }
    
    private Dispatcher(){
    	String packageName = this.getClass().getPackage().getName();
        IModuleInfo moduleInfo = DispatcherFactory.getModuleInfo(
                this.getClass().getClassLoader(), packageName);
        String apkPath = moduleInfo.getApkPath();
        String versionName = UCApplication.getVersionName(apkPath);
        // Built from the last package segment plus the APK's version name: a package ending in
        // ".msg" with version "2.1" gives "msg_2.1". It stays null until the first getInstance
        // call.
        moduleId = String.format("%s_%s", packageName.subSequence(packageName.lastIndexOf(".")+1, packageName.length()), versionName);
    	apiClasses.put("msg_request", MsgCallHandler.class);
        apiClasses.put("msg_update_res_apk", MsgCallHandler.class);
        apiClasses.put("msg_update_template_json", MsgCallHandler.class);
        apiClasses.put("msg_display_from_db", MsgCallHandler.class);
        
        ResApkLoader.getInstance().init();
        
        ResApkLoader.getInstance().startCleanTask();
        
        DisplayMessage.getInstance().ensureThreadsRunning();
    }

    @Override
    public Bundle invoke(String apiName, Bundle argInfo, Activity activityContext, UCCallbackListener<?> listener){
        
        Bundle bundle = new Bundle() ;
        Class<?> clazz = apiClasses.get(apiName);
        if(clazz != null){
            ICall api = null;
            try {
                // The handler class needs a public no-argument constructor. A new handler is
                // created for every invoke, so handlers keep no state between calls.
                api = (ICall) clazz.newInstance();
                bundle = api.call(apiName, argInfo, activityContext, listener);
                return bundle;
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            }
        }
        
        // Reached when the name is not registered or the handler could not be created. In every
        // other case the handler's own Bundle has already been returned.
        bundle.putInt("status", -1);
        return bundle ;
    }
}
