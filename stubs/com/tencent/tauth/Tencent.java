// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent): QQ login and QQ/Qzone share without a QQ
// app. Login and share go through the stand-in AssistActivity for result (11101 login, 10103 QQ share,
// 10104 Qzone share); the caller's onActivityResult hands the result back through handleResultData or
// onActivityResultData, which report it to the IUiListener. Login completes with a stand-in identity.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final QQToken token;
    private Context context;

    private Tencent(Context context) {
        this.token = new QQToken();
        this.context = context;
    }

    /**
     * The appId is ignored here, while the QQ Open SDK uses it to identify the calling app to QQ.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * Starts the stand-in login for result 11101. Returns 0 when it was started.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(AssistActivity.EXTRA_ACTION, AssistActivity.ACTION_LOGIN);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, 11101);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        new QQShare(activity, token).shareToQQ(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        new QzoneShare(activity, token).shareToQzone(activity, params, listener);
    }

    /**
     * Reports a login or share result intent to the listener: its extras as a JSONObject to onComplete.
     * Returns false when there is nothing to report.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            listener.onCancel();
            return true;
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                json.put(key, JSONObject.wrap(extras.get(key)));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return true;
        }
        listener.onComplete(json);
        return true;
    }

    /**
     * Result of a login (11101) or share (10103, 10104) started by this SDK: RESULT_OK goes on to
     * handleResultData, anything else is a cancel. Other request codes are not this SDK's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != 11101 && requestCode != 10103 && requestCode != 10104) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }
        return handleResultData(data, listener);
    }

    public void releaseResource() {
        context = null;
    }
}
