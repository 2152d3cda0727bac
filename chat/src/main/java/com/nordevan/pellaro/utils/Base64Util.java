/*
 * Converts between byte arrays and single-line Base64 text with Android's Base64 and NO_WRAP,
 * passing null through, and encodes a whole file's contents.
 */
package com.nordevan.pellaro.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Base64 without line breaks.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encodeFileToBase64(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        // The buffer is sized from the file length up front; the loop below keeps reading because
        // one read call may return fewer bytes than asked.
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return encode(data);
        } catch (IOException e) {
            ExceptionUtils.handle(e);
            return null;
        }
    }
}
