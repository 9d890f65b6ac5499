// Stand-in for the log helper of the VCamera SDK (com.yixia.camera), which no registry serves.
// It writes to the Android log.
package com.yixia.camera.util;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
