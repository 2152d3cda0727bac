/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. key() takes the first 16
 * bytes of the key text's SHA-256 hash as an AES-128 key. encrypt puts a fresh random 16-byte IV
 * in front of the cipher text and Base64-encodes the result. decrypt splits that same layout
 * apart, so both sides must use the same key text.
 */
package com.nordevan.pellaro.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC message encryption: the key text is hashed to 16 bytes; the random IV is put in
 * front of the cipher text; the result is Base64.
 */
public class AesUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SecretKeySpec key(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        byte[] k = new byte[16];
        System.arraycopy(digest, 0, k, 0, 16);
        return new SecretKeySpec(k, "AES");
    }

    public static String encrypt(String key, String data) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
        // Null data encrypts as the empty string. The output is the 16-byte IV plus the cipher
        // text padded to a multiple of 16. Example: a 5-byte text gives 16 + 16 = 32 bytes, or 44
        // Base64 characters.
        byte[] enc = c.doFinal((data == null ? "" : data).getBytes(UTF8));
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) throws GeneralSecurityException {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        // Input shorter than an IV cannot hold one; a wrong key or corrupted data usually fails
        // later, in doFinal's padding check.
        if (in.length < 16) {
            throw new GeneralSecurityException("short data");
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(in, 0, 16));
        // Only the bytes after the IV are decrypted, and they are read as UTF-8.
        return new String(c.doFinal(in, 16, in.length - 16), UTF8);
    }
}
