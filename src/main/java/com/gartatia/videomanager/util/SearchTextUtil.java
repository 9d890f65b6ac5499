/*
 * Two independent, stateless helpers. normalize turns free text into one canonical keyword form.
 * toId turns any text into a stable hex string of fixed length.
 */
package com.gartatia.videomanager.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;

/**
 * Text helpers for typed search keywords and for ids made from text.
 */
public class SearchTextUtil {

    /**
     * Brings a typed keyword to the one form that is searched and stored in the search history:
     * full-width letters, digits and spaces become their plain forms (NFKC), and every run of
     * white space becomes one space, with none at either end. "  ｈｅｌｌｏ　 world " gives
     * "hello world". Normalizing an already normalized keyword returns it unchanged.
     */
    public static String normalize(String text) {
        if (text == null) {
            // Null gives the empty string rather than null, so callers can always use the result.
            return "";
        }
        String plain = Normalizer.normalize(text, Normalizer.Form.NFKC);
        // Java's \s matches only ASCII white space. NFKC has already turned the full-width
        // ideographic space into an ordinary space, which is why it collapses in the example.
        return plain.replaceAll("\\s+", " ").trim();
    }

    /**
     * A fixed-length id for a text such as a download URL: the 32 lower-case hex digits of its MD5.
     * The same text always gives the same id, and the id is safe inside a file name.
     */
    public static String toId(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            // Each of the 16 digest bytes becomes two hex digits, so the result is always 32
            // characters long.
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask undoes sign extension. Byte 0xAB is -85, and shifting it right by 4
                // gives -6. Masking with 0xf gives 10, which becomes digit 'a'.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                // Low nibble of the same byte: 0xAB & 0xf is 11, which becomes digit 'b'.
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform has MD5 and UTF-8; fall back to the hash code all the same.
            return Integer.toHexString(text.hashCode());
        }
    }
}
