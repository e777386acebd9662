/*
 * Routes message-plugin calls by API name to MessageController: fetching messages from the server,
 * then storing and applying them; loading stored messages; updating resource APKs; and updating
 * templates. Unknown names do nothing, and every call returns null.
 */
package cn.uc.gamesdk.sa.plugin.msg.dispatch;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.manager.MessageController;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import java.util.Queue;

public class MsgCallHandler implements ICall {

	@Override
	public Bundle call(String api, Bundle paramInfo, Activity activity,
			UCCallbackListener<?> listener) {
		if (StringUtil.equals("msg_request", api)) {// 从服务器请求消息
			final Queue<MsgInfo> messages = MessageController.fetchMessages();
			// Null or empty results skip saving and applying, so nothing stored is touched when no
			// messages arrive.
			if (messages != null && messages.size() > 0) {
				MessageController.saveMessages(messages);
				MessageController.updateMessages(messages);
			}
		} else if (StringUtil.equals("msg_display_from_db", api)) {// 从数据库加载消息
			// Messages from the database are only applied, not saved again.
			final Queue<MsgInfo> messages = MessageController.loadMessagesFromDb();
			if (messages != null && messages.size() > 0) {
				MessageController.updateMessages(messages);
			}
		} else if (StringUtil.equals("msg_update_res_apk", api)) {// 更新资源APK
			MessageController.updateResourceApk();
		} else if (StringUtil.equals("msg_update_template_json", api)) {// 更新模版库
			MessageController.updateTemplates();
		}
		return null;
	}
}
