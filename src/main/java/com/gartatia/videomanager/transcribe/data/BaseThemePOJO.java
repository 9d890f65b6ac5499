/*
 * Holds the id and download address shared by theme items, read by Gson from the JSON keys sthid
 * and targetUrl.
 */
package com.gartatia.videomanager.transcribe.data;

import com.google.gson.annotations.SerializedName;

public class BaseThemePOJO {
    /**
     * 滤镜/特效/背景音乐ID
     */
    @SerializedName("sthid")
    public String id;

    /**
     * download url
     */
    @SerializedName("targetUrl")
    public String downUrl;
}
