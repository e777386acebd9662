/*
 * Sets a view's background from drawable ids resolved through that view's own context, either one
 * id or a pressed/normal pair.
 */
package cn.uc.gamesdk.sa.plugin.msg.url;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * 给控件设置图片资源背景
 */
public class ImageLoader {

	/**
	 * 背景：按下时pressedId，其余normalId
	 */
	public static void loadImage(View view, int normalId, int pressedId) {
		// The ids must belong to the Resources this context returns, which may be a resource
		// APK's.
		Resources res = view.getContext().getResources();
		StateListDrawable drawable = new StateListDrawable();
		// Pressed must be added first: StateListDrawable uses the first matching entry, and the
		// empty set matches every state, so in the other order the normal image would always show.
		drawable.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressedId));
		drawable.addState(new int[0], res.getDrawable(normalId));
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * 背景：id
	 */
	public static void loadImage(View view, int id) {
		view.setBackgroundResource(id);
	}
}
