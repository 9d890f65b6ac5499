/*
 * Reads and writes single values in the app's default SharedPreferences, with one fixed key for
 * the stored device id. Each call fetches the preferences afresh. Every write opens its own editor
 * and ends with apply, so the value can be read back at once while the disk write happens in the
 * background.
 */
package com.gartatia.videomanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small values kept in the app's default shared preferences.
 */
public class PrefUtils {

    /**
     * The key under which setImei stores the device id and getImei reads it; both go through the
     * string helpers below.
     */
    private static final String KEY_IMEI = "imei";

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putPrefString(Context context, String key, String value) {
        // apply returns before the value reaches disk and reports no failure to the caller.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // for example a String stored under a key read here as an int.
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getPrefLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putPrefLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static void removePref(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    /**
     * The stored device id, or "" when none was stored.
     */
    public static String getImei(Context context) {
        // Gives an empty string rather than null when nothing is stored, so callers can test
        // isEmpty without a null check.
        return getPrefString(context, KEY_IMEI, "");
    }

    public static void setImei(Context context, String imei) {
        putPrefString(context, KEY_IMEI, imei);
    }
}
