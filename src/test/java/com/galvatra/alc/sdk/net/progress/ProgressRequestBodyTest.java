/*
 * Checks that writing a ProgressRequestBody a second time, as a retried request does, sends the
 * whole body again and that progress ends at the full length.
 */
package com.galvatra.alc.sdk.net.progress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ProgressRequestBodyTest {

    /** OkHttp writes the body once per attempt, each time into the sink of a new connection. */
    @Test
    public void aRetryResendsTheWholeBodyAndReportsItsProgress() throws Exception {
        // Holds the latest reported current and total lengths; it is an array so the anonymous
        // listener can write to it.
        final long[] last = new long[2];
        ProgressRequestBody body = new ProgressRequestBody(
                RequestBody.create(MediaType.parse("multipart/form-data"), "0123456789"),
                new ProgressListener() {
                    @Override
                    public void onProgress(long currentLength, long totalLength) {
                        last[0] = currentLength;
                        last[1] = totalLength;
                    }
                });
        body.writeTo(new Buffer());
        Buffer retry = new Buffer();
        body.writeTo(retry);
        // Runs what is queued on the main looper, so progress reports delivered through it have
        // arrived before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0123456789", retry.readUtf8());
        // The body is ten characters, so ten bytes: the expected result is 10 of 10, not a sum
        // over both writes such as 20.
        assertEquals(10, last[0]);
        assertEquals(10, last[1]);
    }
}
