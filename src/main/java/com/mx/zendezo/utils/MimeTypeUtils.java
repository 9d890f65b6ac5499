/*
 * Maps a file name's last extension, lower-cased, to a MIME type through the system's MimeTypeMap.
 */
package com.mx.zendezo.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 根据文件扩展名取 MIME 类型
 */
public class MimeTypeUtils {

	/**
	 * For example "app42.apk" gives "application/vnd.android.package-archive". A file without an
	 * extension, or with one the system does not know, gives the wildcard type (any type).
	 */
	public static String getMimeType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		// Needs a dot that is not the last character: "a." and "README" skip the lookup, and for
		// "x.tar.GZ" only "gz" is looked up.
		if (dot >= 0 && dot < name.length() - 1) {
			String extension = name.substring(dot + 1).toLowerCase(Locale.US);
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type != null ? type : "*/*";
	}
}
