// Stand-in for the string helper of the VCamera SDK (com.yixia.camera), which no registry serves.
package com.yixia.camera.util;

public class StringUtils {

    /** True for null and for the empty string. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
