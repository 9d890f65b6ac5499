/*
 * Writes loader messages to logcat under one tag, reading the debug switch on every call so that
 * changing it takes effect at once.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.util.Log;

import com.jalmelio.sdk.imageloader.CacheConfig;

/**
 * Image loader log: debug and info lines only when CacheConfig.enableDebug is on, errors always.
 */
public class ImageLoaderLog {

    private static final String TAG = "ImageLoader";

    public static void debug(String msg) {
        if (CacheConfig.enableDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (CacheConfig.enableDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void error(Throwable e) {
        // The message is the throwable's toString, and its stack trace is attached.
        Log.e(TAG, String.valueOf(e), e);
    }
}
