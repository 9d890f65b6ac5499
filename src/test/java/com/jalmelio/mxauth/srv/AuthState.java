package com.jalmelio.mxauth.srv;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Each Robolectric test has its own Application, while srv.AuthManager is a JVM-wide singleton that
 * binds to the first one. This binds it again to the current test's Application (its prefs and its
 * broadcast receiver), as a fresh process would, optionally with a stored user.
 */
public final class AuthState {

    private AuthState() {
    }

    public static void fresh(Context app, String authJson) throws Exception {
        Field initialized = AuthManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(AuthManager.getInstance(), false);
        if (authJson == null) {
            app.getSharedPreferences("mx_auth_auth_info", Context.MODE_PRIVATE).edit().remove("auth").commit();
        } else {
            app.getSharedPreferences("mx_auth_auth_info", Context.MODE_PRIVATE).edit().putString("auth", authJson).commit();
        }
        AuthManager.getInstance(app);
    }
}
