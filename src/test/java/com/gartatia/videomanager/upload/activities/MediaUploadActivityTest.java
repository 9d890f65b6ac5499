/*
 * Checks the upload screen. It takes the video from the "path" extra and the title left under
 * KEY_UPLOAD_TITLE, shows the title as a #topic# at the front of the description, and on publish
 * stores the path and description in preferences, starts IMainActivity and finishes. A second test
 * checks that the description box stops at 150 characters and that its counter says so.
 */
package com.gartatia.videomanager.upload.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;
import com.gartatia.videomanager.transcribe.activities.MediaRecordActivity;
import com.gartatia.videomanager.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaUploadActivityTest {

    @Test
    public void publishStoresThePendingUploadWithTheTopicAndReturnsToTheMainScreen() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
        new FileOutputStream(video).close();
        // Stored before the screen is built, since the screen reads it on opening and fills the
        // box with "#cat#".
        PrefUtils.putPrefString(RuntimeEnvironment.getApplication(), MediaRecordActivity.KEY_UPLOAD_TITLE, "cat");
        MediaUploadActivity upload = Robolectric.buildActivity(MediaUploadActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup().get();
        EditText edit = upload.findViewById(R.id.upload_input_edit);
        // append rather than setText keeps the topic in front, so the stored desc becomes "#cat#
        // my clip".
        edit.append(" my clip");
        upload.findViewById(R.id.media_title_right).performClick();

        // Publishing only stores the pending upload in preferences under filePath and desc.
        assertEquals(video.getAbsolutePath(), PrefUtils.getPrefString(upload, "filePath", null));
        assertEquals("#cat# my clip", PrefUtils.getPrefString(upload, "desc", null));
        assertEquals(IMainActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        assertTrue(upload.isFinishing());
    }

    @Test
    public void theDescriptionIsCutAt150Characters() {
        // Built with no extras; the length limit does not depend on a video path.
        MediaUploadActivity upload = Robolectric.buildActivity(MediaUploadActivity.class).setup().get();
        EditText edit = upload.findViewById(R.id.upload_input_edit);
        // new char[151] is all '\0' characters, and replacing them gives 151 'a's.
        edit.setText(new String(new char[151]).replace('\0', 'a'));
        // The box drops the 151st character, and the counter reads length/150.
        assertEquals(150, edit.getText().length());
        assertEquals("150/150", ((TextView) upload.findViewById(R.id.upload_input_text)).getText().toString());
    }
}
