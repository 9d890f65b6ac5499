/*
 * Saves a Weibo token's uid, access token and expiry time into a private SharedPreferences file.
 */
package com.jalmelio.mxauth.platform.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboLoginStore {
	public static void saveLoginInfo(Context context, Oauth2AccessToken accessToken) {
		// A null context or token returns without writing, and the caller is not told.
		if (context == null || accessToken == null) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences("jalmelio_weibo_login_info",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", accessToken.getUid());
		editor.putString("access_token",accessToken.getToken());
		editor.putLong("expires_in",accessToken.getExpiresTime());
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}
	
}
