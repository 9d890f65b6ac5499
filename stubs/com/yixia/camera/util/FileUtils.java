// Stand-in for the file helper of the VCamera SDK (com.yixia.camera), which no registry serves.
package com.yixia.camera.util;

import java.io.File;

public class FileUtils {

    /** True when the file or folder exists. */
    public static boolean checkFile(File f) {
        return f != null && f.exists();
    }
}
