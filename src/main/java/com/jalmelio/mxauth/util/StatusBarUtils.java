package com.jalmelio.mxauth.util;

import android.content.res.Resources;

/**
 * Status bar helpers for the auth screens.
 */
public class StatusBarUtils {

    /**
     * Height of the system status bar in pixels, read from the framework's status_bar_height
     * dimension; 0 when the platform has none.
     */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }
}
