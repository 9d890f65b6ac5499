/*
 * Person card data: a target URL, a numeric user id and the user's profile info.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.jalmelio.mxauth.entity.UserProInfo;

public class TwCardPersonPOJO {

    public String targetUrl;
    public int uid;
    public UserProInfo userInfo;
}
