/*
 * Stores configuration text as files under a "ucgamesdk/conf" folder next to the app's files
 * directory, with bundled asset copies as the fallback. readFile returns the stored file's text
 * when the file exists. Otherwise it reads "ucgamesdk/config/<name>" from the assets through
 * readAssetConfig and persists that text via saveFile, so the next read comes from disk. saveFile
 * replaces a file with new text and reports whether the write succeeded. A single instance is
 * created lazily, and its constructor creates the folder if it is absent.
 */
package cn.uc.gamesdk.sa.plugin.msg.manager;

import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.UCApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IssuedConfigController {

    private final static String TAG = "IssuedConfCtrl";
    
    /**
     * Resolves to the parent of getFilesDir (the app's data directory) plus ucgamesdk/conf,
     * computed once at class load from AccountInfo.context.
     */
    private static final String confDir = AccountInfo.context.getFilesDir().getParent()
    		+ File.separator + "ucgamesdk" + File.separator + "conf";
    
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile IssuedConfigController instance = null;
    
    private IssuedConfigController(){
        File dir = new File(confDir);
        if(!dir.exists()){
            // The mkdirs result is not checked; if the folder cannot be made, later saveFile calls
            // throw inside their try and return false.
            dir.mkdirs();
        }
    }
    
    public static IssuedConfigController getInstance(){
        if(instance == null){
            synchronized (IssuedConfigController.class) {
                if(instance == null){
                    instance = new IssuedConfigController();
                }
            }
        }
        
        return instance;
    }
    
    public String readFile(String fileName){
        
        MsgLog.debug(TAG, "getFile", "fileName:" + fileName);       
        File file = new File(getFilePath(fileName));
        String content = null;
        
        if(!file.exists()){
        	MsgLog.debug(TAG, "getFile", "不存在此配置文件,从内资资源读取 :" + fileName);
            content = readAssetConfig(fileName);
            // When the asset is missing, content is null and saveFile writes nothing, so the asset
            // lookup is repeated on every later call for that name.
            saveFile(fileName, content);
            return content;
        }
        
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            content = StreamUtil.readText(fis);
        } catch (Exception e) {
            MsgLog.warn(TAG, "getFile", "文件读取出错：" + fileName);
        } finally{
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
        
        // Stays null if opening or reading the file threw.
        return content;
    }
    
    private String readAssetConfig(String fileName){
        InputStream in = null;
        String content = null;
        try {
          in = UCApplication.openAssetFile("ucgamesdk" + File.separator
					+ "config" + File.separator + fileName);
			content = StreamUtil.readText(in);
		} catch (IOException e) {
			MsgLog.warn(TAG, "readConfig", "找不到默认配置文件:" + fileName);
        } finally {
            StreamUtil.close(in);
        }
        
        return content;
    }
    
    /**
     * Returns false for a null name or null content, or when any step of the write throws; returns
     * true only after the bytes are written and flushed.
     */
    public boolean saveFile(String fileName, String content){

        MsgLog.debug(TAG, "saveFile", "fileName:" + fileName);
        if(fileName == null || content == null){
            return false;
        }
        
        FileOutputStream fos = null;
        try {
            File file = new File(getFilePath(fileName));
            if(file.exists()){
                file.delete();
                MsgLog.debug(TAG, "", fileName +" delete");
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            // getBytes() encodes with the platform default charset, and readFile decodes the same
            // bytes through StreamUtil.readText.
            fos.write(content.getBytes());
            fos.flush();
            MsgLog.debug(TAG, "saveFile", "配置文件保存成功 fileName:" + fileName);
            return true;
        } catch (Exception e) {
            // The warning includes the full content text alongside the file name.
            MsgLog.warn(TAG, "saveFile", "保存配置文件出错：fileName:" + fileName +"  content:"+content);
        } finally{
            if(fos !=null){
                try {
                    fos.close();
                } catch (IOException e) {}
            }
        }
        
        return false;
    }
    
    private String getFilePath(String fileName){
        return confDir + File.separator + fileName;
    }
}
