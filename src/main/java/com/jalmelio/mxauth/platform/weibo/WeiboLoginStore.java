package com.jalmelio.mxauth.platform.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.a_2;

public class WeiboLoginStore {
	/**
	 * A null context or token saves nothing. commit writes synchronously before it returns.
	 */
	public static void saveLoginInfo(Context context, a_2 accessToken) {
		if (context == null || accessToken == null) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences("jalmelio_weibo_login_info",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", accessToken.b());
		editor.putString("access_token",accessToken.c());
		editor.putLong("expires_in",accessToken.d());
		editor.commit();
	}
	
}
