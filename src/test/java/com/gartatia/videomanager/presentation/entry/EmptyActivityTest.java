/*
 * Tests deep-link routing: each link built from BaseActivity.newUriBuilder must resolve through
 * the manifest to EmptyActivity, which finishes at once and starts the matching screen. The follow
 * helper plays the system's part and hands back the started intent, and each case checks the
 * target class and what its data carries. The H5 case goes one step further and launches
 * H5Activity to see the page reach its WebView.
 */
package com.gartatia.videomanager.presentation.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.message.activities.MessageActivity;
import com.gartatia.videomanager.presentation.message.activities.MessageDialogActivity;
import com.gartatia.videomanager.presentation.webview.activity.H5Activity;
import com.jalmelio.mxauth.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Deep links: a jalmelio://contents link reaches EmptyActivity, which opens it and closes. */
@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    /**
     * Base URL of the backend started once for the class; the H5 case builds its page address from
     * it.
     */
    private static String server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(null).url();
    }

    /** Sends the link as a VIEW intent the way the system would, and returns what EmptyActivity started. */
    private static Intent follow(Uri link) {
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // Resolving through the package manager checks the manifest's intent filter as well as the
        // activity code, so a link the filter misses fails here.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(EmptyActivity.class.getName(), target.activityInfo.name);
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, view).setup().get();
        // EmptyActivity must already be finishing after setup, so it never stays behind on the
        // back stack.
        assertTrue(empty.isFinishing());
        // Only the first started activity is returned; any later ones stay queued on the shadow.
        return shadowOf(empty).getNextStartedActivity();
    }

    @Test
    public void eachLinkOpensItsScreen() {
        Uri list = BaseActivity.newUriBuilder().appendPath("message").build();
        Intent opened = follow(list);
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());

        // appendPath encodes the slash inside this one segment, and the test relies on
        // EmptyActivity still routing it to the dialog screen.
        Uri dialog = BaseActivity.newUriBuilder().appendPath("message/dialog")
                .appendQueryParameter("target", "u7").appendQueryParameter("type", "personal").build();
        opened = follow(dialog);
        assertEquals(MessageDialogActivity.class.getName(), opened.getComponent().getClassName());
        // The query parameters must survive the hop into the opened intent's data.
        assertEquals("u7", opened.getData().getQueryParameter("target"));
        assertEquals("personal", opened.getData().getQueryParameter("type"));

        // The page is served by the local backend, so the URL the WebView loads can be compared
        // exactly.
        String page = server + "h5/summer.html";
        opened = follow(BaseActivity.newUriBuilder().appendPath("channel/h5").appendQueryParameter("url", page).build());
        assertEquals(H5Activity.class.getName(), opened.getComponent().getClassName());
        // H5Activity is launched with the forwarded intent to check that the url parameter reaches
        // the WebView unchanged.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, opened).setup().get();
        WebView web = (WebView) h5.findViewById(R.id.webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
