/*
 * Activity that receives WeChat SDK results. onCreate creates an IWXAPI and passes the launching
 * intent to handleIntent, which calls back onReq or onResp on this activity. Authorization
 * responses go to WechatAuthResult, which opens LoginActivity and finishes this activity; other
 * responses finish it directly.
 */
package com.jalmelio.mxauth.platform.wechat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatCallbackActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("tmp", "WechatCallbackActivity");
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged, and the activity stays open.
        Log.d("tmp", baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("tmp", "onResp" + baseResp);
        //微信权限响应
        if (baseResp instanceof SendAuth.Resp) {
            WechatAuthResult.handleAuthResponse(this, (SendAuth.Resp) baseResp);
        } else {
            finish();
        }
    }
}
