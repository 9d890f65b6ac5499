/*
 * Drives UpdateChecker against the local BackendServer and checks what it leaves behind: a dialog,
 * a toast, or values in the tm_upgrade_info preferences. A manual check shows the upgrade dialog
 * or a toast right away. The automatic check only stores the server's JSON under data and the time
 * under lastCheckTime. hasPendingUpgrade later reads data and decides whether to show the dialog.
 * The tests rely on the app's own version code being 1, which the first test asserts is what the
 * request carries.
 */
package com.gartatia.videomanager.presentation.update.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.mine.MineTestSupport;
import com.gartatia.videomanager.presentation.setting.activites.InstallActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private Application app;
    private SharedPreferences prefs;

    /**
     * One server for the whole class; tests that call start again use the returned handle to
     * change an answer or count requests.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the same preference file the checker writes, so the tests can seed and read its
        // data and lastCheckTime keys directly.
        prefs = app.getSharedPreferences("tm_upgrade_info", Context.MODE_PRIVATE);
    }

    /**
     * Reads the shown title from the appcompat alertTitle view inside the dialog.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void theVersionRowShowsTheUpgradeDialogForANewerVersion() throws Exception {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        activity.findViewById(R.id.mine_version).performClick();
        // The check answers off the main thread, so the test polls until a dialog exists instead
        // of asserting at once.
        Waits.until("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本: V2.0.0", title(dialog));
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        // The server's default answer is version 2.0.0, which is newer than the version code 1
        // sent here, so the dialog is cancelable and has a negative button.
        RecordedRequest request = MineTestSupport.request("do=Update", "auto_update=false");
        assertEquals("1", request.getRequestUrl().queryParameter("version_code"));
        assertEquals(app.getPackageName(), request.getRequestUrl().queryParameter("packagename"));
    }

    @Test
    public void theManualCheckToastsUpToDateOnTheServers304() throws Exception {
        BackendServer server = BackendServer.start(null);
        // Switches the Update answer to its up-to-date variant; the finally block passes null to
        // bring back the default answer for the tests that follow.
        server.answer("Update", "Update.UpToDate");
        try {
            InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
            UpdateChecker.checkManually(activity);
            Waits.until("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.answer("Update", null);
        }
    }

    @Test
    public void theAutomaticCheckRunsAtMostEvery12HoursWithANetworkAndOnlyStoresTheAnswer() throws Exception {
        BackendServer server = BackendServer.start(null);
        // With lastCheckTime gone, the first automatic check counts as due.
        prefs.edit().clear().commit();
        UpdateChecker.autoCheck(app, false);
        Waits.until("the stored answer", () -> prefs.getString("data", null) != null);
        // Only the raw answer is stored, with version_code 200, and no dialog appears.
        assertTrue(prefs.getString("data", null).contains("\"version_code\":200"));
        assertNull(ShadowDialog.getLatestDialog());
        long checked = prefs.getLong("lastCheckTime", 0);
        assertNotEquals(0, checked);

        // within 12 h nothing is asked; force asks all the same
        prefs.edit().remove("data").commit();
        // The request count is taken before the second round, so exactly one new request must come
        // from the forced call and none from the unforced one.
        int before = server.getRequestCount();
        UpdateChecker.autoCheck(app, false);
        // Runs anything the unforced call posted before the timestamp is compared; an unchanged
        // lastCheckTime shows no check started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checked, prefs.getLong("lastCheckTime", 0));
        UpdateChecker.autoCheck(app, true);
        Waits.until("the forced answer", () -> prefs.getString("data", null) != null);
        assertEquals(before + 1, server.getRequestCount());

        // 12 h later, but without a network, nothing is asked
        prefs.edit().putLong("lastCheckTime", System.currentTimeMillis() - 12 * 60 * 60 * 1000 - 1000).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which must stop the check even though it is
        // overdue.
        shadowOf(cm).setActiveNetworkInfo(null);
        UpdateChecker.autoCheck(app, false);
        // The backdated value stays in place, and it is older than checked, so no new check time
        // was written.
        assertTrue(prefs.getLong("lastCheckTime", 0) < checked);
    }

    @Test
    public void aPendingUpgradeShowsOnlyWhenNewerAndStaysWhenForced() {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        // Version code 1 is not newer than the app's own 1, so nothing shows, but the stored
        // answer is still removed.
        prefs.edit().putString("data", "{\"type\":\"manual\",\"version_code\":1,\"version_name\":\"1.0\"}").commit();
        assertFalse(UpdateChecker.hasPendingUpgrade(activity));
        assertNull(prefs.getString("data", null));
        assertNull(ShadowDialog.getLatestDialog());

        // Version code 3 is newer, so the dialog shows with the version name, and the stored
        // answer is consumed.
        prefs.edit().putString("data", "{\"type\":\"manual\",\"version_code\":3,\"version_name\":\"3.0\"}").commit();
        assertTrue(UpdateChecker.hasPendingUpgrade(activity));
        assertNull(prefs.getString("data", null));
        assertEquals("发现新版本: V3.0", title(ShadowDialog.getLatestDialog()));

        // A force3 answer gives a dialog that cannot be cancelled and has no visible negative
        // button, and it stays stored so it can be shown again.
        prefs.edit().putString("data", "{\"type\":\"force3\",\"version_code\":4,\"version_name\":\"4.0\"}").commit();
        assertTrue(UpdateChecker.hasPendingUpgrade(activity));
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本: V4.0", title(forced));
        assertFalse(shadowOf(forced).isCancelable());
        assertFalse(forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        assertTrue(prefs.getString("data", null).contains("force3"));
    }
}
