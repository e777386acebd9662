/*
 * Holds one display template parsed from JSON: its name, layout name, display type, position and
 * size. Position and size are converted to screen pixels as soon as they are parsed.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

import android.view.WindowManager;

import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.utils.common.ResolutionUtil;

import org.json.JSONObject;

public class DisplayMode
{
    /**
     * JSON field names read by the constructor. Position and size come from the nested layout_attr
     * object.
     */
    class Keys
    {
        public static final String HEIGHT = "height";
        public static final String WIDTH = "width";
        public static final String TEMPL_NAME = "templ_name";
        public static final String KEY_X = "x";
        public static final String KEY_Y = "y";
        public static final String LAYOUT_ATTR = "layout_attr";
        public static final String DISP_TYPE = "disp_type";
        public static final String LAYOUT_NAME = "layout_name";
    }

    /**
     * Marks a value absent in the JSON. toString leaves such values out.
     */
    public static final float UNSET_VALUE = -99;
    private static final String TAG = "DisplayMode";

    /**
     * 可以通过width和height指定实际布局尺寸。
     */
    public float width = UNSET_VALUE;
    public float height = UNSET_VALUE;

    public float x = UNSET_VALUE;
    public float y = UNSET_VALUE;

    /**
     * 布局名称。
     */
    public String layoutName;

    /**
     * 映射到显示类DisplayType的取值。
     */
    public String displayType;

    /**
     * 模板展示名称。
     */
    public String name;

    /**
     * 解析构造器
     * 
     * @param json
     */
    public DisplayMode(JSONObject json)
    {
	// With null JSON the strings stay null and every number stays UNSET_VALUE. convert is skipped,
	// so width and height do not become WRAP_CONTENT.
	if (json != null)
	{
	    name = json.optString(Keys.TEMPL_NAME, null);
	    layoutName = json.optString(Keys.LAYOUT_NAME, null);
	    displayType = json.optString(Keys.DISP_TYPE, null);

	    JSONObject attrObj = json.optJSONObject(Keys.LAYOUT_ATTR);
	    if (attrObj != null)
	    {
		x = (float) attrObj.optDouble(Keys.KEY_X, UNSET_VALUE);
		y = (float) attrObj.optDouble(Keys.KEY_Y, UNSET_VALUE);
		width = (float) attrObj.optDouble(Keys.WIDTH, UNSET_VALUE);
		height = (float) attrObj.optDouble(Keys.HEIGHT, UNSET_VALUE);
	    }
	    // Logs the values as they arrive, before conversion.
	    MsgLog.debug(TAG, "DisplayMode", "下发配置：" + toString());
	    convert();
	}
    }

    /**
     * 将模板中的像素等单位转换为实际像素。
     */
    private void convert()
    {
	int srcheight = ResolutionUtil.getScreenHeight();
	int srcwidth = ResolutionUtil.getScreenWidth();
	// A missing x or y stays UNSET_VALUE, while a missing width or height becomes WRAP_CONTENT.
	x = toPixels(x, srcwidth, UNSET_VALUE);
	y = toPixels(y, srcheight, UNSET_VALUE);
	// 字段长宽默认值的特殊情况，需要做特殊处理
	width = toPixels(width, srcwidth, WindowManager.LayoutParams.WRAP_CONTENT);
	height = toPixels(height, srcheight, WindowManager.LayoutParams.WRAP_CONTENT);
	MsgLog.debug(TAG, "convert", toString());
    }

    private boolean isRatio(double d)
    {
	return d > 0f && d <= 1f;
    }

    /**
     * Values in (0, 1] are a fraction of the screen size, values above 1 are dip and are truncated
     * to int first, and 0 or other negatives pass through unchanged. Example on a 1080-pixel side:
     * 0.5 gives 540, 1.0 gives 1080, and 48.7 gives dip2Px(48).
     */
    private float toPixels(float original, int screenSize, float defaultValue)
    {
	if (original != DisplayMode.UNSET_VALUE)
	{
	    if (isRatio(original))
	    {
		// 是一个屏幕百分比，按照屏幕分辨率来算。
		original = original * screenSize;
	    }
	    else if (original > 1)
	    {
		// 大于1，那就认为是一个dip像素值。（大于1是说明，不是屏幕百分比。）
		original = ResolutionUtil.dip2Px((int) original);
	    }
	}
	else
	{
	    original = defaultValue;
	}
	return original;
    }

    @Override
    public String toString()
    {
	StringBuilder sb = new StringBuilder();
	sb.append("template:" + name);
	if (x != UNSET_VALUE)
	    sb.append(" x:" + x);
	if (y != UNSET_VALUE)
	    sb.append(" y:" + y);
	if (width != UNSET_VALUE)
	    sb.append(" width:" + width);
	if (height != UNSET_VALUE)
	    sb.append(" height:" + height);
	return sb.toString();
    }
}
