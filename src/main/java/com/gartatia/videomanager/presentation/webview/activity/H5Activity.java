/*
 * Web page screen: the parent's setup runs first, then loadUrlFromIntent loads the page named in
 * the starting intent.
 */
package com.gartatia.videomanager.presentation.webview.activity;

import android.os.Bundle;

import com.jalmelio.mxauth.ui.activity.WebviewActivity;

/**
 * Web page screen: shows the page named by the "url" extra, which every caller sets (a
 * channel/h5 link passes its url query parameter there too).
 */
public class H5Activity extends WebviewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrlFromIntent(getIntent());
    }
}
