/*
 * Wraps the AuthClient endpoints in Observables that run the request on an RxJava io thread and
 * deliver results on the Android main thread. Login replies pass through LoginMapper, which
 * persists the user through AuthManager and broadcasts the new state. MxAuthStateReceiver forwards
 * that broadcast back to AuthManager, and logout clears the store and broadcasts the logged-out
 * state. A profile fetch turns a non-200 code into an error, login turns it into a null item, and
 * the other calls pass the raw result on for the caller to check.
 */
package com.jalmelio.mxauth.srv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartatia.videomanager.data.entity.ApiResultEntity;
import com.jalmelio.mxauth.entity.UserAuthInfo;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AuthService {
	private Context appContext;

	public static AuthService getInstance(Context app) {
		return Holder.INSTANCE.init(app);
	}

	private AuthService init(Context app) {
		// Stored as the application context so the singleton does not hold an Activity.
		appContext = app.getApplicationContext();
		return this;
	}

	/**
	 * token换取UserAuthInfo
	 * 
	 * @param token
	 */
	public Observable<UserAuthInfo> fetchProfile(String token) {
		// map sits before observeOn, so this check runs on the io thread; only the emitted result
		// or error crosses to the main thread.
		return AuthClient.getApi().getProfile(token)
				// 如果结果不为200则将错误抛给外层
				.map(new Func1<ApiResultEntity<UserAuthInfo>, UserAuthInfo>() {
					@Override
					public UserAuthInfo call(
							ApiResultEntity<UserAuthInfo> result) {
						if (result.code != 200) {
							Log.i("info", "Error call: result.data:"
									+ result.data + "::::::"
									+ result.code);
							// The server message becomes the subscriber's onError, so callers
							// never receive a non-200 result as an item.
							throw new RuntimeException(result.message);
						} else {
							Log.i("info", "call: result.data:"
									+ result.data.toString() + "::::::"
									+ result.code);
							return result.data;
						}
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
	}

	public Observable<UserAuthInfo> loginQq(String openId, String accessToken) {
		return AuthClient.getApi().qqLogin(openId, accessToken)
				.map(new LoginMapper()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
	}

	public Observable<UserAuthInfo> loginWeibo(String openId, String accessToken) {
		return AuthClient.getApi().weiboLogin(openId, accessToken)
				.map(new LoginMapper()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
	}

	// 修改用户密码
	public Observable<ApiResultEntity> changePassword(String token,
			String passwordOld, String passwordNew) {
		return AuthClient
				.getApi()
				.changePassword(token, passwordOld, passwordNew)
				.map(new Func1<ApiResultEntity, ApiResultEntity>() {

					@Override
					public ApiResultEntity call(ApiResultEntity t) {
						// Identity mapping: both success and failure results reach onNext, and the
						// caller reads code.
						return t;
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());

	}
	public Observable<ApiResultEntity<Boolean>> updateProfile(String token,
			String gender, String nickname, String slogan) {
		return AuthClient.getApi().updateProfile(token, gender, nickname, slogan).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());

	}

	// 退出登录
	public void logout() {
		// Clearing comes before broadcasting because AuthManager reloads preferences when the
		// broadcast arrives, so it reloads after the entry is gone.
		AuthManager.getInstance(appContext).clearAuthInfo();
		Intent intent = new Intent("com.jalmelio.mxauth.state.broadcast");
		intent.putExtra("isLogin", false);
		appContext.sendBroadcast(intent);
	}

	public Observable<ApiResultEntity> uploadAvatar(String token,
			String imgPath) {
		File file = new File(imgPath);
		// The body reads the file only when the request is written on the io thread, so a missing
		// path fails then, through onError, not here; the type is image/jpeg whatever the file
		// holds.
		RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
		Log.i("info", "uploadAvatar-----------: " + file.toString());
		return AuthClient.getApi().uploadAvatar(token, requestBody)
				.map(new Func1<ApiResultEntity, ApiResultEntity>() {
					@Override
					public ApiResultEntity call(ApiResultEntity result) {
						Log.i("info", "call: result---------:   "
								+ result.toString());
						return result;

					}

				}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
	}

	public Observable<ApiResultEntity> uploadThumb(String token, String imgPath) {
		File file = new File(imgPath);
		RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
		return AuthClient.getApi().uploadThumb(token, requestBody)
				.map(new Func1<ApiResultEntity, ApiResultEntity>() {
					@Override
					public ApiResultEntity call(ApiResultEntity t) {

						return t;
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
	}

	/**
	 * Non-static inner class so it can reach the service's appContext.
	 */
	public class LoginMapper implements
			Func1<ApiResultEntity<UserAuthInfo>, UserAuthInfo> {

		@Override
		public UserAuthInfo call(ApiResultEntity<UserAuthInfo> result) {
			Log.v("devlog", "result===" + result.data);
			if (result.code != 200) {
				// A failed login emits null instead of an error, and nothing is saved or
				// broadcast.
				return null;
			}
			Log.i("info", "call: "
					+ "result:--------------------------   " + result.toString()
					+ "result.code:--"+result.code+"    "
					+ "gender: "
					+ result.data.user.gender
					+ "::::::" + result.data.toString() + "/n:::"+result.message
					+"data.user.slogan" +result.data.user.slogan);
			// Saved before broadcasting so AuthManager, which reloads from preferences on the
			// broadcast, already finds the new data; this runs on the io thread.
			AuthManager.getInstance(appContext).saveAuthInfo(result.data);
			Intent intent = new Intent("com.jalmelio.mxauth.state.broadcast");
			intent.putExtra("isLogin", true);
			intent.putExtra("authStr", result.data.toString());
			// The token goes only to this app's own receivers.
			intent.setPackage(appContext.getPackageName());
			appContext.sendBroadcast(intent);
			return result.data;

		}
	}

	private static class Holder {
		static final AuthService INSTANCE = new AuthService();

	}
}
