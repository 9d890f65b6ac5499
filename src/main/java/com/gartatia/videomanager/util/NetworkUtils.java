/*
 * Answers whether the device has a usable network, through the ConnectivityManager and NetworkInfo
 * API. Every check gets the manager from the application context and returns false when it is
 * missing. It then tests the active network with a condition of its own: connected; connected or
 * connecting on any network; available and connected; or connected over Wi-Fi. useSimpleDrawable
 * is a plain SDK version check that sits beside them.
 */
package com.gartatia.videomanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Network state checks (needs ACCESS_NETWORK_STATE). A missing ConnectivityManager counts as no
 * network.
 */
public class NetworkUtils {

    private static ConnectivityManager getManager(Context context) {
        // Asks the application context rather than the given one, so every check reads the same
        // process-wide service whatever context the caller passes.
        return (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True when the active (default) network is connected.
     */
    public static boolean isActiveNetworkAvailable(Context context) {
        ConnectivityManager manager = getManager(context);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network, for example in airplane mode, and
        // reads as false.
        return info != null && info.isConnected();
    }

    /**
     * True when any network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = getManager(context);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting already counts here, which makes this the loosest of
        // the checks.
        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        }
        // When the active network is not up, every known network is scanned, so a connecting
        // network that is not yet the default still gives true.
        NetworkInfo[] all = manager.getAllNetworkInfo();
        if (all != null) {
            for (NetworkInfo each : all) {
                if (each != null && each.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the active network is available and connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = getManager(context);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // This differs from isActiveNetworkAvailable only by the added isAvailable test.
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = getManager(context);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only the default network is looked at: when cellular is the default, this gives false
        // even if Wi-Fi is also connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * From Honeycomb on, bitmaps live on the heap and need no explicit recycling, so a plain
     * BitmapDrawable is enough; older systems need the recycling drawable.
     */
    public static boolean useSimpleDrawable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
