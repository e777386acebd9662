/*
 * Exists only to hand over a window: on create it gives its activity to the oldest waiting
 * request, or finishes when none is waiting.
 */
package cn.uc.gamesdk.sa.plugin.msg.activity;

import android.os.Bundle;

import cn.uc.gamesdk.sa.plugin.root.inner.BaseActivity;

/**
 * 消息和更新对话框的宿主页面，由ProxyActivity创建；对话框关闭时由显示方结束它。
 */
public class MessageActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 没有等待中的请求(如进程重建后)则直接结束
		if (!ActivityHolder.deliver(getActivity())) {
			finish();
		}
	}
}
