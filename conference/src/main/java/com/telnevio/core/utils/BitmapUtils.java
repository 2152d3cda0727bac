package com.telnevio.core.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap file helpers.
 */
public class BitmapUtils {

    /** Writes bitmap to path in the given format; false when it could not be written. */
    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (Exception e) {
            Logger.error("BitmapUtils", "saveBitmap " + ExceptionUtils.getStackTrace(e));
            return false;
        }
    }
}
