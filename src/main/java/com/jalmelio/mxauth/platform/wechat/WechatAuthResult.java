/*
 * Turns a WeChat authorization reply into an intent for LoginActivity with action "wechat_resp",
 * starts it, and then finishes the current activity.
 */
package com.jalmelio.mxauth.platform.wechat;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.mxauth.ui.activity.LoginActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WechatAuthResult {

    //微信授权返回数据处理
    public static void handleAuthResponse(Activity activity, SendAuth.Resp baseResp) {
        Intent login = new Intent(activity, LoginActivity.class);
        login.setAction("wechat_resp");
        // A code of 0 adds the authorization code. -1, -4, -5 and -6 add a failure message, and -2
        // adds a cancel message. Any other value adds no extra, so LoginActivity gets only the
        // action.
        switch (baseResp.errCode) {
            case 0:
                login.putExtra("code", baseResp.code);
                break;
            case -4:
            case -6:
            case -5:
            case -1:
                login.putExtra("message", "授权失败");
                break;
            case -2:
                login.putExtra("message", "授权取消");
                break;
        }
        activity.startActivity(login);
        // Finishing after the start takes the callback screen off the back stack.
        activity.finish();


    }
}
