/*
 * Passes the launching intent's URI to openUri and finishes; with no URI data the activity stays
 * open and shows nothing of its own.
 */
package com.gartatia.videomanager.presentation.entry;

import android.net.Uri;
import android.os.Bundle;

import com.gartatia.videomanager.presentation.common.view.BaseActivity;

public class EmptyActivity extends BaseActivity {
    private void handleDeepLink() {
        Uri uri = getIntent().getData();
        if(uri != null) {
            openUri(uri);
            finish();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleDeepLink();
    }
}
