/*
 * A button whose padding is zeroed at construction, so its text sits in its full height.
 */
package cn.uc.gamesdk.sa.plugin.msg.dialog.view;

import android.content.Context;
import android.widget.Button;

/**
 * 对话框按钮：背景图由ImageLoader按状态设置，不留默认按钮背景的内边距，文字居中于配置的高度内
 */
public class DialogButton extends Button {

	public DialogButton(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
	}
}
