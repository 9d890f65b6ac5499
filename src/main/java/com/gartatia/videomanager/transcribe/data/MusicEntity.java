/*
 * Describes one piece of music, from download JSON or from the device, together with its selection
 * and download flags and the start point chosen for trimming. Changing the selection through
 * setSelected clears that start point, and the time helpers format milliseconds through MusicUtil.
 */
package com.gartatia.videomanager.transcribe.data;

import com.google.gson.annotations.SerializedName;
import com.gartatia.videomanager.transcribe.utils.MusicUtil;

/**
 * 音乐
 */
public class MusicEntity extends BaseThemePOJO {

	/**
	 * 音乐名称
	 */
	@SerializedName("themeDisplayName")
	public String title;

	/**
	 * 演唱者
	 */
	public String artist;

	/**
	 * 分类
	 */
	public String category;

	/**
	 * 音频总时长(毫秒)
	 */
	public long duration;

	/**
	 * 音频大小
	 */
	public long size;

	/**
	 * 原生音乐文件保存路径 theme本地保存文件名
	 */
	public String filePath;

	public String themeName;

	public boolean isMP3;

	/**
	 * 是否被选中
	 */
	public boolean isSelected = false;

	/**
	 * 截取起始时间（毫秒）
	 */
	public int chooseStartTime = -1;

	/**
	 * 下载完成
	 */
	public boolean isDownFinish;

	/**
	 * 可以播放
	 */
	public boolean isCanPlay;

	/**
	 * 可以剪切
	 */
	public boolean isCanSplit;

	/**
	 * 正在下载
	 */
	public boolean isDownloading = false;

	/**
	 * 新下载
	 */
	public boolean isNewDownload = false;

	/**
	 * 来自本机
	 */
	public boolean isFromNative;

	/**
	 * 获取音乐最大时间
	 */
	public String getMaxTime() {
		return MusicUtil.millisecondToSecond(this.duration);
	}

	public String getStartFormTime() {
		// A value of -1 means no start has been chosen, so a prompt is returned; otherwise, for
		// example, 30000 ms is formatted by MusicUtil into a "from … cut" label.
		return chooseStartTime == -1 ? "滑动选择截取起始时间" : String.format("从 %s 截取", MusicUtil.millisecondToSecond(chooseStartTime));
	}

	public boolean isCanPlaying() {
		return isSelected && isDownFinish;
	}

	public boolean isMinimumRetention() {
		// At least 15 seconds must remain after the start: a duration of 40000 with a start of
		// 30000 leaves 10000, giving false. With a start of -1, the subtraction counts one extra
		// millisecond.
		return (duration - chooseStartTime) >= 15 * 1000;
	}

	public MusicEntity() {
		super();
	}

	/**
	 * Music from the device counts as downloaded and playable at once, while trimming stays off.
	 */
	public MusicEntity(boolean isFromNative) {
		// 是否来自本地
		this.isFromNative = isFromNative;
		this.isDownFinish = isFromNative;
		// 可以播放
		this.isCanPlay = isFromNative;
		// 是否可以剪切
		this.isCanSplit = false;
		this.isSelected = false;

	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		// Any change of selection clears the chosen start, so a new trim point has to be picked.
		this.chooseStartTime = -1;
	}

	@Override
	public String toString() {
		return String.format("id = %s, title = %s", this.id, this.title);
	}

}
