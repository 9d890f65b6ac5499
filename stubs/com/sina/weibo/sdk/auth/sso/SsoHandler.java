// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): Weibo single sign-on without a
// Weibo app. authorize starts the stand-in SsoAuthActivity for result; the caller's onActivityResult passes
// the result to authorizeCallBack, which reports it to the WeiboAuthListener. Sign-in completes with a
// stand-in identity.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    static final int REQUEST_CODE = 4100;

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
        l.onComplete(data.getExtras());
    }
}
