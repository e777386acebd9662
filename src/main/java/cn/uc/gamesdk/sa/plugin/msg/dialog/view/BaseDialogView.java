/*
 * Abstract base for the dialog views: a FrameLayout that stores the context and an int type, draws
 * in a software layer on newer platforms and owns a main-looper Handler. Subclasses build their
 * content, supply their config and release themselves in destroy.
 */
package cn.uc.gamesdk.sa.plugin.msg.dialog.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import cn.uc.gamesdk.sa.plugin.msg.config.BaseConfig;

/**
 * dialog显示ui事件
 * 
 */
public abstract class BaseDialogView extends FrameLayout {

	// dialog的构建代码
	protected abstract void buildContent();

	// 清理掉dialog
	public abstract void destroy();

	// 获取配置
	public abstract BaseConfig getConfig();

	/**
	 * Bound to the main looper, so work posted through it runs on the UI thread whichever thread
	 * built the view.
	 */
	protected final Handler handler;
	protected Context context;
	protected int type;
	protected FrameLayout content;

	@SuppressLint("NewApi")
	public BaseDialogView(Context context, int type) {
		super(context);
		// setLayerType is only called from API 14 up, and the annotation silences lint about that
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this.context = context;
		this.type = type;

		// 主线程的Handler
		handler = new Handler(Looper.getMainLooper());
	}

	public int getType() {
		return this.type;
	}

}
