/*
 * Topic card data read by Gson. The annotations map JSON keys to fields, so the targetUri key
 * fills targetUrl, while unannotated fields use their own names.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.google.gson.annotations.SerializedName;
import com.jalmelio.mxauth.entity.UserProInfo;

public class TwCardTopicPOJO {
    public String resid;

    @SerializedName("thumb")
    public String thumb;  // 缩略图地址
    @SerializedName("cover")
    public String cover;
    @SerializedName("targetUri")
    public String targetUrl;
    public String title;
    public String desc;
    public UserProInfo userInfo;
}
