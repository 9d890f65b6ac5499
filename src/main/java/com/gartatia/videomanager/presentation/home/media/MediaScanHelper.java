package com.gartatia.videomanager.presentation.home.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.gartatia.videomanager.util.PrefUtils;

/**
 * Helper for media file scan
 */
public class MediaScanHelper {

    /**
     * Time at which the current scan started, used only to log how long it took.
     */
    private static long lastScanTime = 0;

    /**
     * Answer if we should scan media file and do it if true
     */
    public static boolean scanIfDue(Context context) {
        if (isScanDue(context)) {
            startMediaScan(context);
            return true;
        }

        return false;
    }

    /**
     * Answer if need to scan again, scan gap is 1 day
     */
    private static boolean isScanDue(Context context) {
        long last = PrefUtils.getPrefLong(context, "scan_last_time", 0L);

        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. With the default of 0, the
        // first run always scans.
        if (last + 24 * 60 * 60 * 1000 <= System.currentTimeMillis()) {
            return true;
        }

        return false;
    }

    /**
     * Start media scan process
     */
    private static void startMediaScan(final Context context) {
        Log.i("ygl","start scan media file");
        lastScanTime = System.currentTimeMillis();

        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ygl","end scan and time = " +(System.currentTimeMillis() - lastScanTime));

                        // The timestamp is saved only when the scan completes, so a scan that
                        // never reports completion is retried on the next call.
                        PrefUtils.putPrefLong(context, "scan_last_time", System.currentTimeMillis());
                    }
                });
    }
}
