/*
 * Builds the views of an update-game dialog from an UpdateGameDialogConfig and keeps its progress
 * display current. The constructor reads the screen metrics and creates an empty vertical root.
 * bindConfig then fills that root with a header, an optional message and a button row, and
 * attaches it to this view. The click-listener setters, updateProgress and getConfig all read the
 * config that bindConfig stores, so bindConfig must run first. Progress changes are posted to
 * AccountInfo.mainHandler. Heights are reported through sizeListener: once on each bind, and again
 * from onSizeChanged when the view reaches its height cap.
 */
package cn.uc.gamesdk.sa.plugin.msg.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.sa.plugin.msg.config.BaseConfig;
import cn.uc.gamesdk.sa.plugin.msg.config.UpdateGameDialogConfig;
import cn.uc.gamesdk.sa.plugin.msg.dialog.view.BaseDialogView;
import cn.uc.gamesdk.sa.plugin.msg.dialog.view.CustomProgressBar;
import cn.uc.gamesdk.sa.plugin.msg.dialog.view.DialogButton;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.url.ImageLoader;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.ResultCallback;
import cn.uc.gamesdk.sa.plugin.utils.common.CommonUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.ResolutionUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

/**
 * A view whose child tree is rebuilt on every bindConfig call; the fields below hold the current
 * children so later calls can reach them.
 */
public class UpdateGameDialogLayout extends BaseDialogView {

	private static final String TAG = "UpdateGameDialogLayout";

	/**
	 * 更新游戏配置
	 */
	private UpdateGameDialogConfig config;
	/**
	 * 总布局
	 */
	private LinearLayout rootLayout;

	private ImageView logoImage;
	private TextView titleText;
	private CustomProgressBar progressBar;
	private TextView adText;
	private DialogButton confirmButton;
	private DialogButton cancelButton;
	private ResultCallback<Integer> sizeListener;
	private LinearLayout closeLayout;

	private RelativeLayout contentLayout;

	/**
	 * Always 0, so the root gets id 0; the findViewById check in bindConfig relies on that id to
	 * tell whether the root is already attached.
	 */
	private final int offset = 0;
	
	/**
	 * Filled once in the constructor; onSizeChanged uses its heightPixels to cap the dialog
	 * height.
	 */
	private DisplayMetrics metrics = null;
	

	/**
	 * The display metrics are read before buildContent runs, so they are already set when layout
	 * later calls onSizeChanged.
	 */
	public UpdateGameDialogLayout(Activity context,
			ResultCallback<Integer> sizeListener) {
		super(context, 0);
		this.sizeListener = sizeListener;
		
		WindowManager wm = context.getWindow().getWindowManager();
		metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		buildContent();
		
	}

	@Override
	protected void buildContent() {
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setId(offset + 0);

		LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP);
		setLayoutParams(rootParams);
	}

	public void bindConfig(UpdateGameDialogConfig config) {

		// Reports the configured height before any view is built, so the listener hears it on
		// every bind, including rebinds.
		sizeListener.onResult(0, config.height);
	
		this.config = config;
		// Clearing the root lets bindConfig run again without stacking a second copy of each
		// child.
		rootLayout.removeAllViews();
		// Ids start at 1 so no child clashes with the root's id 0, and each added child takes the
		// next number.
		int currentViewId = 1;
		contentLayout = new RelativeLayout(context);
		// logo
		if (this.config.logo.visible) {
			logoImage = new ImageView(context);
			logoImage.setImageResource(this.config.logo.iconWidth);
			RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
					this.config.logo.width, this.config.logo.height);
			logoParams.leftMargin = this.config.logo.leftMargin;
			logoParams.topMargin = this.config.logo.topMargin;
			contentLayout.addView(logoImage, logoParams);
			logoImage.setId(currentViewId++);
		}

		// titleview
		if (this.config.title.visible) {
			titleText = new TextView(context);
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					this.config.title.width, this.config.title.height);
			titleParams.topMargin = this.config.title.topMargin;
			titleParams.leftMargin = this.config.title.leftMargin;

			if (this.config.logo.visible) {
				// The logo is the only view added before the title, so currentViewId - 1 is its
				// id; for example the logo takes id 1, the counter moves to 2, and the rule points
				// at 1.
				titleParams.addRule(RelativeLayout.RIGHT_OF, currentViewId - 1);

				// The grey separator is written back into config.title.text itself, and the
				// startsWith check stops a rebind from adding it a second time.
				if (!this.config.title.text.startsWith("<font")) {
					this.config.title.text = "<font color='#a0a0a0'>| </font>"
							+ this.config.title.text;
				}
			}

			titleText.setText(CommonUtil
					.formatFromHtml(this.config.title.text));
			// 对文字的兼容，增加“%d%%”的百分比处理
			if (this.config.title.text.endsWith("(%d%%)")) {
				titleText.setText(CommonUtil.formatFromHtml(String.format(
						this.config.title.text, this.config.progress.progress)));
			}

			// Config sizes are in pixels and are converted to sp with the device density; the same
			// conversion is used for both buttons.
			titleText.setTextSize(ResolutionUtil.px2sp(this.config.title.textSize,
					ResolutionUtil.getDensity()));
			// The text color string comes from title.backgroundUrl; Color.parseColor throws
			// IllegalArgumentException when the string is not a colour it can parse.
			titleText.setTextColor(Color.parseColor(this.config.title.backgroundUrl));
			contentLayout.addView(titleText, titleParams);
			titleText.setId(currentViewId++);
		}

		// closeBtn
		if (this.config.closeButton.visible && this.config.closeButton.iconId != 0) {
			ImageView closeBtn = new ImageView(context);
			closeBtn.setBackgroundDrawable(null);
			closeBtn.setImageResource(this.config.closeButton.iconId);
			closeBtn.setScaleType(ImageView.ScaleType.FIT_END);

			closeLayout = new LinearLayout(context);
			closeLayout.setGravity(Gravity.RIGHT);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					this.config.closeButton.width, this.config.closeButton.height);
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			closeBtn.setLayoutParams(params);
			// Margins are set after setLayoutParams, but on the same params object, so they still
			// take effect.
			params.setMargins(this.config.closeButton.leftMargin,
					this.config.closeButton.topMargin, this.config.closeButton.rightMargin,
					this.config.closeButton.bottomMargin);
			closeLayout.addView(closeBtn);
			// The wrapper's width adds the button's left and right margins to its width so the
			// margined icon fits; its height borrows the title height, and it sits at the right
			// edge, centred vertically.
			RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
					config.closeButton.leftMargin + config.closeButton.rightMargin
							+ this.config.closeButton.width, // 把margin折算进去
					this.config.title.height);
			closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
			contentLayout.addView(closeLayout, closeBtnParams);
			closeLayout.setId(currentViewId++);
		}

		// progressBar
		if (this.config.progress.visible) {
			progressBar = new CustomProgressBar(context, this.config.progress);
			RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
					this.config.progress.width, this.config.progress.height);
			progressBarParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			progressBarParams.setMargins(this.config.progress.leftMargin,
					this.config.progress.topMargin, this.config.progress.rightMargin,
					this.config.progress.bottomMargin);

			contentLayout.addView(progressBar,
					progressBarParams);
			progressBar.setId(currentViewId++);
			// With a maximum of 100 the progress value is a percentage; the first value is posted
			// to the main handler and applied on a later pass of its queue.
			progressBar.setMax(100);
			
			AccountInfo.mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					progressBar.setProgress(UpdateGameDialogLayout.this.config.progress.progress);
					
				}
			});
		} else {
			// When there is no progress bar, a 1-pixel line with the progress width and margins
			// fills the same slot.
			TextView divide = new TextView(context);
			divide.setBackgroundColor(Color.parseColor("#20ffffff"));
			RelativeLayout.LayoutParams divideParams = new RelativeLayout.LayoutParams(
					this.config.progress.width, 1);
			divideParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			divideParams.setMargins(this.config.progress.leftMargin,
					this.config.progress.topMargin, this.config.progress.rightMargin,
					this.config.progress.bottomMargin);
			contentLayout.addView(divide, divideParams);
			divide.setId(currentViewId++);
		}

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayout.addView(contentLayout, contentParams);

		// 广告或者标题文字描述
		if (this.config.message.visible) {
			// The message text is taken from config.message.imageUrl and shown as plain text, not
			// HTML.
			String messageText = config.message.imageUrl;
			adText = new TextView(context);
			adText.setMinimumHeight(config.message.height);
			adText.setGravity(Gravity.CENTER_VERTICAL);
			adText.setText(messageText);

			LinearLayout.LayoutParams exViewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			exViewParams.weight = 1f;
			exViewParams.setMargins(this.config.message.leftMargin,
					this.config.message.topMargin, this.config.message.rightMargin,
					this.config.message.bottomMargin);
			rootLayout.addView(adText, exViewParams);

			adText.setId(currentViewId++);
		}

		// buttonView
		LinearLayout btnLayout = new LinearLayout(context);

		if (this.config.positiveButton.visible) {
			confirmButton = new DialogButton(context);
			confirmButton.setTextColor(Color.parseColor(this.config.positiveButton.backgroundUrl));
			confirmButton.setText(this.config.positiveButton.text);
			confirmButton.setTextSize(ResolutionUtil.px2sp(
					this.config.positiveButton.textSize, ResolutionUtil.getDensity()));
			confirmButton.setEnabled(this.config.positiveButton.enabled);
			// An enabled button loads its image using iconWidth and iconHeight; a disabled one may
			// first switch to normalColor, then loads using maxLength.
			if (this.config.positiveButton.enabled) {
				ImageLoader.loadImage(confirmButton, this.config.positiveButton.iconWidth,this.config.positiveButton.iconHeight);
			} else {
				if(StringUtil.isNotEmpty(this.config.positiveButton.normalColor))
					confirmButton.setTextColor(Color.parseColor(this.config.positiveButton.normalColor));
				ImageLoader.loadImage(confirmButton, this.config.positiveButton.maxLength);
			}
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					this.config.positiveButton.width, this.config.positiveButton.height);
			btnParams.weight = 1f;
			btnParams.setMargins(this.config.positiveButton.leftMargin,
					this.config.positiveButton.topMargin, this.config.positiveButton.rightMargin,
					this.config.positiveButton.bottomMargin);
			btnLayout.addView(confirmButton, btnParams);
		}

		if (this.config.negativeButton.visible) {
			cancelButton = new DialogButton(context);
			cancelButton.setTextColor(Color.parseColor(this.config.negativeButton.backgroundUrl));
			cancelButton.setText(this.config.negativeButton.text);
			cancelButton.setTextSize(ResolutionUtil.px2sp(
					this.config.negativeButton.textSize, ResolutionUtil.getDensity()));
			ImageLoader.loadImage(cancelButton,
					this.config.negativeButton.iconWidth,
					this.config.negativeButton.iconHeight);
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					this.config.negativeButton.width, this.config.negativeButton.height);
			btnParams.setMargins(this.config.negativeButton.leftMargin,
					this.config.negativeButton.topMargin, this.config.negativeButton.rightMargin,
					this.config.negativeButton.bottomMargin);
			btnParams.weight = 1f;
			btnLayout.addView(cancelButton, btnParams);
		}

		// The row always uses the positive button's margins, even when that button is hidden.
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		btnParams.setMargins(this.config.positiveButton.leftMargin, this.config.positiveButton.topMargin,
				this.config.positiveButton.rightMargin, this.config.positiveButton.bottomMargin);
		rootLayout.addView(btnLayout, btnParams);
		btnLayout.setId(currentViewId++);

		// If a child with id 0 (the root) is found, it is detached first, so after a rebind the
		// root is attached exactly once.
		if (findViewById(offset + 0) != null) {
			removeView(rootLayout);
		}
		LinearLayout.LayoutParams boxFrameLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootLayout.setPadding(0, 0, 0, this.config.paddingBottom);
		addView(rootLayout, boxFrameLayoutParams);
	}

	/**
	 * The listener goes on closeLayout, the wrapper, so its whole width, margins included,
	 * responds to taps.
	 */
	public void setCloseClickListener(View.OnClickListener listener) {
		// bindConfig builds the close button only when it has an icon.
		if (this.config.closeButton.visible && this.config.closeButton.iconId != 0) {
			closeLayout.setOnClickListener(listener);
		}
	}

	/**
	 * When the confirm button is hidden, the confirm action goes to the cancel button instead, so
	 * a single-button dialog still confirms; setCancelClickListener then leaves that button alone.
	 */
	public void setConfirmClickListener(View.OnClickListener listener) {
		if (this.config.positiveButton.visible) {
			confirmButton.setOnClickListener(listener);
		} else if (this.config.negativeButton.visible) {
			cancelButton.setOnClickListener(listener);
		}
	}

	/**
	 * The cancel button is wired only when both buttons are shown; when the confirm button is
	 * hidden, the cancel button already carries the confirm listener.
	 */
	public void setCancelClickListener(View.OnClickListener listener) {
		if (this.config.negativeButton.visible && this.config.positiveButton.visible) {
			cancelButton.setOnClickListener(listener);
		}
	}

	/**
	 * The update is posted to the main handler so it runs on the main thread's queue. Each view is
	 * updated only if a bind has created it.
	 */
	public void updateProgress(final int rate) {
		
		AccountInfo.mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (progressBar != null) {
					progressBar.setProgress(rate);
				}

				if (titleText != null) {
					// config.title.text is used as the format string; text without a format
					// specifier comes out unchanged, since String.format ignores the extra
					// argument.
					String tips = UpdateGameDialogLayout.this.config.title.text;
					titleText.setText(CommonUtil.formatFromHtml(String
							.format(tips, rate)));
				}
				
			}
		});
		
	}

	@Override
	public void destroy() {

	}

	/**
	 * The cap is 60% of screen height; with heightPixels 1920 it is 1152. A height of 1152 or more
	 * is reported as 1152 to sizeListener and passed on to super as 1152. A smaller height goes to
	 * super unchanged and is not reported.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		MsgLog.debug(TAG, "onSizeChanged", "We are in our onSizeChanged method,width=" + w + ",height=" + h);
		int maxHeight = (int)(metrics.heightPixels*0.6);
		if(h >= maxHeight){
			sizeListener.onResult(0, maxHeight);
			super.onSizeChanged(w, maxHeight, oldw, oldh);
		}else{
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	/**
	 * Returns null until bindConfig has stored a config.
	 */
	@Override
	public BaseConfig getConfig() {
		return config;
	}

}
