/*
 * Signs in with Weibo SSO. login() builds the app's auth info and an SsoHandler, then authorizes
 * with a listener. On a valid token, that listener saves it through WeiboLoginStore and then
 * passes the uid and token to the callback. Invalid tokens, cancellations and SDK exceptions only
 * show toasts.
 */
package com.jalmelio.mxauth.platform.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLogin {
	
	private WeiboLoginCallback callback;
	private Activity activity;
	/**
	 * Rebuilt on each login() call, along with ssoHandler.
	 */
	private com.sina.weibo.sdk.auth.AuthInfo weiboAuth;
	/**
	 * Assigned in login() and set back to null by each of the three listener outcomes.
	 */
	public com.sina.weibo.sdk.auth.sso.SsoHandler ssoHandler;

	public WeiboLogin(Activity activity, WeiboLoginCallback callback) {
		super();
		this.activity = activity;
		this.callback = callback;
	}

	public void login() {
		try {
			weiboAuth = new com.sina.weibo.sdk.auth.AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
					 "https://media.app.example",
					"email,direct_messages_read,direct_messages_write,"
							+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
							+ "follow_app_official_microblog,"
							+ "invitation_write");
			
			ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(activity, weiboAuth);
			ssoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					ssoHandler = null;
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
					ssoHandler = null;
					Toast.makeText(activity, "取消登录", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Bundle values) {
					ssoHandler = null;

					// parseAccessToken reads the token from the returned bundle; isSessionValid
					// decides between saving it and showing the code-error toast.
					Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
					if (accessToken.isSessionValid()) {
						// The save happens before the callback, so the stored credentials already
						// exist when onSuccess runs.
						WeiboLoginStore
								.saveLoginInfo(activity, accessToken);

						callback.onSuccess(accessToken.getUid(), accessToken.getToken());

					} else {
						Toast.makeText(activity, "微博登录code异常", Toast.LENGTH_SHORT)
								.show();

					}
				}
			});
		} catch (Exception e) {
			// Any exception while building the auth objects or starting authorization ends here
			// with a toast, and the callback is not called.
			Toast.makeText(activity,
					"登录失败！请监测是否安装微博客户端！", Toast.LENGTH_SHORT).show();
		}

	}


	public interface WeiboLoginCallback {

		void onSuccess(String userId, String token);
	}


}
