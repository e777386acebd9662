/*
 * Caches images fetched by URL as files in the app's cache directory, so a URL is downloaded over
 * HTTP only when its file is absent or empty. loadBitmap maps the URL to a file name. If that file
 * is usable it decodes it; otherwise it calls downloadBitmap and then saveBitmap to write the
 * result back as PNG. The instance keeps no state of its own, and the cache directory is read once
 * from AccountInfo.context when the class loads, so that context must be set before first use.
 */
package cn.uc.gamesdk.sa.plugin.msg.manager;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.codec.ByteStrings;
import cn.uc.gamesdk.sa.plugin.utils.common.FileUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageCache {
    private final static String TAG = "ImageLruCache";
    
    private static ImageCache instance = null;
    /**
     * Evaluated during class initialization, so AccountInfo.context must already be non-null the
     * first time this class is touched.
     */
    private static final String cacheDir = AccountInfo.context.getCacheDir().toString(); 
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private ImageCache(){   
    }
    
    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls still share
     * one object.
     */
    public synchronized static ImageCache getInstance(){
        if( instance == null ){
            instance = new ImageCache();
        }
        
        return instance;
    }
    
    public Bitmap loadBitmap(String url) {
    	Bitmap bitmap = null;    	
    	String imageFilePath = cacheDir + File.separator + ByteStrings.toFileName(url);
    	// A zero-length file counts as a miss, so an earlier write that left an empty file is
    	// downloaded again instead of decoded.
    	if (!FileUtil.exists(imageFilePath)||FileUtil.getSdcardFile(imageFilePath).length()==0){  
    		bitmap = downloadBitmap(url);  
    		// saveBitmap returns early on a null bitmap, so a failed download leaves no file and
    		// the next call tries the network again.
    		saveBitmap(bitmap, ByteStrings.toFileName(url));
        } else {  
        	// BitmapFactory.decodeFile gives null for a file it cannot decode, and that null is
        	// returned to the caller unchanged.
        	bitmap = BitmapFactory.decodeFile(imageFilePath);  
        }   
        return bitmap;  
    }  
    
    /**
     * Returns null for a non-200 status, a null stream or any exception; the finally block closes
     * the stream on every path.
     */
    private Bitmap downloadBitmap(String urlStr) {   
    	InputStream is = null;
    	try {
			URL url = new URL(urlStr);			
	    	if (url == null) {
				return null;
			}
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			// Waits at most 5 seconds (5 * 1000 ms) for the connection to open.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			int statusCode = conn.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			if (is == null) {
				return null;
			}
			MsgLog.debug(TAG, "getbitmapFromUrl", "正在获取图片:" + urlStr);
			Bitmap bitMap = BitmapFactory.decodeStream(is);
			MsgLog.debug(TAG, "getbitmapFromUrl", "获取图片:" + urlStr + " 成功");
			return bitMap;
		} catch (Exception e) {
			MsgLog.warn(TAG, "getBitmapFromUrl", "网络获取图片失败");
			return null;
		} finally {
			StreamUtil.close(is);
		}
    }
    
    private void saveBitmap(Bitmap bitmap, String fileName) {
    	if (bitmap == null) {
    		return;
    	}    	
    	FileOutputStream fos = null;
		File imageFile = new File(cacheDir + File.separator + fileName);
		// Removes any old file so the new image replaces it.
		if (imageFile.exists()) {
			imageFile.delete();
		}

		try {
			imageFile.createNewFile();
			fos = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality argument 0 is ignored by the encoder.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			fos.flush();
		} catch (IOException e) {
			// A write error is only logged; the caller is not told and gets the decoded bitmap
			// anyway.
			MsgLog.debug(TAG, "saveBitmap", "保存文件"+fileName+"出错");    
		} finally {
			StreamUtil.close(fos);
		}
    }
}
