/*
 * Holds one topic: resid, title, thumb, desc, cover, the author's UserProfile and a target link.
 */
package com.gartatia.videomanager.presentation.home.pojo;

import com.google.gson.annotations.SerializedName;
import com.jalmelio.mxauth.entity.UserProfile;

public class TwTopicPOJO {
    public String resid;
    public String title;
    public String thumb;
    public String desc;
    public UserProfile userInfo;
    public String cover;
    /**
     * Filled from the JSON key targetUri.
     */
    @SerializedName("targetUri")
    public String targetUrl;
}
