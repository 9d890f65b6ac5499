package com.mx.zendezo;

import android.os.Environment;

/**
 * 下载文件的保存目录。每个目录都以 '/' 结尾，因为路径按 目录 + 文件名 + id + 类型 拼接（见 TaskQueue）。
 */
public class DownloadConstants {
	/** 下载根目录 */
	private static final String ROOT_FOLDER = Environment.getExternalStorageDirectory().toString() + "/jalmelio/download/";

	/** 默认（其他模块）文件目录 */
	public static final String DEFAULT_FILE_FOLDER = ROOT_FOLDER + "file/";
	/** 默认（其他模块）临时文件目录 */
	public static final String DEFAULT_TEMP_FOLDER = DEFAULT_FILE_FOLDER + "temp/";

	/** 主题文件目录 */
	public static final String THEME_FILE_FOLDER = ROOT_FOLDER + "theme/";
	/** 主题临时文件目录 */
	public static final String THEME_TEMP_FOLDER = THEME_FILE_FOLDER + "temp/";

	/** 广告文件目录 */
	public static final String AD_FILE_FOLDER = ROOT_FOLDER + "ad/";
	/** 广告临时文件目录 */
	public static final String AD_TEMP_FOLDER = AD_FILE_FOLDER + "temp/";

	/** 插件文件目录 */
	public static final String PLUGIN_FILE_FOLDER = ROOT_FOLDER + "plugin/";
	/** 插件临时文件目录 */
	public static final String PLUGIN_TEMP_FOLDER = PLUGIN_FILE_FOLDER + "temp/";
}
