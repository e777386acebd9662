/*
 * A horizontal, determinate progress bar coloured from a ProgressConfig. The config's title string
 * becomes the track background and its message string the fill colour, which a clipped layer
 * reveals in proportion to progress out of 100.
 */
package cn.uc.gamesdk.sa.plugin.msg.dialog.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ProgressBar;

import cn.uc.gamesdk.sa.plugin.msg.config.ProgressConfig;

/**
 * 自定义进度条
 * 
 */
public class CustomProgressBar extends ProgressBar {
	private final static String TAG = CustomProgressBar.class.getSimpleName();
	private ProgressConfig config;

	public CustomProgressBar(Context context, ProgressConfig config) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		this.config = config;
		setIndeterminate(false);
		setProgressDrawable(createProgressDrawable());
		// With a max of 100, progress values act as percentages, and 100 fills the bar.
		setMax(100);
		// Color.parseColor throws IllegalArgumentException on an unrecognised colour string, so a
		// bad config makes construction fail.
		setBackgroundColor(Color.parseColor(config.title));
	}

	/**
	 * Reads config, so config must be assigned before this runs, as the constructor does.
	 * ProgressBar sets the drawable's level from progress, and the ClipDrawable shows that share
	 * of the solid rectangle: at 30 of 100 it shows 30% of the width.
	 */
	private LayerDrawable createProgressDrawable() {
		GradientDrawable outerDrawable = new GradientDrawable();
		// 设置圆角
		outerDrawable.setCornerRadius(0);
		// 色彩设置
		outerDrawable.setColor(Color.parseColor(config.message));
		// 靠左水平裁剪
		ClipDrawable progressDrawable = new ClipDrawable(outerDrawable,
				2, ClipDrawable.HORIZONTAL);
		ClipDrawable[] layers = new ClipDrawable[1];
		layers[0] = progressDrawable;
		return new LayerDrawable(layers);
	}

}
