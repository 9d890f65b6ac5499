/*
 * Runs the theme path from a recorded clip to the upload screen. A MediaObject with one 5-second
 * part and an empty temp video is built. The preview screen is opened first, then the MV screen,
 * both from the same intent. The second theme is picked and the title's right button is tapped.
 * The test expects MediaUploadActivity to start with a path to an existing file, and both the MV
 * and preview screens to be finishing.
 */
package com.gartatia.videomanager.transcribe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.gartatia.videomanager.upload.activities.MediaUploadActivity;
import com.yixia.camera.model.MediaObject;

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

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaMVActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Test
    public void aThemeEncodesAndReachesTheUploadScreenClosingThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "rec");
        dir.mkdirs();
        MediaObject media = new MediaObject("clip", dir.getAbsolutePath());
        MediaObject.MediaPart part = media.buildMediaPart();
        // Gives the only part a length of 5000 ms.
        part.endTime = part.startTime + 5000;
        // The temp video path must exist as a file even though it is empty.
        new FileOutputStream(media.getOutputTempVideoPath()).close();
        Intent intent = new Intent().putExtra("extra_media_object", media);
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class,
                new Intent(intent).putExtra("splitPath", ThemeUtil.getVideoSplit(app))).setup().get();
        MediaMVActivity mv = Robolectric.buildActivity(MediaMVActivity.class, intent).setup().get();

        RecyclerView themes = mv.findViewById(R.id.mv_recycler_view);
        // Two themes are expected, and the first row carries the plain title 原片.
        Waits.until("the themes", () -> themes.getAdapter().getItemCount() == 2);
        // Measuring and laying out at 1080x300 binds the rows; without this,
        // findViewHolderForAdapterPosition returns null.
        themes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        themes.layout(0, 0, 1080, 300);
        assertEquals("原片", ((TextView) themes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText());
        // Advancing the main looper's clock lets delayed posts run before the tap and after it.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        mv.findViewById(R.id.media_title_right).performClick();
        // Each of up to 50 rounds sleeps 20 ms of real time and advances the looper 200 ms, so the
        // background encoding gets about 1 s real and 10 s looper time to start the next screen.
        for (int i = 0; i < 50 && shadowOf(mv).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        Intent next = shadowOf(mv).getNextStartedActivity();
        assertEquals(MediaUploadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getStringExtra("path")).isFile());
        assertTrue(mv.isFinishing());
        assertTrue(preview.isFinishing());
    }
}
