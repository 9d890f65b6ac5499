/*
 * Signs in with QQ through the Tencent SDK. The constructor creates a Tencent instance from the
 * application context. login() starts authorization with a fixed comma-separated scope list and
 * passes in the public listener. That listener turns the SDK's reply into either a toast or a call
 * to the callback.
 */
package com.jalmelio.mxauth.platform.qq;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps QQ login. Results arrive through listener, and onQqLoginSuccess runs only when both openid and
 * access_token are present.
 */
public class QqLogin {

    private QqLoginCallback callback;
    private Activity activity;
    public Tencent tencent;

    public interface QqLoginCallback {

        void onQqLoginSuccess(String openId, String accessToken);
    }

    public QqLogin(Activity activity, QqLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity.getApplicationContext());
    }

    public void login() {
        // The scope string is passed as one comma-separated value; results arrive through listener
        // below.
        tencent.login(this.activity, "get_user_info,add_topic,get_simple_userinfo", listener);
    }

    public IUiListener listener = new IUiListener() {

        @Override
        public void onCancel() {
            // Cancelling only shows a toast; the callback is not called.
            Toast.makeText(activity, "取消登录", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object value) {
            JSONObject jo = (JSONObject) value;
            // A null reply is reported as a login error and stops before any key lookup.
            if (null == jo) {
                Toast.makeText(activity, "登录异常", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // the response carries the access token, so it is not logged
                Log.i("xx", "IUiListener=====================");
                // getString throws on a missing key, which jumps to the catch before the callback
                // line is reached.
                String openId = jo.getString("openid");
                String token = jo.getString("access_token");
                callback.onQqLoginSuccess(openId, token);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("xx", "IUiListener============333333=========");
                Toast.makeText(activity, "登录异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(UiError error) {
            // SDK errors only show their message; the callback is not called.
            Toast.makeText(activity, error.errorMessage, Toast.LENGTH_SHORT).show();
        }
    };
}
