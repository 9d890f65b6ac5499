/*
 * Static front door for authentication. Token, login state and user info come from the singleton
 * in the srv package, and logout goes to the srv AuthService. startLogin opens LoginActivity.
 * Because every method delegates, the state they report is held by those singletons.
 */
package com.jalmelio.mxauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.ui.activity.LoginActivity;

public class AuthManager {

    /**
     * 获得当前登录用户的TOKEN
     */
    public static String getToken() {
        return com.jalmelio.mxauth.srv.AuthManager.getInstance().getToken();
    }

    /**
     * 开始登录
     */
    public static void startLogin(Activity activity) {

        Intent intent = new Intent(activity, LoginActivity.class);
        // REORDER_TO_FRONT brings an existing LoginActivity instance forward rather than stacking
        // a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        activity.startActivity(intent);
    }

    public static void setState(Context ctx, int errorCode) {
        // Forwards the code to onLoginCode, while setMode below forwards to onErrorCode.
        com.jalmelio.mxauth.srv.AuthManager.getInstance(ctx).onLoginCode(errorCode);
    }


    /**
     * True only when the stored info has a user with a positive id and a non-empty token,
     * following UserAuthInfo.isLogin.
     */
    public static boolean isLoggedIn(Context ctx) {
        return com.jalmelio.mxauth.srv.AuthManager.getInstance(ctx).getAuthInfo().isLogin();
    }

    public static void logout(Context ctx) {
        com.jalmelio.mxauth.srv.AuthService.getInstance(ctx).logout();
    }

    public static void setMode(Context context, int errorCode) {
        com.jalmelio.mxauth.srv.AuthManager.getInstance(context).onErrorCode(errorCode);
    }


    public static UserAuthInfo getUserAuthInfo(Context ctx) {
        return com.jalmelio.mxauth.srv.AuthManager.getInstance(ctx).getAuthInfo();
    }


}
