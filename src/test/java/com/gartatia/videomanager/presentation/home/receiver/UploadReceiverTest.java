/*
 * Checks that UploadReceiver, registered on the Robolectric application for the upload action,
 * hands the broadcast's extras bundle to the listener it was built with.
 */
package com.gartatia.videomanager.presentation.home.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadReceiverTest {

    @Test
    public void theUploadBroadcastHandsItsExtrasToTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        List<Bundle> got = new ArrayList<>();
        app.registerReceiver(new UploadReceiver(got::add), new IntentFilter("com.miaoying.upload.file"));
        app.sendBroadcast(new Intent("com.miaoying.upload.file").putExtra("filePath", "/sdcard/clip.mp4"));
        // Broadcasts are delivered through the main looper, so the queue must be idled before the
        // list is checked; without this the listener would not have run yet and the list would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("/sdcard/clip.mp4", got.get(0).getString("filePath"));
    }
}
