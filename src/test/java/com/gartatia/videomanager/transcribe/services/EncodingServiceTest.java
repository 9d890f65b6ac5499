/*
 * Runs EncodingService on an ffmpeg command line passed in the cmdLine extra, converting an empty
 * in.mp4 in the cache to out.mp4. The test checks that the output exists, that the service
 * broadcasts its finishing action and that it then stops itself. The encode runs off the main
 * thread, so the test polls, and @After frees the encoder's parser between tests.
 */
package com.gartatia.videomanager.transcribe.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EncodingServiceTest {

    /** The encoder keeps the finished job's 100 until a player frees it. */
    @After
    public void freeTheEncoder() {
        UtilityAdapter.FilterParserFree();
    }

    @Test
    public void runsTheCommandLineAndAnnouncesTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File in = new File(app.getCacheDir(), "in.mp4");
        new FileOutputStream(in).close();
        File out = new File(app.getCacheDir(), "out.mp4");
        // File.toString gives the path, so the command reads ffmpeg -i <cache>/in.mp4 -f mp4
        // <cache>/out.mp4.
        Intent start = new Intent(app, EncodingService.class).putExtra("cmdLine", "ffmpeg -i " + in + " -f mp4 " + out);
        EncodingService service = Robolectric.buildService(EncodingService.class, start).create().startCommand(0, 1).get();
        // Up to 100 rounds: each sleeps 20 ms for the encode, then advances the main looper 5 s so
        // that delayed posts run; the loop stops at the first broadcast.
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        }
        assertTrue(out.isFile());
        // The first broadcast must be the finishing action.
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getAction().equals("com.jdoe.finish.encoding"));
        // Stopping comes after the broadcast, so the main looper gets 2 s more before
        // isStoppedBySelf is checked.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
