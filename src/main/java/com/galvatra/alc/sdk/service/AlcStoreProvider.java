/*
 * Keeps the current collection session and its pending records in shared preferences and uploads
 * them in batches. update appends an activity, page or event record; delete uploads the session,
 * ending it when the selection reads "true"; query returns the session as a one-row cursor. A
 * single-thread timer flushes every 30 seconds when more than one item is pending, and a push is
 * forced once a session holds over 60 items. Record-changing methods are synchronized on the
 * provider, so binder and timer threads do not interleave.
 */
package com.galvatra.alc.sdk.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galvatra.alc.sdk.entity.ActivityRecordEntity;
import com.galvatra.alc.sdk.entity.EventRecordEntity;
import com.galvatra.alc.sdk.entity.PageRecordEntity;
import com.galvatra.alc.sdk.entity.SessionEntity;
import com.galvatra.alc.sdk.entity.UploadRecordEntity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AlcStoreProvider extends ContentProvider {

    private static final String TAG = AlcStoreProvider.class.getSimpleName();

    public static final Uri CONTENT_URI
            = Uri.parse("content://com.galvatra.alc.sdk.provider/session/");

    private static String[] COLUMNS = {"sid", "timestamp", "duration", "itemCount"};

    private ScheduledExecutorService scheduler;
    private SharedPreferences preferences;
    private SessionEntity session;
    /**
     * True while the current session has not been uploaded yet; the next non-empty push marks its
     * payload isBegin and clears this flag.
     */
    private boolean beginPending = false;

    public AlcStoreProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // parseBoolean gives false for null or any text other than "true" in any case, so a
        // missing selection pushes without ending the session; the result is always 0.
        boolean endSession = Boolean.parseBoolean(selection);

        pushCurrentSession(endSession);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        // The first timer run comes 30 seconds after creation, after loadSession below has set the
        // session.
        preferences = getContext().getSharedPreferences("alc_session", Context.MODE_APPEND);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                flushIfNeeded();
            }
        }, 30, 30, TimeUnit.SECONDS);
        loadSession();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        loadSession();

        MatrixCursor cursor = new MatrixCursor(COLUMNS, 1);

        cursor.addRow(new Object[]{session.sid, session.timestamp, session.duration, session.itemCount});

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return recordValues(values);
    }

    private synchronized int recordValues(ContentValues values) {
        // Every update refreshes the session timestamp, which loadSession later compares against
        // to decide whether a stored session is stale.
        session.timestamp = System.currentTimeMillis();

        SharedPreferences.Editor editor = preferences.edit();

        // One ContentValues may carry several record kinds; each key found adds one item, but only
        // activities add to the session duration. With activityDuration 1500 on a session at 2
        // items and 3000 ms, the session ends at 3 items and 4500 ms.
        if (values.containsKey("activityName")) {
            String name = values.getAsString("activityName");
            long duration = values.getAsLong("activityDuration");

            ActivityRecordEntity activity = new ActivityRecordEntity(name, duration);

            session.duration += activity.duration;
            session.itemCount++;

            appendString(editor, "activities", activity.toString());
        }

        if (values.containsKey("pageName")) {
            String name = values.getAsString("pageName");
            long duration = values.getAsLong("pageDuration");
            String jsonParams = values.getAsString("pageParams");

            session.itemCount++;

            PageRecordEntity pageRecordEntity = new PageRecordEntity(name, duration, jsonParams);

            appendString(editor, "pages", pageRecordEntity.toString());
        }

        if (values.containsKey("eventName")) {
            String name = values.getAsString("eventName");
            String jsonParams = values.getAsString("eventParams");

            session.itemCount++;

            EventRecordEntity eventRecordEntity = new EventRecordEntity(name, jsonParams);
            appendString(editor, "events", eventRecordEntity.toString());
        }


        editor.putString("session", session.toString()).commit();

        // Past 60 items the batch is uploaded at once and the counters reset, so the returned
        // count is then 0.
        if (session.itemCount > 60) {
            pushCurrentSession(false);
        }

        return session.itemCount;
    }

    /**
     * Reads the committed value, not the editor's pending one; the first value for a key is stored
     * without a leading newline.
     */
    private void appendString(SharedPreferences.Editor editor, String key, String value) {
        String existing = preferences.getString(key, "");
        String newValue = !TextUtils.isEmpty(existing) ? existing + "\n" + value : value;

        editor.putString(key, newValue);
    }

    private synchronized void pushCurrentSession(boolean endSession) {
        // Binder threads (update, delete) and the timer thread take turns here and in
        // recordValues, so no record lands between the snapshot below and the clear.
        // Empty sessions are never uploaded, so isBegin waits for the first non-empty push.
        if (session != null && session.itemCount != 0) {
            Log.d(TAG, String.format("pushCurrentSessionToRemoteQueue %s %d", session.sid, session.itemCount));
            UploadRecordEntity uploadRecord = new UploadRecordEntity(session);
            uploadRecord.setActivitiesString(preferences.getString("activities", null));
            uploadRecord.setPagesString(preferences.getString("pages", null));
            uploadRecord.setEventString(preferences.getString("events", null));
            DeviceInfo.DeviceInfoData deviceInfoData = DeviceInfo.getInstance(getContext()).getDeviceInfo();
            uploadRecord.setDeviceInfo(deviceInfoData);

            if (endSession) {
                uploadRecord.isEnd = true;
            }

            if (beginPending) {
                uploadRecord.isBegin = true;
                beginPending = false;
            }

            UploadClient.getInstance().upload(uploadRecord);
            preferences.edit().clear().commit();

            // Ending starts a fresh session with a new id and marks it as pending begin; otherwise
            // the same sid continues with zeroed counters.
            if (endSession) {
                this.session = new SessionEntity();
                beginPending = true;
            } else {
                this.session.reset();
            }
        }
    }

    private synchronized void loadSession() {
        // A stored session untouched for over 30 seconds is uploaded and ended at once, and an
        // absent one starts a new session. For a saved timestamp 45 s ago, duration is 45000 ms
        // and pushCurrentSession(true) runs.
        if (session == null) {
            String raw = preferences.getString("session", null);

            if (!TextUtils.isEmpty(raw)) {
                this.session = SessionEntity.generate(raw);

                long duration = System.currentTimeMillis() - this.session.timestamp;

                if (duration > 30 * 1000) { // 30s
                    pushCurrentSession(true);
                }
            } else {
                session = new SessionEntity();
                beginPending = true;
            }
        }
    }

    public synchronized void flushIfNeeded() {
        Log.d(TAG, String.format("onTimer processId %d threadId %d", android.os.Process.myPid(),
                Thread.currentThread().getId()));
        // Needs at least two pending items, so a single record waits for more items, a delete call
        // or a later stale-session check.
        if (session.itemCount > 1) {
            pushCurrentSession(false);
        }
    }
}
