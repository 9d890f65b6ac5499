/*
 * Maps a JSON "success" boolean onto isSuccess through Gson's SerializedName.
 */
package com.gartatia.videomanager.presentation.entry.pojo;

import com.google.gson.annotations.SerializedName;

public class ResultPOJO {
	@SerializedName("success") public boolean isSuccess;
}
