/*
 * Holds one static helper for custom views, which clears the will-not-draw flag so that the view's
 * onDraw is called.
 */
package com.gartatia.videomanager.util;

import android.view.View;

/**
 * Shared set-up for the app's custom views.
 */
public class ViewUtils {

    /**
     * Lets the view's own onDraw run, so a view that paints over its content there (such as the
     * dim colour of UniversalImageView) is drawn even where the platform would skip drawing.
     */
    public static void initView(View view) {
        view.setWillNotDraw(false);
    }
}
