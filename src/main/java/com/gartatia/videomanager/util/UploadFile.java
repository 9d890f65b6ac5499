/*
 * Derives a file's bare name from a path string with java.io.File, without touching the file
 * system.
 */
package com.gartatia.videomanager.util;

import java.io.File;

/**
 * File-name helpers for files that are uploaded or reported.
 */
public class UploadFile {

    /**
     * The file's name without its folder and without its extension: "/a/b/sepia.png" gives
     * "sepia". Null stays null.
     */
    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The dot > 0 test keeps a name that starts with a dot whole, so ".nomedia" stays
        // ".nomedia". Only the last extension is cut: "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
