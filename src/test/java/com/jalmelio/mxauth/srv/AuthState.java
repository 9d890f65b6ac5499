/*
 * Writes, or removes when null, the "auth" entry in the mx_auth_auth_info preferences, then has
 * the srv AuthManager pick up the change, so a test starts as the given user or logged out.
 */
package com.jalmelio.mxauth.srv;

import android.content.Context;

/**
 * The stored user a test starts with (none when null), as srv.AuthManager reads it at start-up (it is bound
 * to each test's Application anew by TestVideoManagerApp).
 */
public final class AuthState {

    /**
     * Only static use.
     */
    private AuthState() {
    }

    public static void fresh(Context app, String authJson) throws Exception {
        // A null authJson removes the key, so the test starts logged out.
        if (authJson == null) {
            app.getSharedPreferences("mx_auth_auth_info", Context.MODE_PRIVATE).edit().remove("auth").commit();
        } else {
            // commit() rather than apply(), so the write is finished before onAuthChanged runs.
            app.getSharedPreferences("mx_auth_auth_info", Context.MODE_PRIVATE).edit().putString("auth", authJson).commit();
        }
        // Signals the srv AuthManager that the stored auth has changed, so that reads through
        // AuthManager see the new user right away.
        AuthManager.getInstance(app).onAuthChanged(null);
    }
}
