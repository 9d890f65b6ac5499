/*
 * Makes every screen that extends this class draw behind a transparent status bar on Lollipop and
 * later. The window paints the system bar backgrounds itself, the bar colour is set to
 * transparent, and the decor view lays the content out under the status bar with stable insets.
 * Below Lollipop the window keeps what the theme gives it.
 */
package com.jalmelio.mxauth.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the auth module's screens: an AppCompatActivity (support action bar, managed dialogs
 * through showDialog/dismissDialog/onCreateDialog) whose content is laid out under a transparent
 * status bar, the layout CompatToolbar pads itself for.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag is cleared first because setStatusBarColor has no effect while
            // it is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
