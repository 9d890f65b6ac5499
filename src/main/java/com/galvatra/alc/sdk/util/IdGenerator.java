/*
 * Turns a random UUID into a 32-character id by removing its four hyphens, which leaves only
 * lowercase hex digits.
 */
package com.galvatra.alc.sdk.util;

import java.util.UUID;

/**
 * Makes random ids for sessions and for device values that can't be read. The result holds only
 * hex digits, so it never contains the ':' that SessionEntity uses as its separator.
 */
public class IdGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
