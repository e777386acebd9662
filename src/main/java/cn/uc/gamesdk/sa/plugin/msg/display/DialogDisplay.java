/*
 * Shows a message's content view in a borderless, transparent-backed dialog placed by the
 * template's display mode. show() first checks the stored "no longer display" flag and closes
 * straight away when it is set. Otherwise it asks ActivityHolder for an activity, whose callback
 * builds and shows the dialog on that activity's UI thread, and it starts ProxyActivity with
 * MessageActivity's name when AccountInfo.activity is set. Dismissing the dialog always finishes
 * the host activity, and calls close() only while closeOnDismiss is true; onHide clears that flag
 * before dismissing.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.sa.plugin.msg.activity.ActivityHolder;
import cn.uc.gamesdk.sa.plugin.msg.activity.MessageActivity;
import cn.uc.gamesdk.sa.plugin.msg.storage.MsgInfoDaoProvider;
import cn.uc.gamesdk.sa.plugin.msg.dialog.AutoHideDialog;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.ResultCallback;

/**
 * 对话框方式
 * 
 */
public class DialogDisplay extends MessageDisplay {

	private static final String TAG = "DisplayInDialog";

	public DialogDisplay(MsgInfo msgEntity, Handler handler,
			ResultCallback<String> callback) {
		super(msgEntity, handler, callback);

	}

	@Override
	public void show() {

		if (isNoLongerDisplay()) {
			MsgLog.debug(TAG, "show", "此消息已设置不再提醒");
			this.close();
		} else {

			// The view was built once by the base constructor; it is null when the template or
			// content was missing, and showDialog then only logs a warning.
			final View view = getContentView();

			ActivityHolder.requestActivity(new ResultCallback<Activity>() {

				@Override
				public void onResult(Integer code, Activity result) {
					showDialog(result, view);
					// Arms the dismiss listener so a dismissal by the user runs close() and its
					// callback.
					closeOnDismiss = true;
				}
			});

			// 通过ProxyActivity启动MessageActivity
			if (AccountInfo.activity != null) {
				Intent intent;
				try {
					// The class is looked up by name through this class's loader; if it is absent,
					// the error is reported at level 2 and no activity is started.
					Class<?> clazz = this
							.getClass()
							.getClassLoader()
							.loadClass(
									"cn.uc.gamesdk.sa.activity.ProxyActivity");
					intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The proxy is given the target class through the "className" extra.
					intent.putExtra("className", MessageActivity.class.getName());
					intent.setClass(AccountInfo.activity, clazz);
					AccountInfo.activity.startActivity(intent);
				} catch (ClassNotFoundException e) {
					MsgLog.reportError(TAG, "show", "INNER",
							"", e, 2);
				}
			}
		}
	}

	/** 模板显示的dialog */
	AutoHideDialog dialog;

	/**
	 * True while a dismissal should also run close(); onHide sets it false so a dismissal it
	 * causes does not call close() again.
	 */
	boolean closeOnDismiss = false;

	/**
	 * Does nothing beyond a warning unless both the activity and the view are non-null.
	 */
	private void showDialog(final Activity activity, final View view) {
		if ((activity != null) && (view != null)) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					dialog = new AutoHideDialog(activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// 设置dialog背景透明
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.setCanceledOnTouchOutside(false);

					WindowManager.LayoutParams lp = dialog.getWindow()
							.getAttributes();

					// 以下去除透明色边框
					dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

					// Size comes from the display mode, truncated to whole pixels by the int cast.
					lp.width = (int) displayMode.width;
					lp.height = (int) displayMode.height;

					// -99 表示该方向居中
					if (displayMode.x != DisplayMode.UNSET_VALUE) {
						// Each axis is handled on its own. For example, x = 20 with y unset gives
						// lp.x = 20 and gravity LEFT | CENTER_VERTICAL.
						lp.x = (int) displayMode.x;
						lp.gravity |= Gravity.LEFT;
					} else {
						lp.gravity |= Gravity.CENTER_HORIZONTAL;
					}
					if (displayMode.y != DisplayMode.UNSET_VALUE) {
						lp.y = (int) displayMode.y;
						lp.gravity |= Gravity.TOP;
					} else {
						lp.gravity |= Gravity.CENTER_VERTICAL;
					}

					dialog.getWindow().setAttributes(lp);
					dialog.setContentView(view);

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (closeOnDismiss) {
								DialogDisplay.this.close();
							}
							// Finishes the host activity on every dismissal, whether or not
							// close() runs.
							activity.finish();
						}
					});

					dialog.show();

				}
			});
			// Runs on the calling thread right after the dialog setup is posted, so the message
			// can be marked shown before the dialog is on screen.
			MsgInfoDaoProvider.getInstance().markShown(msgInfo.getMsgId());
		} else {
			MsgLog.warn(TAG, "", " activity:" + activity + "  view:"
					+ view);
		}
	}


	/**
	 * Clears the flag before dismiss() so the listener skips close(), then drops the dialog so a
	 * second call does nothing.
	 */
	@Override
	protected void onHide() {
		if (dialog != null) {
			closeOnDismiss = false;
			dialog.dismiss();
			dialog.cancelPendingShow();
			dialog = null;
		}
	}

}
