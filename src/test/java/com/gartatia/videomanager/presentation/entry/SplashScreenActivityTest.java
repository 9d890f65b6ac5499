/*
 * Tests SplashScreenActivity: it opens IMainActivity about two seconds after start unless the open
 * button was tapped or back was pressed first, and it starts the temp-file cleanup service by its
 * action. The cover list comes from the backend at most once per app version; the answer is kept
 * as JSON under "open" in a shared-prefs file and the version under "last_open_splash", and a
 * rejected answer stores neither. A cached remote cover is shown only on Wi-Fi, and the bundled
 * drawable is used otherwise. Answers arrive off the main thread, so tests wait with Waits.until
 * or settle, and the backend is shared by every test in the class.
 */
package com.gartatia.videomanager.presentation.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.app.AppVersion;
import com.gartatia.videomanager.presentation.common.view.image.UniversalImageView;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;
import com.gartatia.videomanager.transcribe.services.ClearFileService;
import com.gartatia.videomanager.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * A minimal cached answer whose cover host differs from the backend's cover path, so a freshly
     * fetched list can be told apart from this one.
     */
    private static final String CACHED = "{\"code\":200,\"data\":{\"list\":[{\"cover\":\"http://covers.test/cached.png\"}]}}";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    private static SharedPreferences openPrefs() {
        // The same prefs file the activity reads the cached cover list from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("miaoying", Context.MODE_PRIVATE);
    }

    private static UniversalImageView launchCover() {
        // Each call builds a new activity, so each call also runs the once-per-version fetch check
        // again.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get().findViewById(R.id.tm_open_bg);
    }

    @Test
    public void opensTheMainScreenAfterTwoSeconds() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // 2100 ms clears the two-second delay with 100 ms to spare; the extra idle then runs
        // whatever the delayed task posted.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTappedOpenButtonKeepsTheSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A tap on the open button must stop the delayed launch from firing.
        splash.findViewById(R.id.tm_open_club_btn).performClick();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backWithinTwoSecondsDoesNotOpenTheMainScreen() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back followed by destroy before the delay runs must cancel the pending launch.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void startsTheTempFileCleanupByItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent cleanup = shadowOf(app).getNextStartedService();
        // The service is started by action, so the next assertion also checks that the manifest
        // maps this action to ClearFileService.
        assertEquals("com.mixiu.clear.temp.file", cleanup.getAction());
        assertEquals(ClearFileService.class.getName(),
                app.getPackageManager().resolveService(cleanup, 0).serviceInfo.name);
    }

    @Test
    public void theCachedRemoteCoverShowsOnlyOnWifi() throws Exception {
        // Settling first keeps a late answer from an earlier launch from overwriting the cache
        // seeded below.
        settle();
        openPrefs().edit().putString("open", CACHED).commit();
        // Marks the current version as already fetched, so the launches below use the seeded cache
        // instead of asking the backend.
        PrefUtils.putPrefString(RuntimeEnvironment.getApplication(), "last_open_splash", AppVersion.getVersion());

        UniversalImageView mobile = launchCover();
        // Without an active Wi-Fi network no controller is set and the bundled splash drawable
        // stays.
        assertNull(mobile.getController());
        assertEquals(R.drawable.tw_video_splash, shadowOf(mobile.getDrawable()).getCreatedFromResId());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UniversalImageView wifi = launchCover();
        // The controller's text doubles as the failure message, so a failing run shows what was
        // loaded.
        assertTrue(String.valueOf(wifi.getController()), wifi.getController().toString().contains("covers.test/cached.png"));
    }

    @Test
    public void theCoverListIsFetchedOncePerAppVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        settle();
        launchCover();
        // The fetch is asynchronous, so the test waits until the answer is written; it must hold
        // the backend's cover path.
        Waits.until("the cover list cached", () -> openPrefs().contains("open"));
        assertTrue(openPrefs().getString("open", ""), openPrefs().getString("open", "").contains("img/open.png"));
        // The version is recorded together with the cached list.
        assertEquals(AppVersion.getVersion(), PrefUtils.getPrefString(app, "last_open_splash", ""));

        // same version: the cache is not asked for again
        openPrefs().edit().putString("open", CACHED).commit();
        launchCover();
        settle();
        assertEquals(CACHED, openPrefs().getString("open", ""));

        // another version: it is
        PrefUtils.putPrefString(app, "last_open_splash", "0.9");
        launchCover();
        Waits.until("the cover list fetched again", () -> !CACHED.equals(openPrefs().getString("open", "")));
    }

    @Test
    public void aRejectedCoverListIsNotCachedAndAskedForAgainNextTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned handle is used to script the answer to cover requests.
        BackendServer server = BackendServer.start(null);
        settle();
        openPrefs().edit().clear().commit();
        PrefUtils.removePref(app, "last_open_splash");
        // Cover requests get the rejected answer until the finally block resets it, so later tests
        // see the normal answer even if an assertion fails.
        server.answer("Open.Cover", "Open.Cover.Rejected");
        try {
            launchCover();
            settle();
            assertFalse(openPrefs().getString("open", ""), openPrefs().contains("open"));
            // Nothing is stored, which is what makes the next launch ask again.
            assertEquals("", PrefUtils.getPrefString(app, "last_open_splash", ""));
        } finally {
            server.answer("Open.Cover", null);
        }
        // With the normal answer restored, this launch fetches and caches the list.
        launchCover();
        Waits.until("the cover list cached", () -> openPrefs().contains("open"));
    }

    /** Lets answers to cover requests still on their way (this test's, or an earlier test's launch) land. */
    private static void settle() throws InterruptedException {
        // A fixed one-second sleep covers answers from a background thread; the idle then runs
        // whatever they posted to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
