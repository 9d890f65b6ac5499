/*
 * Fetches device ids from DeviceInfo and keeps no state. getDeviceId goes through DeviceInfo's
 * per-context instance, and getImei goes through its static method.
 */
package com.gartatia.videomanager.util;

import android.content.Context;

import com.galvatra.alc.sdk.service.DeviceInfo;

/**
 * Device ids sent with requests, taken from DeviceInfo.
 */
public class DeviceIds {

    /**
     * The id the server knows this device by: DeviceInfo's imei, with its fallbacks.
     */
    public static String getDeviceId(Context context) {
        // Nothing is cached here, so each call asks DeviceInfo again.
        return DeviceInfo.getInstance(context).getImei();
    }

    /**
     * The telephony device id, or "" when it can't be read.
     */
    public static String getImei(Context context) {
        return DeviceInfo.getDeviceId(context);
    }
}
