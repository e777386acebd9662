package cn.uc.gamesdk.sa.plugin.msg.dialog.view;

import android.content.Context;
import android.widget.Button;

/**
 * 对话框按钮，背景由ImageLoader按状态设置
 */
public class DialogButton extends Button {

	public DialogButton(Context context) {
		super(context);
	}
}
