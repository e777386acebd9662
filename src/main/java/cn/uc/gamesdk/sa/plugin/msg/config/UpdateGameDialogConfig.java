/*
 * Builds the update dialog's settings for each state as plain public fields, grouped into seven
 * sub-configs that the no-argument constructor creates empty and createUpdateConfig then fills.
 * Every other factory calls createUpdateConfig for a fresh object and overwrites only the texts,
 * visibilities and margins that differ for its state. A base value changed in createUpdateConfig
 * therefore changes every state that does not override it. Each call returns a new instance, so
 * edits to one returned config never reach another.
 */
package cn.uc.gamesdk.sa.plugin.msg.config;

import android.view.ViewGroup.LayoutParams;

import cn.uc.gamesdk.sa.plugin.msg.R;

/**
 * 更新配置
 * 
 */
public class UpdateGameDialogConfig extends BaseConfig {
	private static final String TAG = UpdateGameDialogConfig.class
			.getSimpleName();

	/**
	 * Both constructors create all seven objects, so these fields are non-null and the factories
	 * can write into them directly.
	 */
	public TitleConfig logo;
	public WidgetConfig title;
	public ViewConfig message;
	public DialogConfig positiveButton;
	public DialogConfig negativeButton;
	public DialogConfig closeButton;
	public ProgressConfig progress;

	public UpdateGameDialogConfig() {
		logo = new TitleConfig();
		title = new WidgetConfig();
		message = new ViewConfig();
		positiveButton = new DialogConfig();
		negativeButton = new DialogConfig();
		closeButton = new DialogConfig();
		progress = new ProgressConfig();
	}

	/**
	 * Calls this() first so the sub-configs exist. The third argument, a drawable id, is stored in
	 * iconWidth, while width and height go to the inherited size fields.
	 */
	public UpdateGameDialogConfig(int paramWidth, int paramHeight,
			int paramBackGroundId) {
		this();
		this.iconWidth = paramBackGroundId;
		this.width = paramWidth;
		this.height = paramHeight;
	}

	/**
	 * Forwards the call to all seven sub-configs and then to the base class for the dialog's own
	 * fields. A newly added sub-config needs its own call here, or it keeps its unadapted values.
	 */
	@Override
	public void adaptToResolution() {
		logo.adaptToResolution();
		title.adaptToResolution();
		message.adaptToResolution();
		positiveButton.adaptToResolution();
		closeButton.adaptToResolution();
		progress.adaptToResolution();
		negativeButton.adaptToResolution();

		super.adaptToResolution();
	}

	/**
	 * 创建更新时的配置
	 */
	public static UpdateGameDialogConfig createUpdateConfig() {
		// A width of 450 with WRAP_CONTENT height lets the dialog grow with its content, such as
		// the 118-high message area and the 60-high button.
		UpdateGameDialogConfig config = new UpdateGameDialogConfig(
				450, // 宽
				LayoutParams.WRAP_CONTENT, // 高
				R.drawable.msg_popup_bg// 背景图片资源id
		);

		config.paddingBottom = 10;// 最下是10

		// logo标题
		config.logo.visible = false; // 不显示
		config.logo.height = 45;
		config.logo.width = 80;
		config.logo.leftMargin = 24;
		config.logo.topMargin = 12;
		// The logo text holds a file name, not a caption. The logo is hidden in this base and in
		// every derived state.
		config.logo.text = "logo.png";// 图片地址

		// 窗口标题
		config.title.height = 45;
		config.title.width = LayoutParams.WRAP_CONTENT;
		config.title.leftMargin = 5;
		config.title.topMargin = 12;
		config.title.backgroundUrl = "#ffffff";
		config.title.textSize = 24;
		config.title.text = "发现新版本";

		// 关闭按钮
		config.closeButton.visible = true;// 是否显示
		config.closeButton.width = 18;
		config.closeButton.height = 18;
		config.closeButton.iconId = R.drawable.msg_btn_exdialog_close;
		// The chained assignment gives the close button equal margins of 24 on both sides.
		config.closeButton.leftMargin = config.closeButton.rightMargin = 24;
		config.closeButton.text = "";

		// 进度条
		config.progress.visible = false;
		config.progress.width = 408;
		config.progress.height = 3;
		config.progress.topMargin = 65;
		config.progress.bottomMargin = 12;
		config.progress.title = "#20ffffff";
		config.progress.message = "#fe8800";

		// 更新信息
		config.message.visible = true;
		// Fills the dialog width inside a margin of 28 on each side.
		config.message.width = LayoutParams.MATCH_PARENT;
		config.message.height = 118;
		config.message.topMargin = 12;
		config.message.leftMargin = 28;
		config.message.rightMargin = 28;

		// 更新按钮
		config.positiveButton.width = LayoutParams.MATCH_PARENT;
		config.positiveButton.height = 60;
		// iconWidth and iconHeight receive two drawable resource ids here, not sizes.
		config.positiveButton.iconWidth = R.drawable.msg_btn_orange;
		config.positiveButton.iconHeight = R.drawable.msg_btn_orange_press;
		config.positiveButton.leftMargin = config.positiveButton.rightMargin = 5;
		config.positiveButton.topMargin = 6;
		config.positiveButton.backgroundUrl = "#ffffffff";
		config.positiveButton.textSize = 24;
		config.positiveButton.text = "立即更新";

		// 第二个按钮
		config.negativeButton.visible = false;
		// Uses the positive button's size, drawables and text size, so the two buttons match when
		// a state shows both. Every state that shows this button replaces its text.
		config.negativeButton.width = LayoutParams.MATCH_PARENT;
		config.negativeButton.height = 60;
		config.negativeButton.iconWidth = R.drawable.msg_btn_orange;
		config.negativeButton.iconHeight = R.drawable.msg_btn_orange_press;
		config.negativeButton.topMargin = 6;
		config.negativeButton.leftMargin = config.negativeButton.rightMargin = 5;
		config.negativeButton.backgroundUrl = "#ffffffff";
		config.negativeButton.textSize = 24;
		config.negativeButton.text = "立即更新2";

		return config;
	}

	/**
	 * 创建提示的配置
	 */
	public static UpdateGameDialogConfig createPromptConfig() {
		// Starts from the base config and changes only the title, its left margin, the button
		// label and the logo flag.
		UpdateGameDialogConfig updateConfig = UpdateGameDialogConfig
				.createUpdateConfig();

		if (updateConfig != null) {
			updateConfig.title.text = "提示";
			updateConfig.title.leftMargin = 24;
			updateConfig.positiveButton.text = "下载安装/更新";
			updateConfig.logo.visible = false;
		}

		return updateConfig;
	}

	/*
	 * 正在下载时 – 按钮置灰，文案变更为“安装九游游戏中心”，title显示下载进度，显示进度条
	 */

	public static UpdateGameDialogConfig createDownloadingConfig() {
		UpdateGameDialogConfig updateConfig = UpdateGameDialogConfig
				.createUpdateConfig();

		// 立即更新包按钮
		updateConfig.positiveButton.text = "安装九游游戏中心";
		updateConfig.positiveButton.enabled = false;
		updateConfig.positiveButton.maxLength = R.drawable.msg_btn_orange_enable_false;
		updateConfig.positiveButton.normalColor = "#b5b5b5";

		// 进度条
		updateConfig.progress.visible = true;

		// title文案
		updateConfig.title.text = "正在下载...(%d%%)";
		// The title's left margin goes from the base 5 to 24, the same value every non-base state
		// uses.
		updateConfig.title.leftMargin = 24;

		// logo隐藏
		updateConfig.logo.visible = false;

		return updateConfig;
	}

	/*
	 * 安装时状态 - 显示进度100，title文案变更为“更新包下载中…(100%)”，按钮文案为“安装”
	 */

	public static UpdateGameDialogConfig createInstallConfig() {
		UpdateGameDialogConfig updateConfig = UpdateGameDialogConfig
				.createUpdateConfig();

		if (updateConfig != null) {
			updateConfig.title.text = "更新包下载中…(100%)";
			updateConfig.positiveButton.text = "立即安装更新包";
			updateConfig.progress.visible = true;
			// The bar is visible and set to full, so the dialog shows a finished download while
			// offering the install button.
			updateConfig.progress.progress = 100;
			updateConfig.title.leftMargin = 24;
			updateConfig.positiveButton.text = "安装";

			updateConfig.logo.visible = false;
		}

		return updateConfig;
	}

	/*
	 * SD卡不可用 - title为“提示”，提示文字为“SD卡未挂载或空间不够”，按钮文案
	 * 分别为“稍后再试”和“立即重试”
	 */

	public static UpdateGameDialogConfig createRetryConfig() {
		UpdateGameDialogConfig updateConfig = UpdateGameDialogConfig
				.createUpdateConfig();

		// logo隐藏
		updateConfig.logo.visible = false;

		// 提示
		updateConfig.title.leftMargin = 24;
		updateConfig.title.text = "提示";

		// 分别为“稍后再试”和“立即重试”
		updateConfig.message.imageUrl = "SD卡未挂载或空间不够";
		// Here the positive button is the "try later" choice and the second button is the retry.
		updateConfig.positiveButton.text = "稍后再试";
		updateConfig.negativeButton.visible = true; // 重试按钮显示
		updateConfig.negativeButton.text = "立即重试";

		return updateConfig;
	}

	/*
	 * 取消下载
	 */

	public static UpdateGameDialogConfig createCancelConfig() {
		UpdateGameDialogConfig updateConfig = UpdateGameDialogConfig
				.createUpdateConfig();

		updateConfig.logo.visible = false; // logo不显示

		updateConfig.title.text = "提示";
		updateConfig.message.imageUrl = "是否确定取消";
		updateConfig.positiveButton.text = "是";
		// The base config keeps the second button hidden, so the cancel, retry and error states
		// turn it on explicitly.
		updateConfig.negativeButton.visible = true; // 否按钮显示
		updateConfig.negativeButton.text = "否";
		updateConfig.title.leftMargin = 24;

		return updateConfig;
	}

	/*
	 * 下载错误
	 */

	public static UpdateGameDialogConfig createDownloadErrorConfig() {
		UpdateGameDialogConfig updateConfig = UpdateGameDialogConfig
				.createUpdateConfig();
		// logo不显示
		updateConfig.logo.visible = false;

		updateConfig.title.text = "提示";
		updateConfig.message.imageUrl = "下载过程中遇到未知错误";
		// The positive button ends the download, and the second button, shown here, retries it.
		updateConfig.positiveButton.text = "关闭下载";
		updateConfig.negativeButton.visible = true; // 重试按钮显示
		updateConfig.negativeButton.text = "立即重试";

		updateConfig.title.leftMargin = 24;

		return updateConfig;
	}
}
