/*
 * Holds one cover image URL from the open-screen response.
 */
package com.gartatia.videomanager.presentation.entry.pojo;

public class OpenImage {
	public String cover;
}
