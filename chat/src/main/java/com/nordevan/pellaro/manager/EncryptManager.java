/*
 * Encrypts and decrypts attachment files with AES in CTR mode; both directions go through
 * transform and a cipher built from the message key. The key text is hashed with SHA-256: the
 * first 16 bytes become the AES key and the last 16 the counter IV, so the same key always yields
 * the same stream. encryptFile writes the encrypted copy and records its MD5 and the source's
 * suffix. decryptFile either decrypts or, with kType 0 or no key, moves or copies the file as it
 * is.
 */
package com.nordevan.pellaro.manager;

import android.util.Base64;

import com.nordevan.pellaro.utils.EncryptUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File encryption of chat attachments: AES/CTR with a key derived from the message key, the same
 * on upload (encrypt) and download (decrypt).
 */
public class EncryptManager {

    /** A file prepared for the upload: its encrypted copy, key and checksum. */
    public static class EncryptedFile {
        private String path;
        private String encryptPath;
        private String key;
        private String md5;
        private String suffix;
        private boolean original;

        public EncryptedFile() {
        }

        public EncryptedFile(String path, String encryptPath, String key, boolean original) {
            this.path = path;
            this.encryptPath = encryptPath;
            this.key = key;
            this.original = original;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getEncryptPath() {
            return encryptPath;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public boolean isOriginal() {
            return original;
        }

    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // A null key is hashed as empty text rather than failing.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(Charset.forName("UTF-8")));
        SecretKeySpec spec = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
        Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
        // CTR with no padding keeps the output the same length as the input; for example, a
        // 1000-byte file encrypts to 1000 bytes.
        c.init(mode, spec, new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return c;
    }

    private static boolean transform(int mode, String srcPath, String destPath, String key) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            // Creates the target's missing folders so the output stream can open.
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new CipherOutputStream(new FileOutputStream(dest), cipher(mode, key))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            ExceptionUtils.handle(e);
            // A failed run tries to delete the partial output, so a false result should leave no
            // half-written target behind.
            dest.delete();
            return false;
        }
    }

    /** Encrypts a file for upload; kType 0 means the file is sent as it is (plain copy). */
    public static EncryptedFile encryptFile(String srcPath, String destPath, String key, boolean original) {
        boolean ok = transform(Cipher.ENCRYPT_MODE, srcPath, destPath, key);
        if (!ok) {
            return null;
        }
        EncryptedFile f = new EncryptedFile(srcPath, destPath, key, original);
        // The checksum is taken of the encrypted copy, not of the source.
        f.setMd5(md5OfFile(destPath));
        int dot = srcPath.lastIndexOf('.');
        // The suffix is the text after the last dot of the source path; for example, "photo.jpg"
        // gives "jpg". A path with no dot, or a dot only at index 0, gives an empty suffix.
        f.setSuffix(dot > 0 ? srcPath.substring(dot + 1) : "");
        return f;
    }

    /** Decrypts a downloaded file; kType 0: the file was not encrypted and is copied. */
    public static boolean decryptFile(String srcPath, String destPath, String key, int kType) {
        if (kType == 0 || key == null || key.isEmpty()) {
            File src = new File(srcPath);
            File dest = new File(destPath);
            // Renaming moves the source into place. Only when the rename fails are the bytes
            // copied, which leaves the source where it was.
            return src.renameTo(dest) || copy(src, dest);
        }
        return transform(Cipher.DECRYPT_MODE, srcPath, destPath, key);
    }

    private static boolean copy(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            ExceptionUtils.handle(e);
            return false;
        }
    }

    public static String md5OfFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte becomes two lowercase hex digits (10 gives "0a"), so the result is 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If the file cannot be read, returns EncryptUtils.md5 of the path text instead of the
            // file's contents.
            return EncryptUtils.md5(path);
        }
    }
}
