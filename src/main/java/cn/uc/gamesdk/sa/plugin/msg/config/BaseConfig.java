/*
 * Holds the layout and display settings of a UI element as public fields, which are filled and
 * rescaled by reflection. parseJson copies matching JSON entries into the public fields of the
 * runtime class, and recurses into fields that already hold nested config objects.
 * adaptToResolution and convertDipToPixels then walk the same public fields and rewrite every int
 * field that lacks a value-0 ResolutionAdapt annotation. setMargins and setPadding accept either
 * one number or four numbers joined by "::".
 */
package cn.uc.gamesdk.sa.plugin.msg.config;

import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.utils.common.ResolutionUtil;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public abstract class BaseConfig {

	@ResolutionAdapt(0)
	public static final int defaultAdapt = 0;
	public static final String SEPARATOR = "::";
	private static final String logTag = "BaseConfig";
	public boolean visible = true, enabled = true;
	public int x, y, leftMargin, topMargin, rightMargin, bottomMargin;
	public int paddingLeft, paddingTop, paddingRight, paddingBottom;
	public int height, width;
	public String titleText, textColor, backgroundName;
	@ResolutionAdapt(defaultAdapt)
	public int titleGravity, orientation, styleId;
	/**
	 * They carry drawable ids (a background, a button's normal and pressed images), so they are
	 * not scaled.
	 */
	@ResolutionAdapt(defaultAdapt)
	public int iconWidth, iconHeight;

	public void setMargins(String margin) {
		int[] marginArray = parseFourValues(margin);
		// All four parts must be non-zero, so "10::0::10::10", or any parse failure, leaves every
		// margin unchanged; setPadding follows the same rule.
		if (marginArray[0] != 0 && marginArray[1] != 0 && marginArray[2] != 0 && marginArray[3] != 0) {
			this.leftMargin = marginArray[0];
			this.topMargin = marginArray[1];
			this.rightMargin = marginArray[2];
			this.bottomMargin = marginArray[3];
		}
	}

	public void setPadding(String padding) {
		int[] paddingArray = parseFourValues(padding);
		if (paddingArray[0] != 0 && paddingArray[1] != 0 && paddingArray[2] != 0 && paddingArray[3] != 0) {
			this.paddingLeft = paddingArray[0];
			this.paddingTop = paddingArray[1];
			this.paddingRight = paddingArray[2];
			this.paddingBottom = paddingArray[3];
		}
	}

	/**
	 * Returns four values, with zero where a part is missing, non-positive or unparsable; a null
	 * string throws NullPointerException at contains.
	 */
	private int[] parseFourValues(String valueStr) {
		int[] values = {0, 0, 0, 0};
		if (!valueStr.contains(SEPARATOR)) {
			try {
				// One number fills all four slots, so "8" gives {8,8,8,8}, while "-8" or "abc"
				// gives all zeros.
				int value = Integer.parseInt(valueStr);
				for (int i = 0; i < 4; i++) {
					if (value > 0) {
						values[i] = value;
					}
				}
			} catch (Exception e) {
			}
		} else {
			String[] arrays = valueStr.split(SEPARATOR);
			if (arrays.length == 4) {
				for (int i = 0; i < 4; i++) {
					try {
						int value = Integer.parseInt(arrays[i]);
						if (value > 0) {
							values[i] = value;
						}
					} catch (Exception e) {
						// A bad part stops parsing and keeps the earlier parts, so "4::5::x::6"
						// gives {4,5,0,0}, which the callers then reject.
						return values;
					}
				}
			}
		}
		return values;
	}

	public void adaptToResolution() {

		// getFields returns the public fields of this runtime class and its superclasses,
		// including static ones.
		Field[] declareFields = this.getClass().getFields();

		for (int i = 0; i < declareFields.length; i++) {
			Field field = declareFields[i];
			boolean needToAdapt = true;
			ResolutionAdapt configAnnotation = field.getAnnotation(ResolutionAdapt.class);
			// Only an annotation value of 0 exempts a field; because the default is 0, a bare
			// @ResolutionAdapt exempts the field too.
			if (configAnnotation != null && configAnnotation.value() == defaultAdapt) {
				MsgLog.debug(logTag, "resolutionAdapt", "Field name \"" + this.getClass().getName() + SEPARATOR + field.getName() + "\" need not to adapt!");
				needToAdapt = false;
			}
			if (needToAdapt && "int".equals(field.getType().getName())) {
				if ("iconDirection".equals(field.getName())) {
					continue;
				}
				try {
					int value = field.getInt(this);
					// Zero and negative values stay as they are; only positive values pass through
					// getAdaptiveResult.
					if (value > 0) {
						int adaptedField = ResolutionUtil.getAdaptiveResult(value);
						MsgLog.debug(getClass().getSimpleName(), "resolutionAdapter", String.format("%s [ %d -> %d ]", field.getName(),
								field.getInt(this), adaptedField));
						field.setInt(this, adaptedField);
					}
				} catch (IllegalArgumentException e) {
					MsgLog.warn(logTag, "resolutionAdapter", "非法参数异常", e);
				} catch (IllegalAccessException e) {
					MsgLog.warn(logTag, "resolutionAdapter", "非法访问出错", e);
				}
			}
		}
	}

	/**
	 * Uses the same field filter as adaptToResolution, but sends every eligible int through
	 * dip2Px, zero and negatives included.
	 */
	public void convertDipToPixels() {
		Field[] declareFields = this.getClass().getFields();

		for (int i = 0; i < declareFields.length; i++) {
			Field field = declareFields[i];
			boolean needToAdapt = true;
			ResolutionAdapt configAnnotation = field.getAnnotation(ResolutionAdapt.class);
			if (configAnnotation != null && configAnnotation.value() == defaultAdapt) {
				MsgLog.debug(logTag, "resolutionAdapt", "Field name \"" + this.getClass().getName() + SEPARATOR + field.getName() + "\" need not to adapt!");
				needToAdapt = false;
			}

			if (needToAdapt && "int".equals(field.getType().getName())) {
				if ("iconDirection".equals(field.getName())) {
					continue;
				}
				try {
					int adaptedField = ResolutionUtil.dip2Px(field.getInt(this));
					field.setInt(this, adaptedField);
				} catch (IllegalArgumentException e) {
					MsgLog.warn(logTag, "resolutionAdapt_Px2Dp", "非法参数异常", e);
				} catch (IllegalAccessException e) {
					MsgLog.warn(logTag, "resolutionAdapt_Px2Dp", "非法访问出错", e);
				}
			}
		}
	}

	/**
	 * 按公共字段名从 JSON 中读取值，嵌套的配置对象递归解析
	 */
	public BaseConfig parseJson(JSONObject jsonObj, BaseConfig baseConfig) {
		if (jsonObj == null) {
			return null;
		}
		// The class comes from the receiver, so a subclass instance parses into its own fields; a
		// given baseConfig is filled in place and returned.
		Class clazz = BaseConfig.this.getClass();
		BaseConfig configInner = baseConfig;
		try {
			if (configInner == null) {
				// Without a target, a new instance is made with the no-argument constructor; if
				// that fails, null is returned.
				configInner = (BaseConfig) clazz.newInstance();
			}
			Field[] fields = clazz.getFields();
			for (Field field : fields) {
				String paramsName = field.getName();

				Object fieldValue = field.get(configInner);
				// Only non-null nested configs are parsed here; a null nested field falls to the
				// branch below, where a JSON object never matches its type, so the field stays
				// null.
				if (fieldValue instanceof BaseConfig) {
					JSONObject valueInJson = jsonObj.optJSONObject(paramsName);
					if (valueInJson != null) {
						Class<?> fieldClass = field.getType();
						if (fieldValue == null) {
							fieldValue = fieldClass.newInstance();
						}

						Method method = fieldClass.getMethod("parseJson", new Class[]{JSONObject.class, BaseConfig.class});
						// The nested call returns null when its own parsing fails, and that null
						// is then stored in the field.
						fieldValue = method.invoke(fieldValue, new Object[]{valueInJson, fieldValue});
						field.set(configInner, fieldValue);
					}
				} else if (!Modifier.isStatic(field.getModifiers())) {
					Object valueInJson = jsonObj.opt(paramsName);
					if (valueInJson != null) {
						// {"width":120} yields an Integer stored by unboxing, and
						// {"titleText":"Hi"} yields a matching String; JSONObject.NULL passes
						// neither test. A wrapper the field cannot take, such as 120 for a String
						// field, throws IllegalArgumentException and the whole call returns null.
						if (field.getType().getName().equals(valueInJson.getClass().getName()) || isPrimitiveWrapper(valueInJson.getClass())) {
							// value's class matches the field type, or is a primitive wrapper
							field.set(configInner, valueInJson);
						}
					}
				}
			}
			MsgLog.debug(clazz.getName(), "parseJson", "解析控件配置JSON数据完成");
			return configInner;
		} catch (IllegalArgumentException e) {
			MsgLog.warn(clazz.getName(), "parseJson", "非法参数异常", e);
		} catch (IllegalAccessException e) {
			MsgLog.warn(clazz.getName(), "parseJson", "非法访问出错", e);
		} catch (NoSuchMethodException e) {
			MsgLog.warn(clazz.getName(), "parseJson", "方法访问出错", e);
		} catch (InvocationTargetException e) {
			MsgLog.warn(clazz.getName(), "parseJson", "对方法内部抛出异常", e);
		} catch (InstantiationException e) {
			MsgLog.warn(clazz.getName(), "parseJson", "实例化出错", e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private boolean isPrimitiveWrapper(Class clz) {

		boolean isPrimitive = false;
		try {
			// Wrapper classes expose a public static TYPE that holds their primitive class;
			// classes without it throw here and are reported as false.
			isPrimitive = ((Class) clz.getField("TYPE").get(null)).isPrimitive();
		} catch (Exception e) {

		}
		return isPrimitive;
	}

	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface ResolutionAdapt {
		int value() default 0;
	}
}
