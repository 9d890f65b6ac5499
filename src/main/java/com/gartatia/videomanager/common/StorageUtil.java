/*
 * Measures with StatFs the bytes free for the app on one volume, picked by the external storage
 * state at the time of the call.
 */
package com.gartatia.videomanager.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space of the storage that recordings are written to. The main screen's record button
 * refuses to start when 200 MiB or less is left.
 */
public class StorageUtil {

    /**
     * Bytes available to the app on the external storage when it is mounted, otherwise on the
     * internal data partition.
     */
    public static long getAvailableSize() {
        File root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory();
        } else {
            root = Environment.getDataDirectory();
        }
        // getAvailableBytes counts only the bytes free for applications, not the reserved blocks;
        // the record button's 200 MiB is 209,715,200 bytes.
        return new StatFs(root.getPath()).getAvailableBytes();
    }
}
