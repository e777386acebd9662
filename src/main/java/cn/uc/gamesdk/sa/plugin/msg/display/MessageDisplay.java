/*
 * Base for message displays: it prepares the message, builds its view and handles closing. The
 * constructor Base64-decodes the content inside the given MsgInfo and picks full-screen mode when
 * the display scene is immediate. It then looks up a DisplayMode for that mode and template and
 * builds the content view from them. Subclasses implement show() and onHide(). close() posts
 * onHide, a close statistic and the result callback to the handler passed in.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Base64;
import android.view.View;

import cn.uc.gamesdk.sa.plugin.msg.storage.MsgInfoDaoProvider;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.log.StatEvents;
import cn.uc.gamesdk.sa.plugin.msg.log.StatUtil;
import cn.uc.gamesdk.sa.plugin.msg.manager.TemplateHelper;
import cn.uc.gamesdk.sa.plugin.root.inner.ResultCallback;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

/**
 * 抽象 显示处理类
 * 
 */
@SuppressLint("NewApi")
public abstract class MessageDisplay {

	private static final String TAG = "DisplayMethod";

	private Handler mHandler;

	/**
	 * 显示内容
	 */
	private View contentView;

	/**
	 * 结果回调
	 */
	protected ResultCallback<String> callback;

	public MessageDisplay(MsgInfo msgInfo, Handler showHandler,
			ResultCallback<String> callback) {

		// Decoding replaces the content on the caller's MsgInfo, so getContent() returns decoded
		// text from here on; new String(bytes) uses the platform default charset.
		String content = msgInfo.getContent();
		if (StringUtil.isNotEmpty(content)) {
			msgInfo.setContent(new String(Base64.decode(content,
					Base64.DEFAULT)));
		}

		this.msgInfo = msgInfo;
		this.callback = callback;
		this.mHandler = showHandler;
		// Only SCENE_IMMEDIATE counts as full screen; every other scene uses the preloaded
		// template path.
		fullScreen = msgInfo.getDisplayScene() == DisplayScene.SCENE_IMMEDIATE;
		displayMode = DisplayModeMgr.getInstance().getDisplayMode(fullScreen,
				msgInfo.getTemplate());

		// This is called from the constructor, so an override runs before the subclass's own
		// fields are initialized.
		if (needsContentView()) {
			contentView = parseTemplate();
		}
	}

	/**
	 * 根据display_mode 和 template 来生成控件
	 */
	protected View parseTemplate() {
		// Returns null when msgInfo or its content is missing, when no display mode matched, or
		// when the template loader returned no view.
		View retView = null;
		if (msgInfo != null) {
			String bizData = msgInfo.getContent();
			if (bizData == null) {
				MsgLog.warn(TAG, "parseTemplate", "消息中缺少content配置");
			} else {
				if (displayMode == null) {
					MsgLog.debug(TAG, "parseTemplate", "缺少模板数据 "
							+ "display_mode:" + msgInfo.getTemplate());

				} else {
					String layoutName = displayMode.layoutName;
					// 全屏
					if (fullScreen) {
						// Full-screen messages load the template view directly; the others go
						// through preloadTemplate.
						retView = TemplateHelper.loadTemplateView(layoutName,
								bizData);
					} else {
						retView = TemplateHelper.preloadTemplate(layoutName,
								bizData);
					}

					if (retView != null) {
						// 在内容外层添加一层容器
						ContentContainer container = new ContentContainer(
								retView.getContext(), this);
						// The template view is wrapped in a ContentContainer that holds this
						// display, and the configured container is what callers get.
						container.setContentView(retView);
						retView = TemplateHelper.configTemplate(bizData,
								container);
					}
				}
			}
		}
		return retView;
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * 显示一条消息
	 */
	public abstract void show();

	/**
	 * 由显示场景决定
	 */
	protected boolean fullScreen;

	/**
	 * 通过配置模板方式等获取展现方式
	 */
	protected DisplayMode displayMode;

	/**
	 * 隐藏UI
	 */
	protected abstract void onHide();

	/**
	 * 隐藏并执行相关回调
	 */
	public final void close() {
		// Needs a non-null handler, because the whole close path is posted to it.
		MsgLog.debug(this.getClass().getSimpleName(), "close", "");
		// onHide and the callback run on the show handler's thread; the callback gets -2 and the
		// display type (null once the template is gone), and only when msgInfo is set.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				onHide();

				if (callback != null) {
					if (msgInfo != null) {
						// The close statistic is reported before the callback, using the message
						// id in the close event format.
						StatUtil
								.reportPeg(String.format(
										StatEvents.MSG_CLOSE_FORMAT,
										msgInfo.getMsgId()));
						// The display mode is looked up again from msgInfo here; this local
						// shadows the fullScreen field.
						boolean fullScreen = msgInfo.getDisplayScene() == DisplayScene.SCENE_IMMEDIATE;
						DisplayMode dm = DisplayModeMgr.getInstance()
								.getDisplayMode(fullScreen, msgInfo.getTemplate());
						callback.onResult(-2, dm == null ? null : dm.displayType);
					}

				}
			}
		});

	}

	/**
	 * Set once by the constructor; getMsgInfo() returns this object, whose content is already
	 * decoded.
	 */
	protected MsgInfo msgInfo;

	public MsgInfo getMsgInfo() {
		return msgInfo;
	}

	/**
	 * 检查数据库中是否设置了用户不再提醒
	 */
	protected boolean isNoLongerDisplay() {
		// Reads the stored record for this message id and ucid. The result is true only when that
		// record's flag equals 1, and false when there is no record or no msgInfo.
		boolean ret = false;
		if (msgInfo != null) {
			MsgInfo stored = MsgInfoDaoProvider.getInstance().getMsgInfo(
					msgInfo.getMsgId(), msgInfo.getUcid());
			if (stored != null) {
				ret = stored.getNoLongerDisplay() == 1;
			}
		}
		return ret;
	}

	/**
	 * 根据此返回值决定是否创建contentView
	 */
	public boolean needsContentView() {
		// Subclasses return false to skip building a view; contentView then stays null.
		return true;
	}

	/**
	 * 当前handler
	 */
	protected final Handler getHandler() {
		return mHandler;
	}
}
