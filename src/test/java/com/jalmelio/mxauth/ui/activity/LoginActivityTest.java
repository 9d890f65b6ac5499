/*
 * Runs the login screen through its QQ and Weibo buttons. Each button starts the SDK's activity
 * for a result; the test builds that activity, then feeds its result code and intent back to the
 * login screen, which logs in against the backend. Success stores the auth JSON, broadcasts the
 * login state within the app package, returns RESULT_OK with the caller's extras and finishes. A
 * refusal from the backend shows an error toast and leaves the user logged out. Each test starts
 * logged out via AuthState.fresh(app, null).
 */
package com.jalmelio.mxauth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gartatia.videomanager.Waits;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.srv.AuthState;
import com.sina.weibo.sdk.auth.sso.SsoAuthActivity;
import com.tencent.connect.common.AssistActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Before
    public void loggedOut() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears any stored auth so that no earlier login carries over.
        AuthState.fresh(app, null);
    }

    /** Taps QQ, lets the QQ stand-in answer through onActivityResult 11101 as the SDK would. */
    private LoginActivity loginWithQq(Intent start) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        login.findViewById(R.id.qqBtn).performClick();
        // The QQ button starts AssistActivity for a result; its intent is captured instead of
        // being delivered.
        Intent toQq = shadowOf(login).getNextStartedActivityForResult().intent;
        // Building AssistActivity with that intent runs the QQ side in place, which sets its
        // result code and intent.
        Activity qq = Robolectric.buildActivity(AssistActivity.class, toQq).setup().get();
        // Handing these to receiveResult reaches the login screen's result handling as a real
        // return would.
        shadowOf(login).receiveResult(toQq, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        return login;
    }

    @Test
    public void qqLoginStoresTheUserBroadcastsAndReturnsOkWithTheCallersIntent() {
        // "from" and "action" are caller extras; "from" must come back in the result intent.
        Intent start = new Intent(app, LoginActivity.class).putExtra("from", "play").putExtra("action", 3);
        LoginActivity login = loginWithQq(start);
        // Finishing marks the end of the login, which runs in the background.
        Waits.until("login finished", login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("play", shadowOf(login).getResultIntent().getStringExtra("from"));
        SharedPreferences prefs = app.getSharedPreferences("mx_auth_auth_info", 0);
        // The stored auth JSON holds the token the backend issued for the QQ login.
        assertTrue(prefs.getString("auth", "").contains("qq-token-1001"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the login's state broadcast.
        Intent state = sent.get(sent.size() - 1);
        assertEquals("com.jalmelio.mxauth.state.broadcast", state.getAction());
        assertEquals("the token stays in the app", app.getPackageName(), state.getPackage());
        assertTrue(state.getBooleanExtra("isLogin", false));
        // authStr carries the user JSON, with uid 1001.
        assertTrue(state.getStringExtra("authStr").contains("\"uid\":1001"));
        assertTrue(AuthManager.isLoggedIn(app));
        assertEquals("qq-token-1001", AuthManager.getToken());
    }

    @Test
    public void weiboLoginGoesThroughItsSsoCallbackToTheBackend() {
        // Opened with no extras; only the result code and the token are checked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weiboBtn).performClick();
        Intent toWeibo = shadowOf(login).getNextStartedActivityForResult().intent;
        // The same result round trip as loginWithQq, through Weibo's SsoAuthActivity.
        Activity weibo = Robolectric.buildActivity(SsoAuthActivity.class, toWeibo).setup().get();
        shadowOf(login).receiveResult(toWeibo, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
        Waits.until("login finished", login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The Weibo token differs from the QQ one, so it shows which login path ran.
        assertEquals("weibo-token-1002", AuthManager.getToken());
    }

    @Test
    public void aRefusedLoginShowsItsMessageAndStaysLoggedOut() throws Exception {
        // start is called again to get the server object, so that its answers can be changed.
        BackendServer server = BackendServer.start(null);
        try {
            // The backend now answers QQ logins with the Login.Qq.Refused reply.
            server.answer("Login.Qq", "Login.Qq.Refused");
            LoginActivity login = loginWithQq(new Intent(app, LoginActivity.class));
            Waits.until("refusal shown", () -> ShadowToast.getLatestToast() != null);
            // The toast says there was a login error.
            assertEquals("登录错误", ShadowToast.getTextOfLatestToast());
            // A refused login keeps the screen open.
            assertFalse(login.isFinishing());
            assertFalse(AuthManager.isLoggedIn(app));
        } finally {
            // In finally, so the usual QQ answer is put back even if an assertion above fails, and
            // later tests still log in.
            server.answer("Login.Qq", null);
        }
    }
}
