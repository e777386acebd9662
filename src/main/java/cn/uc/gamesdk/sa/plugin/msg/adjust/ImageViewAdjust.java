/*
 * Loads an image into an ImageView from a resource name or a web address in the item config. It
 * returns false when the chosen source cannot be loaded, which makes bindConfig report failure.
 */
package cn.uc.gamesdk.sa.plugin.msg.adjust;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.uc.gamesdk.sa.plugin.msg.apkupdate.ResApkLoader;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.manager.ImageCache;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import org.json.JSONObject;

/**
 *<p>
 * <b> 图片资源属性调整类</b><br/>
 *<pre>
 * 功能描述
 * 图片资源设置
 * </pre>
 */

public class ImageViewAdjust extends ViewAdjust {

    private static final String TAG = "ImageViewAdjust";

    /* 优先使用资源名称src加载图片，没有src时才按url加载。 */
    @Override
    protected boolean adjustSpecifyAttr(JSONObject config) {

        String src = config.optString("src", null);
        
        ImageView iv = (ImageView) view;

        MsgLog.debug(TAG, "adjustSpecifyAttr", "src：" + src);
        
        // src wins when both keys exist. A src that does not resolve to a Drawable fails even if a
        // url is also given.
        if (src != null) {
            Object obj = ResApkLoader.getInstance().getResource(src);
            if (obj != null && obj instanceof Drawable) {
                iv.setImageDrawable((Drawable) obj);
            } else {
                MsgLog.warn(TAG, "adjustSpecifyAttr", "获取drawble异常 src:" + src);
                return false;
            }
        } else {
            String url = config.optString("url", null);
            MsgLog.debug(TAG, "adjustSpecifyAttr", "url：" + url);

            // With neither src nor url, the view keeps its current image and binding still
            // succeeds.
            if (url == null) {
                return true;
            } else {
                
                // Addresses that fail StringUtil.isHttpUrl are rejected before any bitmap is
                // fetched through the shared ImageCache.
                if (!StringUtil.isHttpUrl(url)) {
                    MsgLog.warn(TAG, "adjustSpecifyAttr", "url无效" + url);
                    return false;
                }
                
                ImageCache imgCache = ImageCache.getInstance();
                Bitmap bm = imgCache.loadBitmap(url);
                if (bm == null) {
                    MsgLog.warn(TAG, "adjustSpecifyAttr", "获取图片失败url:" + url);
                    return false;
                } else {
                    iv.setImageBitmap(bm);
                }
            }
        }
        return true;
    }
}
