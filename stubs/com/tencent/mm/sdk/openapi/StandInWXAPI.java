// Stand-in for the WeChat SDK's IWXAPI implementation. There is no WeChat to talk to: isWXAppInstalled asks
// the package manager for the WeChat app (com.tencent.mm); when it is there, sendReq answers the request as
// WeChat would, by starting the app's <package>.wxapi.WXEntryActivity with a success answer, which
// handleIntent turns into a BaseResp for the app's IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class StandInWXAPI implements IWXAPI {

    /** The keys of the answer intent that the callback screen gets. */
    public static final String EXTRA_TYPE = "standin.wx.type";
    public static final String EXTRA_ERRCODE = "standin.wx.errCode";
    public static final String EXTRA_TRANSACTION = "standin.wx.transaction";
    public static final String EXTRA_AUTH_CODE = "standin.wx.authCode";

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return appId != null;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs() || !isWXAppInstalled()) {
            return false;
        }
        String pkg = context.getPackageName();
        Intent answer = new Intent();
        answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(EXTRA_TYPE, req.getType());
        // Every request is answered as a success here; WeChat itself answers -2 when the user
        // cancels, which this never sends.
        answer.putExtra(EXTRA_ERRCODE, 0);
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        try {
            context.startActivity(answer);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
