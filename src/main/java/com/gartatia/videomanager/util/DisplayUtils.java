/*
 * Converts dp to pixels and reads the screen size and the status-bar height from Android display
 * metrics. Every method is static and stateless. Each call reads the metrics afresh, so a change
 * of density or orientation shows up in the next result.
 */
package com.gartatia.videomanager.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The one dp/px and screen-size helper of the app. The forms with a Context read that context's
 * display metrics; the forms without one read the system metrics (Resources.getSystem()), which
 * describe the whole screen and need no context.
 */
public class DisplayUtils {

    /**
     * Density-independent pixels to whole pixels, rounded to the nearest pixel. At density 3.0,
     * 4 dp gives 12 px.
     */
    public static int dpToPx(Context context, float dp) {
        // Both dpToPx forms go through toPx, so they round the same way and differ only in whose
        // metrics they read.
        return toPx(context.getResources().getDisplayMetrics(), dp);
    }

    /**
     * This form needs no Context, so it can be called where none is at hand.
     */
    public static int dpToPx(float dp) {
        return toPx(Resources.getSystem().getDisplayMetrics(), dp);
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels as the metrics report it now, so it swaps with the height when the
        // orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the system status bar in pixels, read from the framework's status_bar_height
     * dimension; 0 when the platform has none.
     */
    public static int getStatusBarHeight() {
        Resources system = Resources.getSystem();
        // getIdentifier returns 0 when no such resource exists, which is why the id > 0 test falls
        // back to 0.
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }

    private static int toPx(DisplayMetrics metrics, float dp) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel. For example,
        // 1.5 dp at density 1.5 is 2.25, plus 0.5 is 2.75, and the cast gives 2. 3 dp at density
        // 1.5 is 4.5, plus 0.5 is 5.0, which gives 5.
        return (int) (dp * metrics.density + 0.5f);
    }
}
