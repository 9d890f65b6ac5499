/*
 * Caches the screen width in a static field so views can read it without a Context. Nothing resets
 * it, and a later call to init overwrites it with the width at that moment.
 */
package com.gartatia.videomanager.common;

import android.content.Context;

import com.gartatia.videomanager.util.DisplayUtils;

/**
 * Start-up values that views read later without a context. init runs once the main screen is up
 * (IMainActivity); until then getDisplayWidth returns 0.
 */
public class ConfigInitializer {

    private static int displayWidth;

    public static void init(Context context) {
        displayWidth = DisplayUtils.getScreenWidth(context);
    }

    /**
     * Screen width in pixels as read by init.
     */
    public static int getDisplayWidth() {
        return displayWidth;
    }
}
