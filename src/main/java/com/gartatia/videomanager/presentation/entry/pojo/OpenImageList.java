/*
 * Wraps the list of cover images inside the open-screen response.
 */
package com.gartatia.videomanager.presentation.entry.pojo;

import java.util.ArrayList;

public class OpenImageList {
	public ArrayList<OpenImage> list;
}
