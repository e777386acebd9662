/*
 * A FrameLayout that holds one template view and keeps the MessageDisplay showing it, so the
 * template's views can reach that display through it.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

import android.content.Context;
import android.widget.FrameLayout;
import android.view.View;

/**
 * 包住模板内容的容器，模板中的控件由它找到显示它们的MessageDisplay。
 */
public class ContentContainer extends FrameLayout {

	private MessageDisplay displayMethod;

	public ContentContainer(Context context, MessageDisplay displayMethod) {
		super(context);
		this.displayMethod = displayMethod;
	}

	/**
	 * 以view作为唯一的内容
	 */
	public void setContentView(View view) {
		// Old content is removed first, so after the call the view is the only child.
		removeAllViews();
		addView(view);
	}

	public MessageDisplay getDisplayMethod() {
		return displayMethod;
	}
}
