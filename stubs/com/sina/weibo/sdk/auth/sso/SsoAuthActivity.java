// Stand-in for the Sina Weibo SDK's authorization screen. No Weibo app or web page is asked: it answers at
// once, RESULT_OK, with a stand-in identity (one uid per install, a fresh access token, expires_in 30 days)
// and shows nothing.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class SsoAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("weibo_standin_identity", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + (Math.abs(UUID.randomUUID().getLeastSignificantBits()) % 9000000000L));
            prefs.edit().putString("uid", uid).commit();
        }
        Intent result = new Intent();
        result.putExtra("uid", uid);
        result.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
        result.putExtra("expires_in", String.valueOf(30L * 24 * 3600));
        setResult(RESULT_OK, result);
        finish();
    }
}
