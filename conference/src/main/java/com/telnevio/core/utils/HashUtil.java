/*
 * Computes an MD5 hex digest of text; each of the 16 bytes becomes two hex digits.
 */
package com.telnevio.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Text digests.
 */
public class HashUtil {

    /** MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String hash(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints as ff, and %02x keeps the
                // leading zero, so 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null source fails inside the try with a NullPointerException, which is also
            // wrapped here.
            throw new IllegalStateException(e);
        }
    }
}
