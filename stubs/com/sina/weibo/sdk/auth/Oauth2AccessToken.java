// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken): a Weibo user's uid, access
// token and expiry time (ms since the epoch). An empty token has uid "" and token "".
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    /**
     * Reads "uid", "access_token" and "expires_in" (seconds from now) of a sign-in answer.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (values == null) {
            return accessToken;
        }
        accessToken.setUid(values.getString("uid", ""));
        accessToken.setToken(values.getString("access_token", ""));
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
            } catch (NumberFormatException e) {
                accessToken.setExpiresTime(0);
            }
        }
        return accessToken;
    }

    /** A token is valid when it is not empty and has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setUid(String uid) {
        this.uid = uid == null ? "" : uid;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
