/*
 * Holds the installed version name, read once from the package manager by init, and the external
 * cache root as a string. Both are static. CACHE_DIR is fixed when the class loads, and version
 * stays empty until init succeeds.
 */
package com.gartatia.videomanager.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * The installed app's version name, for "once per version" work (splash cover, sticker and music
 * downloads), and the cache folder the settings screen measures and clears.
 * init must run once at start-up (from the Application), because getVersion takes no Context.
 */
public class AppVersion {

    /** Root of the app's files on external storage (image cache under picture/pic/). */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().toString() + "/jalmelio/";

    private static String version = "";

    /**
     * Reads the version name of the installed package. A missing name leaves "".
     */
    public static void init(Context context) {
        try {
            // Flag 0 asks for no extra package details; only versionName is used.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the app's own package is not found; clearing the field keeps
            // getVersion from returning a name left by an earlier call.
            version = "";
        }
    }

    /**
     * The version name read by init; "" before init.
     */
    public static String getVersion() {
        return version;
    }
}
