// Stand-in for the Tencent QQ Open SDK (com.tencent.connect.common.AssistActivity): the screen the SDK starts
// for result. No QQ app is asked: it answers at once, RESULT_OK, with the stand-in identity for a login
// (request 11101) or "shared" for a share (10103 QQ, 10104 Qzone), and shows nothing.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class AssistActivity extends Activity {

    public static final String EXTRA_ACTION = "tencent_standin_action";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (ACTION_LOGIN.equals(getIntent().getStringExtra(EXTRA_ACTION))) {
            // One stand-in QQ user per install: the same openid comes back on every login.
            SharedPreferences prefs = getSharedPreferences("tencent_standin_identity", Context.MODE_PRIVATE);
            String openId = prefs.getString("openid", null);
            if (openId == null) {
                openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                prefs.edit().putString("openid", openId).commit();
            }
            result.putExtra("openid", openId);
            result.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
        } else {
            result.putExtra("shared", true);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
