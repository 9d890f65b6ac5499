package com.jalmelio.sdk.imageloader;

import android.graphics.Bitmap;
import android.os.Environment;

public class CacheConfig {
	/**
	 * 本地加载、网络加载
	 */
	public static enum LoadType {
		/** 网络加载 */
		NET,
		/** 本地加载SD卡 */
		LOCAL,
		/** 加载未安装的 APK */
		UNINSTALL_APK_PREVIEW,
		/** 加载已安装的APK */
		INSTALL_APK_DRAW,
		/** 加载 drawable 已有的资源 */
		RESOURCE
	}

	/**
	 * 普通显示、圆形显示、圆角显示
	 */
	public static enum ShowType {
		/** 默认普通矩形显示 */
		NORMAL,
		/** 圆形显示 */
		ROUND,
		/** 圆角显示 */
		ROUND_CORNER
	}

	/**
	 * 可选的保存类型 jpg 或 png
	 */
	public static enum SaveType {
		/** 用默认的方式进行保存 */
		DEFAULT,
		/** jpg 类型 */
		JPG,
		/** png 类型 */
		PNG
	}

	/**
	 * 是否启用调试模式
	 */
	public static boolean enableDebug = false;

	/**
	 * 缓存的图片在SD卡上的保存路径
	 */
	public final static String picturePath = Environment.getExternalStorageDirectory().toString() + "/jalmelio/picture/pic/";

	/**
	 * 图片压缩方式，默认是 jpg
	 */
	public final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
}
