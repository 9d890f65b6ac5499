/*
 * Login state: a token plus the user's info. It is read from and written to JSON with Gson, so
 * toString output can go back through fromJson.
 */
package com.jalmelio.mxauth.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

public class UserAuthInfo {
    public String token = "";
    public UserProInfo user;

    public static UserAuthInfo fromJson(String json){
        // Null or empty input gives an instance with an empty token and no user, so isLogin is
        // false.
        if (TextUtils.isEmpty(json)){
            return new UserAuthInfo();
        }
        Gson gson = new Gson();
        return gson.fromJson(json,UserAuthInfo.class);
    }

    public int getId(){
        // Returns 0 when no user is loaded.
        return user==null ? 0: user.id;
    }
    public boolean isLogin(){
        // All three must hold. For example, user id 42 with token "" still counts as logged out.
        return user!=null && user.id > 0 && !TextUtils.isEmpty(token);
    }

    public String toString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
