/*
 * Opens the change-password screen as user 9 with token t-9 and drives its two password fields and
 * submit button. A new password that is too short is refused on the spot and no dialog appears. A
 * valid one ends in a success toast; the test then finds the Password.Modify request among those
 * recorded and checks it carries the token in the URL and both passwords in a POST form body. A
 * last test checks that the toolbar's navigation button finishes the screen.
 */
package com.jalmelio.mxauth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gartatia.videomanager.Waits;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.srv.AuthState;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * Static, so the one server started for the class records every request its tests make.
     */
    private static BackendServer backend;
    private ChangePasswordActivity screen;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(null);
    }

    @Before
    public void open() throws Exception {
        // Set anew for each test so the screen sees user 9 and token t-9.
        AuthState.fresh(RuntimeEnvironment.getApplication(), "{\"token\":\"t-9\",\"user\":{\"uid\":9}}");
        screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private void submit(String oldPassword, String newPassword) {
        ((EditText) screen.findViewById(R.id.please_enter_old_password)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.please_enter_new_password)).setText(newPassword);
        // again_setpassword is the submit button.
        screen.findViewById(R.id.again_setpassword).performClick();
    }

    @Test
    public void aNewPasswordUnderSixIsRefusedBeforeAnyRequest() {
        // Five characters, one short of six, are refused before any request goes out.
        submit("old-secret", "12345");
        assertEquals(screen.getString(R.string.mxauth_new_password_lengh_less), ShadowToast.getTextOfLatestToast());
        assertNull("no request in progress", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aValidChangeIsSentWithTheTokenAndReported() throws Exception {
        submit("old-secret", "123456");
        // The toast says the change succeeded.
        Waits.until("answer shown", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        RecordedRequest r;
        // The server records every request, including ones made on opening or by earlier tests, so
        // requests are taken in order until the one whose do parameter is Password.Modify.
        do {
            r = backend.takeRequest();
        } while (!"Password.Modify".equals(r.getRequestUrl().queryParameter("do")));
        HttpUrl url = r.getRequestUrl();
        assertEquals("t-9", url.queryParameter("token"));
        // the passwords go in the POST body, never in the URL that logs keep
        assertEquals("POST", r.getMethod());
        assertNull(url.queryParameter("password_old"));
        // The body must match exactly, form-encoded with password_old first.
        assertEquals("password_old=old-secret&password_new=123456", r.getBody().readUtf8());
    }

    @Test
    public void theToolbarsBackButtonClosesTheScreen() {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        // The navigation icon is an ImageButton child of the Toolbar without an id, so every
        // ImageButton child is clicked to reach it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }
}
