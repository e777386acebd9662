/*
 * Result status with a two-character code, which toString returns instead of the name.
 */
package cn.uc.paysdk.core.response;

/***
 * 返回的结果状态码
 * 
 */
public enum ResultCode {
	/** 处理成功 **/
	SUCCESSFUL("00"),
	/** 处理失败 **/
	FAILURE("01");

	private String code;

	private ResultCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}

	/**
	 * parse takes constant names like "SUCCESSFUL" and throws on unknown ones; fromCode takes
	 * codes, for example "01" gives FAILURE, and it returns null when none matches.
	 */
	public static ResultCode parse(String name) {
		return Enum.valueOf(ResultCode.class, name);
	}

	public static ResultCode fromCode(String code) {
		for (ResultCode s : values()) {
			if (code.equalsIgnoreCase(s.toString()))
				return s;
		}
		return null;
	}

	public String getCode() {
		return code;
	}
}
