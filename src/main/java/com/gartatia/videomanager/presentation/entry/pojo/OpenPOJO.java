/*
 * Open-screen response: a status code, 200 when cached, and its image list.
 */
package com.gartatia.videomanager.presentation.entry.pojo;

public class OpenPOJO {

	public int code;
	public OpenImageList data;


}
