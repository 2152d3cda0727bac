/*
 * Both operations strip PEM armour lines and all whitespace from the key text and then decode the
 * Base64, so bare or PEM-wrapped keys both work. encrypt uses PKCS#1 v1.5 padding and lets
 * failures propagate as GeneralSecurityException. sign uses SHA-256 with RSA and turns failures
 * into null. Null data or content is treated as an empty string, and output is Base64 without line
 * breaks.
 */
package com.nordevan.pellaro.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with Base64 keys (X.509 public, PKCS#8 private): encrypt a message key for a receiver,
 * sign a request.
 */
public class RsaUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static byte[] b64(String key) {
        // For example, "-----BEGIN PUBLIC KEY-----", newlines, "MIIB...", "-----END PUBLIC
        // KEY-----" reduces to "MIIB...". Base64.decode throws IllegalArgumentException on
        // malformed input.
        return Base64.decode(key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
    }

    public static String encrypt(String data, String publicKey) throws GeneralSecurityException {
        if (publicKey == null) {
            throw new GeneralSecurityException("no public key");
        }
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(b64(publicKey)));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding limits the plaintext to the key size in bytes minus 11. A 2048-bit key
        // allows 245 UTF-8 bytes, and longer data makes doFinal throw.
        return Base64.encodeToString(c.doFinal((data == null ? "" : data).getBytes(UTF8)), Base64.NO_WRAP);
    }

    /** SHA256withRSA signature (Base64) of the content; null when the key or signing fails. */
    public static String sign(String content, String privateKey) {
        if (privateKey == null) {
            return null;
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(b64(privateKey)));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(key);
            s.update((content == null ? "" : content).getBytes(UTF8));
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
