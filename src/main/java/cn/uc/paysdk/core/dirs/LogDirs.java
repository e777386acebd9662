/*
 * Makes the log folder from baseDir followed directly by subDir, with no separator added between
 * them.
 */
package cn.uc.paysdk.core.dirs;

import java.io.File;

/**
 * 日志文件目录
 */
public class LogDirs {

	/**
	 * 日志目录为 baseDir + subDir，不存在时创建
	 */
	public static void init(String subDir, String baseDir) {
		new File(baseDir + subDir).mkdirs();
	}
}
