/*
 * Tests the pending upload left behind by the upload screen. Before each test a user is signed in,
 * a 20000-byte video is written to the cache directory, and its path and description are stored
 * under "filePath" and "desc". IMainActivity.onResume then uploads it while showing a progress
 * bar; on an answer it clears both prefs, hides the bar and broadcasts "upload_finish". The static
 * IMainActivity.uploadedItem and uploading are shared between the activity and the tests, so each
 * test resets or sets them itself.
 */
package com.gartatia.videomanager.presentation.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ProgressBar;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.util.PrefUtils;
import com.google.gson.JsonParser;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.AuthManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

/** The pending upload the upload screen leaves, as IMainActivity.onResume sends it. */
@RunWith(RobolectricTestRunner.class)
public class IMainActivityUploadTest {

    private Application app;
    private File video;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Before
    public void pendingUploadOfALoggedInUser() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A saved login whose token must appear in the upload request.
        AuthManager.getInstance(app).saveAuthInfo(UserAuthInfo.fromJson(
                "{\"token\":\"tok-5\",\"user\":{\"uid\":5,\"nickname\":\"Ann\"}}"));
        video = new File(app.getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[20000]);
        out.close();
        PrefUtils.putPrefString(app, "filePath", video.getAbsolutePath());
        PrefUtils.putPrefString(app, "desc", "#cat# my clip");
        // Static and shared across tests; cleared so the wait below only sees this test's answer.
        IMainActivity.uploadedItem = null;
    }

    @Test
    public void resumeUploadsThePendingVideoWithProgressAndClearsIt() throws Exception {
        IMainActivity main = Robolectric.buildActivity(IMainActivity.class).setup().get();
        ProgressBar bar = main.findViewById(R.id.upload_progress);
        // The bar is already visible right after setup, so the upload starts during the first
        // resume.
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Advances the main looper so delayed work that onResume scheduled gets to run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Waits.until("the upload answer", () -> IMainActivity.uploadedItem != null);

        // A successful answer leaves the bar full and then hides it.
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(PrefUtils.getPrefString(app, "filePath", null));
        assertNull(PrefUtils.getPrefString(app, "desc", null));
        // The last broadcast sent is the one checked, so an earlier broadcast does not count.
        assertEquals("upload_finish", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        // The multipart body must carry the file name, the stored description and the login token.
        String body = uploadRequest().getBody().readUtf8();
        assertTrue(body.contains("filename=\"clip.mp4\""));
        assertTrue(body.contains("#cat# my clip"));
        assertTrue(body.contains("tok-5"));
    }

    @Test
    public void aFailedAnswerClearsThePendingUploadAndEndsIt() {
        IMainActivity main = Robolectric.buildActivity(IMainActivity.class).setup().get();
        // Set by hand because the callback is called directly, without a real upload having
        // started.
        IMainActivity.uploading = true;
        // A code of 500 is a failed answer, yet the pending prefs are cleared and the bar hidden
        // just as after success.
        main.uploadCallback.onSuccess(new JsonParser().parse("{\"code\":500}"));
        assertNull(PrefUtils.getPrefString(app, "filePath", null));
        assertNull(PrefUtils.getPrefString(app, "desc", null));
        assertEquals(View.GONE, main.findViewById(R.id.upload_progress).getVisibility());
        assertFalse(IMainActivity.uploading);
        assertEquals("upload_finish", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void aResumeWhileTheUploadIsOnItsWayDoesNotSendItAgain() throws Exception {
        // A pause and resume while the first request is in flight must not send the video a second
        // time.
        Robolectric.buildActivity(IMainActivity.class).setup().pause().resume();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Waits.until("the upload answer", () -> IMainActivity.uploadedItem != null);
        int uploads = 0;
        RecordedRequest request;
        // Takes recorded requests until none arrives within a second and counts those whose do
        // parameter is Video.Upload.
        while ((request = BackendServer.start(null).takeRequest(1, TimeUnit.SECONDS)) != null) {
            uploads += "Video.Upload".equals(request.getRequestUrl().queryParameter("do")) ? 1 : 0;
        }
        assertEquals(1, uploads);
    }

    private static RecordedRequest uploadRequest() throws Exception {
        // Looks up the recorded request for the Video.Upload action.
        return BackendServer.start(null).nextRequest("Video.Upload");
    }
}
