package com.gartatia.videomanager.presentation.home.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.gartatia.videomanager.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

        // The scanner takes files only: a folder's path is not walked into.
        final String[] paths = listFiles(Environment.getExternalStorageDirectory()).toArray(new String[0]);
        MediaScannerConnection.scanFile(context, paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The files are reported in the order given; the scan is done with the last.
                        if (!path.equals(paths[paths.length - 1])) {
                            return;
                        }
                        Log.i("ygl","end scan and time = " +(System.currentTimeMillis() - lastScanTime));

                        // The timestamp is saved only when the scan completes, so a scan that
                        // never reports completion is retried on the next call.
                        PrefUtils.putPrefLong(context, "scan_last_time", System.currentTimeMillis());
                    }
                });
    }

    /**
     * The paths of all files under dir, in its folders too.
     */
    private static List<String> listFiles(File dir) {
        List<String> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    files.addAll(listFiles(child));
                } else {
                    files.add(child.getPath());
                }
            }
        }
        return files;
    }
}
