/*
 * A Dialog subclass shared by the update controller across all its screens. The constructor builds
 * a title-less window that the back key and outside touches cannot dismiss. It holds an
 * UpdateGameDialogLayout whose height callback resizes the window to the current config's width.
 * bind() swaps the config and routes the layout's close, confirm and cancel buttons to one
 * listener as BUTTON_CLOSE, BUTTON_CONFIRM and BUTTON_CANCEL.
 */
package cn.uc.gamesdk.sa.plugin.msg.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.sa.plugin.msg.config.UpdateGameDialogConfig;
import cn.uc.gamesdk.sa.plugin.root.inner.ResultCallback;

/**
 * 更新游戏对话框
 */
public class UpdateGameDialog extends Dialog {
	/** 关闭按钮被点击 */
	public static final int BUTTON_CLOSE = 1;

	/** 确认按钮被点击 */
	public static final int BUTTON_CONFIRM = 2;

	/** 取消按钮被点击 */
	public static final int BUTTON_CANCEL = 3;

	/** 基本TAG */
	private static final String TAG = "UpdateGameDialog";

	/** 内容布局 */
	private UpdateGameDialogLayout contentView = null;

	/** 配置信息 */
	private UpdateGameDialogConfig config = null;

	/** 宿主Activity */
	private Activity activity = null;

	/**
	 * 初始化对话框
	 * 
	 * @param activity
	 */
	public UpdateGameDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Being non-cancelable, the dialog is closed only by explicit dismiss() calls from the
		// listener or from the controller's key listener.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// 绑定布局
		contentView = new UpdateGameDialogLayout(activity,
				new ResultCallback<Integer>() {

					@Override
					public void onResult(Integer status, Integer height) {
						// Uses the config from the latest bind(), so the width follows whichever
						// screen is currently bound.
						getWindow().setLayout(config.width, height);
					}

				});
		setContentView(contentView);
	}

	/**
	 * 绑定配置对话框
	 * 
	 * @param newConfig
	 * @param listener
	 */
	public void bind(UpdateGameDialogConfig newConfig,
			final DialogInterface.OnClickListener listener) {
		// Each bind replaces all three button listeners, so only the most recent listener receives
		// clicks.
		config = newConfig;

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = newConfig.width;
		params.height = newConfig.height;
		getWindow().setBackgroundDrawableResource(newConfig.iconWidth);
		contentView.bindConfig(config);

		// 给关闭按钮设置监听服务
		contentView.setCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(UpdateGameDialog.this, BUTTON_CLOSE);
			}
		});

		// 设置确认按钮监听服务
		contentView.setConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				listener.onClick(UpdateGameDialog.this, BUTTON_CONFIRM);
			}
		});

		// 设置取消按钮监听服务
		contentView.setCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(UpdateGameDialog.this, BUTTON_CANCEL);
			}
		});

	}

	public UpdateGameDialogConfig getConfig() {
		return config;
	}

	public UpdateGameDialogLayout getContentView() {
		return contentView;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
