package com.gartatia.videomanager.transcribe.data;

import java.util.ArrayList;

/**
 * 音乐列表
 */
public class MusicPOJO {

	/** 音乐列表 */
	public ArrayList<MusicEntity> list;
}
