// Stand-in for the device helper of the VCamera SDK (com.yixia.camera), which no registry serves.
// It reads the screen size from the context's display metrics.
package com.yixia.camera.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True on Android 2.3 (API 9) and later. */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
