/*
 * Compares two strings so that null matches only null, without a NullPointerException.
 */
package com.gartatia.videomanager.play.utils;

/**
 * Null-safe comparisons.
 */
public class IsUtils {

    /** True when both are null or both hold the same text. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
