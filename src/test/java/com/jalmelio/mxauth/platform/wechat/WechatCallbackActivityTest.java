/*
 * Opens the WeChat callback screen with an auth answer built by fromWechat and checks that it
 * finishes at once and hands the outcome to LoginActivity with action wechat_resp: the auth code
 * as "code" on errCode 0, and a message on -2 and -4. handedToLogin holds the checks shared by all
 * three cases.
 */
package com.jalmelio.mxauth.platform.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalmelio.mxauth.ui.activity.LoginActivity;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatCallbackActivityTest {

    /** An answer to an auth request, as the WeChat stand-in delivers it to the callback screen. */
    private static Intent fromWechat(int errCode) {
        // Every errCode comes with the same auth code, so only the 0 case may pass it on.
        return new Intent().putExtra(StandInWXAPI.EXTRA_TYPE, 1).putExtra(StandInWXAPI.EXTRA_ERRCODE, errCode)
                .putExtra(StandInWXAPI.EXTRA_AUTH_CODE, "wx-code");
    }

    private static Intent handedToLogin(int errCode) {
        WechatCallbackActivity callback = Robolectric.buildActivity(WechatCallbackActivity.class, fromWechat(errCode))
                .setup().get();
        // The callback screen finishes during setup, having started LoginActivity.
        assertTrue(callback.isFinishing());
        Intent login = shadowOf(callback).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("wechat_resp", login.getAction());
        return login;
    }

    @Test
    public void theCodeOrTheMessageGoesToLoginActivity() {
        // errCode 0 passes "wx-code" on as "code".
        assertEquals("wx-code", handedToLogin(0).getStringExtra("code"));
        // -2 gives the "authorization cancelled" message and -4 the "authorization failed" one.
        assertEquals("授权取消", handedToLogin(-2).getStringExtra("message"));
        assertEquals("授权失败", handedToLogin(-4).getStringExtra("message"));
    }
}
