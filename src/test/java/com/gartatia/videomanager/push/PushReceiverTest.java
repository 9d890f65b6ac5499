/*
 * Sends ACTION_MESSAGE broadcasts carrying a message id, a JSON payload and a clicked flag. It
 * then checks the result either as requests reaching the shared backend or as activities started
 * on the application. One server serves the whole class, so a test that counts requests must drain
 * the earlier ones first.
 */
package com.gartatia.videomanager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gartatia.videomanager.presentation.entry.EmptyActivity;
import com.jalmelio.sdk.push.PushMessage;
import com.jalmelio.sdk.push.PushMessageReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

/** The push broadcast reaches the manifest's PushReceiver, which acts on each kind of message. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(null);
    }

    /** Takes the requests the server answered before this test, so only the test's own are left. */
    private static void drain() throws Exception {
        // Each poll waits up to 300 ms, and the loop ends at the first empty poll, so draining
        // always costs at least 300 ms.
        while (server.takeRequest(300, TimeUnit.MILLISECONDS) != null) {
        }
    }

    private static void push(String id, String payload, boolean clicked) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .putExtra(PushMessage.EXTRA_ID, id)
                .putExtra(PushMessage.EXTRA_PAYLOAD, payload)
                .putExtra(PushMessage.EXTRA_CLICKED, clicked);
        // Idling the main looper delivers the broadcast to the receiver before push returns, so
        // callers can check what it started at once.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSoftUpdateChecksForTheUpdateAndAcknowledges() throws Exception {
        drain();
        push("s1", "{\"type\":\"soft_update\"}", false);
        Map<String, HttpUrl> seen = new HashMap<>();
        // The update request and the acknowledgement may arrive in either order, and other
        // requests may come between them. Each is keyed by its do parameter and given up to 10 s,
        // and a timeout reports which ones did come.
        while (!seen.containsKey("Push.Ack") || !seen.containsKey("Update")) {
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            if (request == null) {
                throw new AssertionError("only " + seen.keySet());
            }
            HttpUrl url = request.getRequestUrl();
            seen.put(url.queryParameter("do"), url);
        }
        // The acknowledgement must name the id of the message that was pushed.
        assertEquals("s1", seen.get("Push.Ack").queryParameter("id"));
    }

    @Test
    public void aClickedMessageOpensItsLink() {
        Application app = RuntimeEnvironment.getApplication();
        push("c1", "{\"type\":\"user_message\",\"url\":\"jalmelio://contents/message\"}", true);
        // A clicked message with a URL opens EmptyActivity with that URL as its data.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("jalmelio://contents/message", opened.getDataString());
        // A clicked message without a URL starts nothing.
        push("c2", "{\"type\":\"user_message\"}", true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
