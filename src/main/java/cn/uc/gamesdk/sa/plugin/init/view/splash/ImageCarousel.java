/*
 * Lays out a row of images, each at a fixed width and height with a 10 pixel right margin except
 * the last. It reorders them by swapping resource IDs between the views rather than moving the
 * views. setImages must run before rotateImages, which uses the ID list and the view array that
 * setImages fills.
 */
package cn.uc.gamesdk.sa.plugin.init.view.splash;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

public class ImageCarousel extends LinearLayout {
    // 存储当前应该展示的图片 ID
    private ArrayList<Integer> imageIds = null;
    // 上下文
    private Context context = null;
    // 当前位置
    private int currentIndex = 0;
    // Layout 参数
    private LinearLayout.LayoutParams itemParams = null;
    // 图片Views
    private ImageView[] imageViews = null;
    // 宽高
    private int width = 0;
    private int height = 0;

    public ImageCarousel(Context context, int width, int height) {
        super(context);
        this.context = context;
        this.setOrientation(HORIZONTAL);

        itemParams = new LinearLayout.LayoutParams(width, height);
        itemParams.rightMargin = 10;
        this.width = width;
        this.height = height;

        imageIds = new ArrayList<Integer>();
    }

    public void setImages(int[] imageIds) {
        imageViews = new ImageView[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) {
            // 图片 ID
            int imageId = imageIds[i];
            this.imageIds.add(imageId);
            // 初始化 ImageView
            imageViews[i] = new ImageView(context);
            imageViews[i].setImageResource(imageId);

            // 最后一张不带右边距
            if (i == imageIds.length - 1) {
                // Fresh params without the margin; the earlier views keep the shared params object
                // with rightMargin 10.
                itemParams = new LinearLayout.LayoutParams(
                        this.width, this.height);
            }
            addView(imageViews[i], itemParams);
        }
    }

    /**
     * 轮换展示的图片
     */
    public void rotateImages() {
        // Needs at least one image, since an empty list makes the modulo divide by zero. Each call
        // moves one image a step right: [a,b,c] from index 0 becomes [b,a,c], then [b,c,a], then
        // [a,c,b] when index 2 wraps to 0.
        int tempLoc = (currentIndex + 1) % imageIds.size();
        Collections.swap(imageIds, currentIndex, tempLoc);
        imageViews[currentIndex].setImageResource(imageIds.get(currentIndex));
        imageViews[tempLoc].setImageResource(imageIds.get(tempLoc));
        currentIndex = tempLoc;
    }
}
