/*
 * Checks the registration web screen. It loads the page named in the "url" extra and hands any
 * download to another app through an ACTION_VIEW intent. It also exposes to the page a JsBridge
 * named "app" whose calls reach the activity.
 */
package com.jalmelio.mxauth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.ui.js.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void loadsItsUrlBridgesThePageAndHandsDownloadsOn() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("url", "https://media.app.example/register.html");
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals("https://media.app.example/register.html", web.getLastLoadedUrl());

        // Calls the download listener as the WebView would when the page starts a download; the
        // intent below is checked for that URL as its data.
        web.getDownloadListener().onDownloadStart("https://media.app.example/a.apk", "", "", "application/octet-stream", 1);
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://media.app.example/a.apk", download.getDataString());

        // The page reaches the bridge under the name "app": showToast shows a native toast and
        // exit finishes the activity.
        JsBridge app = (JsBridge) web.getJavascriptInterface("app");
        app.showToast("已注册", Toast.LENGTH_SHORT);
        assertEquals("已注册", ShadowToast.getTextOfLatestToast());
        app.exit();
        assertTrue(page.isFinishing());
    }
}
