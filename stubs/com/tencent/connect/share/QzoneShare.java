// Stand-in for the Tencent QQ Open SDK (com.tencent.connect.share.QzoneShare): hands a web share to Qzone to
// the stand-in AssistActivity (request 10104); the answer reaches the listener through
// Tencent.onActivityResultData.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;
import com.tencent.tauth.IUiListener;

public class QzoneShare {
    private Context context;
    private QQToken token;

    public QzoneShare(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(AssistActivity.EXTRA_ACTION, AssistActivity.ACTION_SHARE);
        intent.putExtras(params);
        activity.startActivityForResult(intent, 10104);
    }

    public void releaseResource() {
        context = null;
        token = null;
    }
}
