/*
 * Logs a user in by writing auth JSON through AuthState.fresh, then checks that AuthManager.logout
 * removes the stored "auth" entry, broadcasts a state intent with isLogin false, and leaves
 * isLoggedIn false and the token empty.
 */
package com.jalmelio.mxauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalmelio.mxauth.srv.AuthState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Test
    public void logoutClearsTheStoredUserAndBroadcastsLoggedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthState.fresh(app, "{\"token\":\"t-7\",\"user\":{\"uid\":7,\"nickname\":\"n\"}}");
        assertTrue(AuthManager.isLoggedIn(app));
        // The JSON's uid of 7 is read back as user.id.
        assertEquals(7, AuthManager.getUserAuthInfo(app).user.id);

        AuthManager.logout(app);
        // The logout broadcast is delivered only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(app.getSharedPreferences("mx_auth_auth_info", 0).getString("auth", null));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the one from logout; earlier ones may come from the login above.
        Intent state = sent.get(sent.size() - 1);
        assertEquals("com.jalmelio.mxauth.state.broadcast", state.getAction());
        // The default of true makes the check fail if the extra is missing.
        assertFalse(state.getBooleanExtra("isLogin", true));
        assertFalse(AuthManager.isLoggedIn(app));
        // After logout the token is the empty string, not null.
        assertEquals("", AuthManager.getToken());
    }
}
