/*
 * Asks an update endpoint whether a newer app version exists, by two routes that share one lazily
 * built singleton. The manual route (checkManually, then checkForUpdate) sends auto_update=false
 * and shows UpgradeDialog straight from the response, with a toast on errors. The automatic route
 * (autoCheck, then requestUpdate) sends at most one request per 12 hours unless skipInterval is
 * set. It only caches the response as JSON under "data" in the "tm_upgrade_info" preferences. A
 * later hasPendingUpgrade call reads that cache, checks it is still newer than the installed build
 * and shows the dialog, so autoCheck must have succeeded earlier for anything to appear.
 */
package com.gartatia.videomanager.presentation.update.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galvatra.alc.sdk.service.DeviceInfo;
import com.gartatia.videomanager.toast.ToastUtil;
import com.gartatia.videomanager.data.api.ApiException;
import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.update.dialog.UpgradeDialog;
import com.gartatia.videomanager.presentation.update.pojo.UpgradePOJO;
import com.gartatia.videomanager.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;
import rx.Subscriber;

/**
 * 版本更新检测
 */
public class UpdateChecker {
    /**
     * Skips both the 12-hour throttle and the network check, and never reads or writes the cached
     * payload.
     */
    public static void checkManually(Context context) {
        Log.v("UpdateChecker", "manual update");
        SingletonHolder.instance.checkForUpdate(context);

    }

    /**
     * Both request paths append "json.php?do=Update" to this base, so changing it moves the manual
     * and automatic checks together.
     */
    private static  final  String  API_UPDATE_TEST = AppConfig.serverUrl("http://update.example/");
    private void showUpgrade(Context context, UpgradePOJO data) {
        UpgradeDialog.show(context, data);
    }
    /**
     * When skipInterval is true the || short-circuits, so shouldAutoCheck never runs and
     * lastCheckTime keeps its old value; the next unforced call still measures from that older
     * timestamp.
     */
    private void requestUpdate(Context context , Boolean skipInterval) {
        if(skipInterval || shouldAutoCheck(context)){
            Log.i("UpdateApi","=========API_UPDATE_TEST===========");
            Map<String, String> param = buildParams(context, true);
            String apiUrl = API_UPDATE_TEST + "json.php?do=Update";
            ApiClient.request(apiUrl, param, UpgradePOJO.class).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {


                }

                // A successful response is stored, not shown; the user sees it only when
                // hasPendingUpgrade is called later.
                @Override
                public void onNext(Object o) {
                    UpgradePOJO data = (UpgradePOJO) o;
                    handleUpgrade(data);
                }

                private void handleUpgrade(UpgradePOJO data) {

                    saveUpgradeInfo(context,data);
                }
            });
        }
    }

    /**
     * Passing true forces a request even with no network and without recording the check time.
     */
    public static void autoCheck(Context context, boolean skipInterval) {
        Log.v("UpdateChecker", "autoCheck update");
        Log.i("UpdateApi","=========API_UPDATE_TEST======22222=====");
        SingletonHolder.instance.requestUpdate(context,skipInterval);
    }
    /**
     * Double-brace initialisation builds an anonymous HashMap subclass that holds a reference to
     * this instance; every value is sent as a string, e.g. SDK_INT 23 becomes "23" and autoUpdate
     * becomes "true" or "false".
     */
    private Map<String, String> buildParams(final Context context, final boolean autoUpdate) {
        return new HashMap<String, String>() {{
            put("version_code", String.valueOf(DeviceInfo.getInstance(context).getVersionCode()));
            put("auto_update", String.valueOf(autoUpdate));
            put("packagename", context.getPackageName());
            put("sys_ver_code", String.valueOf(android.os.Build.VERSION.SDK_INT));
            put("imei", DeviceInfo.getInstance(context).getImei());
        }};
    }
    /**
     * Overwrites any earlier cached response; commit() writes synchronously on whichever thread
     * delivers onNext.
     */
    private void saveUpgradeInfo(Context context, UpgradePOJO data) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putString("data", new Gson().toJson(data)).commit();
        }
    }

    /**
     * True only when a cached response was newer than the installed build and the dialog was
     * shown.
     */
    public static boolean hasPendingUpgrade(Context context) {
        return SingletonHolder.instance.tryShowCachedUpgrade(context);
    }


    /**
     * Holder idiom: the JVM creates instance on first access to this class, and class
     * initialisation guarantees it is created once even across threads.
     */
    private static class SingletonHolder {
        static final UpdateChecker instance = new UpdateChecker();
    }


    /**
     * No throttle or network check here; each call reaches the server, and both success and
     * failure reach the user.
     */
    private void checkForUpdate(final Context context) {

        Map<String, String> param = buildParams(context, false);
        String apiUrl =  API_UPDATE_TEST+"json.php?do=Update";
        Action1<Object> successAction = new Action1<Object>() {
            @Override
            public void call(Object responseData) {
                UpgradePOJO data = (UpgradePOJO) responseData;
                handleUpgrade(data);
            }

            private void handleUpgrade(UpgradePOJO data) {
                showUpgrade(context, data);
            }
        };
        Action1<Throwable> errorAction = new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                handleError(e);
            }

            private void handleError(Throwable e) {
                // An ApiException with code 304 is reported as "already the latest version" rather
                // than as a failure; any other error shows its own message.
                if (e instanceof ApiException && ((ApiException) e).getCode() == 304) {
                    ToastUtil.show(context, "已经是最新版本");
                } else {
                    ToastUtil.show(context, e.getMessage());
                }
            }
        };
        ApiClient.request(apiUrl, param, UpgradePOJO.class).subscribe(successAction, errorAction);

    }
    /**
     * The window is 12*60*60*1000 = 43,200,000 ms. Example: a check 5 h ago gives 18,000,000 <
     * 43,200,000, so false; 13 h ago passes. A stored 0 means never checked. With no network it
     * returns false without writing, so the next call tries again; otherwise it records now before
     * the request is sent, so the 12 hours count from the attempt, not from a response.
     */
    private boolean shouldAutoCheck(Context context) {
        SharedPreferences preferences = getPreferences(context);
        long lastCheckTime = preferences.getLong("lastCheckTime", 0);
        if (lastCheckTime != 0 && System.currentTimeMillis() - lastCheckTime < 12*60*60*1000) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }
        preferences.edit().putLong("lastCheckTime", System.currentTimeMillis()).commit();
        return true;
    }
    /**
     * Both lastCheckTime and the cached "data" entry live in this one preferences file.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("tm_upgrade_info", Context.MODE_APPEND);
    }
    /**
     * Example: cached version_code 12 with installed 11 shows the dialog and returns true;
     * installed 12 or higher deletes the cache and returns false.
     */
    private boolean tryShowCachedUpgrade(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null){
            return  false;
        }
        String json = preferences.getString("data", null);
        if (TextUtils.isEmpty(json)){
            return  false;
        }
        Gson gson = new Gson();
        UpgradePOJO data = gson.fromJson(json, UpgradePOJO.class);
        if (data == null){
            return false;
        }
        // Non-forced payloads are deleted before display, so they are offered once; force2 and
        // force3 stay cached and reappear on every call until the installed version catches up and
        // the else branch deletes them.
        if (!data.isForce2() && !data.isForce3()) {
            preferences.edit().remove("data").commit();
        }
        if (data.version_code > DeviceInfo.getInstance(context).getVersionCode()) {
            showUpgrade(context, data);
            return true;
        } else {
            preferences.edit().remove("data").commit();
            return false;
        }
    }

}
