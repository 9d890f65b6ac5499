/*
 * Tests the analytics store. Page and activity visits are saved through AlcStoreProvider and later
 * posted to the collector's /data/v1 endpoint on one backend server shared by the whole class.
 * collected pulls requests off that server until one holds a given marker, and storedItems reads
 * the provider's itemCount, so each test can check both what was posted and what remains. The
 * cases cover posting at session start, above 60 items, from the timer at two items, and for a
 * stored session idle over 30 s.
 */
package com.galvatra.alc.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galvatra.alc.sdk.PageTracker;
import com.gartatia.videomanager.presentation.entry.SplashScreenActivity;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AlcStoreProviderTest {

    /**
     * Started once per class, so uploads from earlier tests may still be queued; a marker unique
     * to each test keeps them apart.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(null);
    }

    /** Body of the next session the collector got that holds marker (other requests are skipped). */
    private static String collected(String marker) throws Exception {
        // Each take waits at most 10 s; a null means no matching upload arrived in time, and the
        // assert fails.
        while (true) {
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("no collector upload holding " + marker, request);
            String body = request.getBody().readUtf8();
            if (request.getPath().startsWith("/data/v1?appKey=") && body.contains(marker)) {
                return body;
            }
        }
    }

    /**
     * The provider answers this query with a row whose itemCount column counts the items stored
     * and not yet posted.
     */
    private static int storedItems() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(AlcStoreProvider.CONTENT_URI, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("itemCount"));
        }
    }

    /**
     * Each start and end pair records one item, so visit(page, 60) stores 60.
     */
    private static void visit(String page, int times) {
        for (int i = 0; i < times; i++) {
            PageTracker.onPageStart(page, null);
            PageTracker.onPageEnd(page, null);
        }
    }

    @Test
    public void pageVisitsLandInTheStoreAndTheNextStartPostsThemAsAnEndedSession() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause();
        Robolectric.buildActivity(IMainActivity.class).setup().pause();
        // splash: its page and the activity; main screen: the feed fragment's page and the activity
        assertEquals(4, storedItems());

        // Starting a session posts the items stored before it as an ended session and empties the
        // store.
        PageTracker.startSession(RuntimeEnvironment.getApplication());

        String body = collected("/splashScreen/");
        assertTrue(body, body.contains("\"path\":\"/home/newest/\""));
        assertTrue(body, body.contains(IMainActivity.class.getName()));
        assertTrue(body, body.contains("\"isEnd\":true"));
        assertEquals(0, storedItems());
    }

    @Test
    public void aSessionAbove60ItemsIsPostedAtOnceAndGoesOn() throws Exception {
        visit("/sixty/", 60);
        assertEquals(60, storedItems());
        // The 61st item goes past 60, so all 61 are posted at once with isEnd false, as the
        // session continues.
        visit("/sixty-one/", 1);

        String body = collected("/sixty-one/");
        assertTrue(body, body.contains("\"itemCount\":61"));
        assertTrue(body, body.contains("\"isEnd\":false"));
        assertEquals(0, storedItems());
    }

    @Test
    public void anActivityVisitEndedWithAnEqualNameIsRecorded() {
        EventRecorder recorder = new EventRecorder(RuntimeEnvironment.getApplication());
        // new String gives equal names that are different objects, so the end matches the start
        // only if the recorder compares names with equals.
        recorder.onActivityStart(new String("a.Visited"));
        recorder.onActivityEnd(new String("a.Visited"));
        assertEquals(1, storedItems());
    }

    @Test
    public void theTimerPostsOnlyFromTwoItems() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentProviderClient client = resolver.acquireContentProviderClient(AlcStoreProvider.CONTENT_URI);
        // Getting the provider object itself lets the test call flushIfNeeded directly instead of
        // waiting for its timer.
        AlcStoreProvider store = (AlcStoreProvider) client.getLocalContentProvider();

        visit("/timer-one/", 1);
        // With one item stored, the flush posts nothing.
        store.flushIfNeeded();
        assertEquals(1, storedItems());

        visit("/timer-two/", 1);
        store.flushIfNeeded();
        assertEquals(0, storedItems());
        // The post made at two items carries both, including the earlier /timer-one/.
        assertTrue(collected("/timer-two/").contains("/timer-one/"));
        client.close();
    }

    @Test
    public void aStoredSessionIdleOver30sIsEndedAndPostedWhenTheStoreOpens() throws Exception {
        visit("/stale/", 1);
        // as a process that ended 31 s ago left it: the stored session's timestamp is its last record
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("alc_session", 0);
        // The stored value is colon-separated with the timestamp at index 1; the 31000 ms set
        // below is just past the 30 s idle limit.
        String[] session = prefs.getString("session", null).split(":");
        session[1] = Long.toString(System.currentTimeMillis() - 31000);
        prefs.edit().putString("session", String.join(":", session)).commit();

        // A new provider instance reads the stored session as it would on a fresh start, finds it
        // idle too long, and posts it as ended.
        Robolectric.buildContentProvider(AlcStoreProvider.class).create();

        assertTrue(collected("/stale/").contains("\"isEnd\":true"));
    }
}
