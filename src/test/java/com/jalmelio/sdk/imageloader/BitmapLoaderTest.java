/*
 * Checks BitmapLoader's two decoding paths: a drawable read by name out of a packaged resources
 * archive, and raw bytes that are no image, which must give null instead of throwing.
 */
package com.jalmelio.sdk.imageloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Decoding shows its failures only in native graphics. A plain Application there: the app's would start a
 * second backend in this sandbox and point the other tests' hosts at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class BitmapLoaderTest {

    @Test
    public void anArchivesDrawableIsDecodedAndUnreadableBytesGiveNull() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's own packaged resources stand in for a theme archive
        String archive = new File("target/resources.ap_").getAbsolutePath();
        // The path is relative to the working directory, so the build must have produced this
        // archive first; share_circle is looked up by name in it and must come back as a
        // BitmapDrawable with a bitmap.
        BitmapDrawable theme = (BitmapDrawable) BitmapLoader.loadDrawable(app, archive, "share_circle");
        assertNotNull(theme.getBitmap());
        // Three arbitrary bytes match no image format, so decoding yields null.
        assertNull(BitmapLoader.bytesToDrawable(new byte[] {1, 2, 3}, app.getResources(), new TypedValue()));
    }
}
