/*
 * Gathers device and app identifiers for upload payloads and caches them in one process-wide
 * instance. getInstance attaches the application context once; getDeviceInfo then fills a
 * DeviceInfoData from lazily loaded identifiers, version data, screen size and a manifest channel
 * value, and returns that same object on every later call. Identifier lookups fall back step by
 * step when a value is missing or a call throws.
 */
package com.galvatra.alc.sdk.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvatra.alc.sdk.util.IdGenerator;
import com.gartatia.videomanager.util.PrefUtils;
import com.yixia.camera.VCamera;

import java.util.Random;

public class DeviceInfo {

    private static TelephonyManager telephonyManager;
    private Context context;
    /**
     * Set by the first attach, so contexts passed to later getInstance calls are ignored.
     */
    private boolean infoLoaded = false;
    private String imei;
    private String imsi;
    private String model = android.os.Build.MODEL;
    private String versionName;
    private String osVersion = android.os.Build.VERSION.RELEASE;
    private DeviceInfoData cachedInfo;
    private int versionCode;

    public static DeviceInfo getInstance(Context context) {
        return InstanceHolder.INSTANCE.attach(context);
    }

    public class DeviceInfoData {
        public String imei;
        public String imsi;
        public String appVersion;
        public int appVersionCode;
        public String model;
        public String osVersion;
        public String resolution;
        public String channel;
    }

    /**
     * 获取友盟设置的渠道名称
     *
     * @param key     友盟参数UMENG_CHANNEL
     * @return 渠道名称
     */
    public static String getMetaData(Context context, String key) {
        // Reads the meta-data of the package VCamera reports rather than the context's own package
        // name, and returns "default" only when that package is not found; a package without a
        // meta-data bundle makes the call throw.
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(VCamera.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "default";
    }

    /**
     * Returns value unless it is null or empty, in which case a new IdGenerator id is used
     * instead.
     */
    private String valueOrDefault(String key, String value) {
        return TextUtils.isEmpty(value) ? IdGenerator.generate() : value;
    }

    /**
     * Returns "" rather than null when the id is missing, when the phone-state permission is
     * absent (SecurityException), or on any other exception.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            deviceId = getTelephonyManager(context).getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
        } catch (SecurityException e) {
        } catch (Exception e) {

        }
        return deviceId;
    }

    /**
     * Checks ACCESS_WIFI_STATE first; without it, with an empty or null address, or on any
     * exception the result is "", never null.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            PackageManager pm = context.getPackageManager();
            int hasPerm = pm.checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE,
                    context.getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                WifiManager wifiMan = (WifiManager) context.getSystemService(
                        Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
                if (!TextUtils.isEmpty(macAddress)) {
                    return macAddress;
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    private DeviceInfo attach(Context context) {
        if (!this.infoLoaded) {
            this.context = context.getApplicationContext();
            this.infoLoaded = true;
        }

        return this;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * On NameNotFoundException versionName stays null and versionCode 0, so the getters retry the
     * lookup on their next call.
     */
    private void loadVersion() {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);

            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the system display metrics, giving "1080*1920" for width 1080 and height 1920.
     */
    private String getScreenResolution() {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return String.valueOf(width) + "*" + String.valueOf(height);
    }

    /**
     * imei comes from ensureDeviceId with a generated id as last fallback; imsi uses the
     * subscriber id, and if that call throws it keeps its earlier value or, when null, becomes
     * "default".
     */
    private void loadIdentifiers() {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        imei = valueOrDefault("imei", ensureDeviceId(context));

        try {
            imsi = manager.getSubscriberId();
            imsi = valueOrDefault("imsi", imsi);
        } catch (Exception e) {
        }

        if (imsi == null) {
            imsi = "default";
        }
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(getDeviceInfo());
    }

    public DeviceInfoData getDeviceInfo() {
        if (cachedInfo != null) {
            return cachedInfo;
        }

        // Built once, so later changes to identifiers or versions are not seen in the cached
        // object.
        cachedInfo = new DeviceInfoData();
        cachedInfo.imei = getImei();
        cachedInfo.imsi = getImsi();
        cachedInfo.appVersion = getVersionName();
        cachedInfo.appVersionCode = getVersionCode();
        cachedInfo.model = this.model;
        cachedInfo.osVersion = this.osVersion;
        cachedInfo.resolution = getScreenResolution();
        cachedInfo.channel = getMetaData(context,"UMENG_CHANNEL");

        return cachedInfo;
    }

    /**
     * Tries, in order, the telephony device id, then "rmac" joined with the MAC address, model and
     * OS version, then an id kept in preferences; a stored value of two characters or fewer is
     * replaced by a random "rrand" id that is saved for later calls. An exception in the fallbacks
     * leaves imei at the last value assigned.
     */
    public String ensureDeviceId(Context context) {
        imei = getDeviceId(this.context);
        if (TextUtils.isEmpty(imei)) {
            try {
                String macAddress = getMacAddress(this.context);
                if (!TextUtils.isEmpty(macAddress)) {
                    imei = "rmac" + macAddress + model + osVersion;
                } else {
                    // 第一次获得imei
                    imei = PrefUtils.getImei(this.context);
                    if (imei.length() <= 2) {
                        int pow = (int) Math.pow(10.0, 14);
                        imei = "rrand" + new Random().nextInt(pow) + pow;
                        PrefUtils.setImei(this.context, imei);
                    }
                }
            } catch (Exception e) {
            }
        }
        return imei;
    }

    /**
     * Lazily loads both identifiers on first call; getImsi does the same, so either call fills
     * both.
     */
    public String getImei() {
        if (imei == null) {
            loadIdentifiers();
        }
        return imei;
    }

    public String getImsi() {
        if (imsi == null) {
            loadIdentifiers();
        }
        return imsi;
    }

    public String getVersionName() {
        if (versionName == null) {
            loadVersion();
        }
        return versionName;
    }

    /**
     * A real version code of 0 looks the same as not loaded, so the lookup repeats on each call.
     */
    public int getVersionCode() {
        if (versionCode == 0) {
            loadVersion();
        }
        return versionCode;
    }

    private static class InstanceHolder {
        static final DeviceInfo INSTANCE = new DeviceInfo();
    }

}
