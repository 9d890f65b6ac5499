package com.gartatia.videomanager.transcribe.data;

import java.util.ArrayList;

/**
 * 音乐频道下载Json
 */
public class MusicChannelPOJO {

	/** 频道列表 */
	public ArrayList<MusicChannelEntity> list;
}
