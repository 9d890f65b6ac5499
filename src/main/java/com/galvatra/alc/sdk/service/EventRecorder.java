/*
 * Tracks the current activity and page with their start times in memory and, when each ends, sends
 * its name and elapsed time to AlcStoreProvider through a content resolver update. deleteSession
 * instead asks the provider to upload the pending session, passing the end flag as the selection
 * text. Start and end calls must pair by name.
 */
package com.galvatra.alc.sdk.service;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class EventRecorder {

    private static final String TAG = AlcSdk.class.getSimpleName();
    private Context context;
    private String lastActivityName;
    private long activityStartTime;
    private String lastPageName;
    private long pageStartTime;
    private Map<String,String> pageParams;

    public EventRecorder(Context context) {
        this.context = context;
    }

    private void syncToProvider(ContentValues values) {
        Log.d(TAG, "syncToLocalStore");

        context.getContentResolver().update(AlcStoreProvider.CONTENT_URI, values, null, null);
    }

    public void onActivityStart(String activityName) {
        this.lastActivityName = activityName;
        this.activityStartTime = System.currentTimeMillis();
    }

    public void onPageStart(String pageName,Map<String,String> pageParams) {
        this.lastPageName = pageName;
        this.pageParams = pageParams;
        this.pageStartTime = System.currentTimeMillis();
    }

    public void deleteSession(boolean endSession) {
        context.getContentResolver().delete(AlcStoreProvider.CONTENT_URI, Boolean.toString(endSession), null);
    }

    /**
     * Throws IllegalStateException unless the name matches the last started activity; a second end
     * with the same name still passes and measures from the same start time.
     */
    public void onActivityEnd(String activityName) {
        if (this.lastActivityName == null || !this.lastActivityName.equals(activityName)) {
            throw new IllegalStateException("mLastActivityName not match");
        }

        // A start at 1000 and an end at 4500 give a duration of 3500 ms.
        long ts = System.currentTimeMillis();
        long duration = ts - activityStartTime;
        ContentValues values = new ContentValues();

        values.put("activityName", activityName);
        values.put("activityDuration", duration);
        syncToProvider(values);
    }

    /**
     * Sends the params passed to this call, converted to a JSON object string; with null params no
     * pageParams key is written.
     */
    public void onPageEnd(String pageName,Map<String,String> pageParams) {
        if (this.lastPageName == null || !this.lastPageName.equals(pageName)) {
            throw new IllegalStateException("mLastPageName not match");
        }

        long duration = System.currentTimeMillis() - this.pageStartTime;
        ContentValues values = new ContentValues();
        values.put("pageName", pageName);
        values.put("pageDuration", duration);
        if (pageParams != null) {
            values.put("pageParams", new JSONObject(pageParams).toString());
        }
        syncToProvider(values);
    }
}
