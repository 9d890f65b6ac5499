/*
 * Opens the address in the launching intent's "url" extra in the shared web screen.
 */
package com.jalmelio.mxauth.ui.activity;

import android.os.Bundle;

public class RegisterActivity extends WebviewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrlFromIntent(getIntent());
    }
}
