package com.gartatia.videomanager.transcribe.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;

import java.io.File;
import java.util.ArrayList;

public class MaskPOJO {
	/** 文件路径 */
	@SerializedName("file")
	private String filePath;

	/** 遮罩名字 */
	public String title;

	/** 图片数量 */
	public int imgNum;

	private ArrayList<String> imgs;

	/**
	 * Returns null when there are no images; otherwise the first image under the mask root and
	 * filePath is used as the icon.
	 */
	public String getIcoPath(Context mContext) {
		if (imgs == null || imgs.size() == 0) {
			return null;
		}
		return ThemeUtil.getMaskRootPath(mContext) + File.separator + filePath + File.separator + imgs.get(0);
	}

	/**
	 * Builds a full path for every image name, in list order. No list gives an empty one.
	 */
	public ArrayList<String> getImgs(Context mContext) {
		ArrayList<String> temp = new ArrayList<String>();
		if (imgs == null) {
			return temp;
		}
		for (String img : imgs) {
			temp.add(ThemeUtil.getMaskRootPath(mContext) + File.separator + filePath + File.separator + img);
		}
		return temp;
	}

}
