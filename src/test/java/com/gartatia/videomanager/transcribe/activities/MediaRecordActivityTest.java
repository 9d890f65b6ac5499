/*
 * Checks the record screen's handoff. Opening it starts ClearFileService and stores the "title"
 * extra under KEY_UPLOAD_TITLE; a recording of at least RECORD_TIME_MIN reaches
 * MediaPreviewActivity with its clip and a split folder; one stopped at once starts nothing and
 * stores no title. Recording runs in real time, so the test sleeps between the two taps on the
 * record controller.
 */
package com.gartatia.videomanager.transcribe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.transcribe.services.ClearFileService;
import com.gartatia.videomanager.util.PrefUtils;
import com.yixia.camera.model.MediaObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaRecordActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Test
    public void recordingHandsTheClipAndASplitFolderToThePreview() throws Exception {
        Intent start = new Intent().putExtra("title", "cat");
        MediaRecordActivity record = Robolectric.buildActivity(MediaRecordActivity.class, start).setup().get();
        // Opening the screen first starts ClearFileService, which deletes files left by an earlier
        // run, as ClearFileServiceTest shows.
        assertEquals(ClearFileService.class.getName(), shadowOf(record).getNextStartedService().getComponent().getClassName());
        // The title is kept in preferences for the upload screen, which puts it at the front of
        // the description as #cat#.
        assertEquals("cat", PrefUtils.getPrefString(record, MediaRecordActivity.KEY_UPLOAD_TITLE, null));

        record.findViewById(R.id.record_controller).performClick();
        // The first tap starts recording and the second stops it; sleeping RECORD_TIME_MIN plus
        // 100 ms of wall time puts the clip just over the minimum.
        Thread.sleep(MediaRecordActivity.RECORD_TIME_MIN + 100);
        record.findViewById(R.id.record_controller).performClick();
        record.findViewById(R.id.media_title_right).performClick();
        // The preview is started asynchronously after next, hence the wait.
        Waits.until("the preview", () -> shadowOf(record).peekNextStartedActivity() != null);

        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), next.getComponent().getClassName());
        MediaObject media = next.getParcelableExtra("extra_media_object");
        // The duration carried in the parcelled MediaObject must reach the minimum.
        assertTrue(media.getDuration() >= MediaRecordActivity.RECORD_TIME_MIN);
        assertTrue(new File(media.getOutputTempVideoPath()).isFile());
        assertTrue(new File(next.getStringExtra("splitPath")).isDirectory());
    }

    @Test
    public void aRecordingUnderThreeSecondsStaysOnTheRecorder() {
        // Started with no title extra.
        MediaRecordActivity record = Robolectric.buildActivity(MediaRecordActivity.class).setup().get();
        record.findViewById(R.id.record_controller).performClick();
        // Back-to-back taps leave the clip far under RECORD_TIME_MIN, so next starts nothing.
        record.findViewById(R.id.record_controller).performClick();
        record.findViewById(R.id.media_title_right).performClick();
        assertEquals(null, shadowOf(record).getNextStartedActivity());
        // With no title extra given, nothing is stored under KEY_UPLOAD_TITLE either.
        assertEquals(null, PrefUtils.getPrefString(record, MediaRecordActivity.KEY_UPLOAD_TITLE, null));
    }
}
