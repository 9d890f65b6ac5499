// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): Weibo single sign-on without a
// Weibo app. authorize starts the stand-in SsoAuthActivity for result; the caller's onActivityResult passes
// the result to authorizeCallBack, which reports it to the WeiboAuthListener. Sign-in completes with a
// stand-in identity.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    static final int REQUEST_CODE = 32973;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent(activity, SsoAuthActivity.class);
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        WeiboAuthListener l = listener;
        listener = null;
        if (resultCode != Activity.RESULT_OK) {
            l.onCancel();
            return;
        }
        Bundle values = data == null ? null : data.getExtras();
        if (values == null) {
            l.onWeiboException(new WeiboException("no authorization answer"));
        } else if (values.getString("error") != null) {
            l.onWeiboException(new WeiboException(values.getString("error")));
        } else {
            l.onComplete(values);
        }
    }
}
