/*
 * Thin static wrappers over android.util.Log for the verbose, debug and info levels. Each passes
 * the tag and message through unchanged, so log filtering works on the caller's own tag.
 */
package com.gartatia.videomanager.util;

import android.util.Log;

/**
 * Log lines by level, under the caller's tag.
 */
public class LogUtils {

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
