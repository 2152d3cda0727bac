package com.nordevan.pellaro.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes: MD5 (hex) and SHA-256 (hex), and the reversible encoding of phone numbers sent to the
 * server.
 */
public class EncryptUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String hash(String alg, String text) {
        try {
            return hex(MessageDigest.getInstance(alg).digest((text == null ? "" : text).getBytes(UTF8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        return hash("MD5", text);
    }

    /** MD5 of a key (to tell which key a message was encrypted with). */
    public static String md5Key(String key) {
        return md5(key);
    }

    /** SHA-256 hex digest. */
    public static String digest(String text) {
        return hash("SHA-256", text);
    }

    /** Base64 of the text, sent instead of the plain phone number. */
    public static String encrypt(String text) {
        return Base64.encodeToString((text == null ? "" : text).getBytes(UTF8), Base64.NO_WRAP);
    }
}
