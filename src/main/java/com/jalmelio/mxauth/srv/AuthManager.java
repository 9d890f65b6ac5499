/*
 * Keeps the signed-in user's auth info in SharedPreferences under the key auth and mirrors it in
 * memory. getInstance(Context) must run once first, since only init sets prefs and registers the
 * receiver for the auth-state broadcast, whose onAuthChanged reloads the stored copy.
 */
package com.jalmelio.mxauth.srv;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.jalmelio.mxauth.entity.UserAuthInfo;

public class AuthManager implements MxAuthStateReceiver.Listener {

	private Context appContext;
	private SharedPreferences prefs;
	private UserAuthInfo authInfo;
	private boolean initialized = false;

	public static AuthManager getInstance() {
		return Holder.INSTANCE;
	}

	public static AuthManager getInstance(Context app) {
		return getInstance().init(app);
	}

	private static class Holder {
		static final AuthManager INSTANCE = new AuthManager();
	}

	/**
	 * Guarded by initialized, so later calls with any context reuse the first setup.
	 */
	private AuthManager init(Context app) {
		if (!initialized) {
			this.appContext = app.getApplicationContext();
			prefs = app.getSharedPreferences("mx_auth_auth_info",
					Context.MODE_APPEND);

			// first initialize
			MxAuthStateReceiver receiver = new MxAuthStateReceiver(this);
			IntentFilter filter = new IntentFilter(
					"com.jalmelio.mxauth.state.broadcast");
			// Registered on the application context, so it stays registered for the life of the
			// process with this singleton as its listener.
			app.getApplicationContext().registerReceiver(receiver, filter);

			authInfo = UserAuthInfo.fromJson(prefs.getString("auth", null));
			initialized = true;
		}
		return this;
	}

	public void onLoginCode(int loginCode) {

	}

	@Override
	public void onAuthChanged(UserAuthInfo authInfo) {
		// Ignores the argument and re-reads preferences, so memory always follows the stored copy.
		this.authInfo = UserAuthInfo.fromJson(prefs.getString("auth", null));
	}

	public String getToken() {
		return authInfo.token == null ? "" : authInfo.token;
	}

	public void onErrorCode(int errorCode) {

	}

	public void saveAuthInfo(UserAuthInfo authInfo) {
		// commit writes synchronously, and the value is then parsed back so authInfo matches
		// exactly what is stored.
		prefs.edit().putString("auth", authInfo.toString()).commit();
		this.authInfo = UserAuthInfo.fromJson(prefs.getString("auth", null));
	}

	public UserAuthInfo getAuthInfo() {
		return authInfo;
	}

	public void clearAuthInfo() {
		// Removes only the stored copy; authInfo in memory changes when the broadcast sent by
		// logout reaches onAuthChanged.
		prefs.edit().remove("auth").commit();
	}

}
