/*
 * Measures and deletes files for the cache settings. getFileSize walks a path, sums file lengths
 * recursively and formats the total. deleteFile removes a tree depth-first, renaming each entry
 * before it deletes it.
 */
package com.gartatia.videomanager.presentation.setting.filesize;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileSizeUtil {

	/**
	 * 通过文件长度获取文件大小，文件不存在时为0（不创建：缓存根目录不存在时，建一个同名文件会挡住之后的下载和图片缓存）
	 *
	 * @throws IOException
	 */
	private static long getFileLength(File file) throws IOException {
		// available() returns an int, so one file counts at most Integer.MAX_VALUE bytes. A
		// missing file counts as 0.
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 通过递归读取文件夹及子文件夹大小之和
	 *
	 * @throws IOException
	 */
	private static long getDirectorySize(File file) throws IOException {
		long size = 0;
		File flist[] = file.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size += getDirectorySize(flist[i]);
			} else {
				size += getFileLength(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 使用DecimalFormat对文件大小进行格式化
	 * 
	 * @param size
	 *            文件大小
	 * @return string
	 */
	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSize = "";
		// Units step by 1024 with two decimals: 1536 becomes 1.50KB and 500 becomes 500.00B. Only
		// zero prints as 0B.
		if (size == 0) {
			fileSize = "0B";
		} else if (size < 1024) {
			fileSize = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSize = df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			fileSize = df.format((double) size / 1048576) + "MB";
		} else {
			fileSize = df.format((double) size / 1073741824) + "GB";
		}
		return fileSize;
	}

	/**
	 * 返回格式化后的大小
	 */
	public static String getFileSize(String path) {
		long size = 0;
		File file = new File(path);
		try {
			if (file.isDirectory()) {
				size = getDirectorySize(file);
			} else {
				size = getFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return formatSize(size);
	}
	/**
	 * 删除文件
	 *
	 * @param file
	 *            文件目录
	 */
	public static void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				renameAndDelete(file);
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				if (files==null || files.length==0) {
					renameAndDelete(file);
					return;
				}
				// Children are removed before the directory itself, because a non-empty directory
				// cannot be deleted.
				for (File f : files) {// 遍历目录下所有的文件
					deleteFile(f);
				}
				renameAndDelete(file);
			}
		}
	}

	private static boolean renameAndDelete(File target){
		boolean result = false;
		if(target!=null){
			// Moves the entry to a name made from the current time in milliseconds, in the same
			// parent directory, and deletes it under that name. The result is the outcome of that
			// delete.
			String location = target.getParent() + File.separator + System.currentTimeMillis();
			File newFile = new File(location);
			target.renameTo(newFile);
			result = newFile.delete();
		}
		return result;
	};
}
