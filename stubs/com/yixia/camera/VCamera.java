// Stand-in for the set-up class of the VCamera SDK (com.yixia.camera), which no registry serves.
// It keeps the package name; there is no native part to load.
package com.yixia.camera;

import android.content.Context;

public class VCamera {

    private static String sPackageName = "";

    /** Call once, e.g. from the Application. */
    public static void initialize(Context context) {
        sPackageName = context.getPackageName();
    }

    /** Package name of the app that initialised the SDK ("" before initialize). */
    public static String getPackageName() {
        return sPackageName;
    }
}
