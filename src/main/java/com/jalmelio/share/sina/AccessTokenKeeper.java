/*
 * Stores a Weibo OAuth token in private shared preferences and rebuilds it from them. The file
 * name and keys form the contract with the other writer, so changing them loses stored sign-ins.
 */
package com.jalmelio.share.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the same prefs (jalmelio_weibo_login_info: uid, access_token,
 * expires_in) that mxauth's WeiboLoginStore writes, so a Weibo sign-in from either side is reused.
 */
public class AccessTokenKeeper {

    private static final String PREFS_NAME = "jalmelio_weibo_login_info";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        SharedPreferences.Editor editor = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        editor.putLong("expires_in", token.getExpiresTime());
        // commit writes synchronously on the calling thread; a null context or token leaves the
        // stored values untouched.
        editor.commit();
    }

    /**
     * Never null: with nothing stored the token's uid and token are "".
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        // With a null context no prefs are read, and the token keeps the defaults its no-argument
        // constructor sets.
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        // An absent expiry reads as 0.
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return token;
    }
}
