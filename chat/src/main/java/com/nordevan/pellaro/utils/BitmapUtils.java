/*
 * Decodes image files at reduced size, scales bitmaps to exact dimensions and writes them to disk.
 * Decoding first reads only the image bounds, picks a power-of-two sample factor from them, and
 * then decodes once with that factor; the many decode and save methods are aliases of these two
 * paths.
 */
package com.nordevan.pellaro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, scaling and saving.
 */
public class BitmapUtils {

    /** Width and height of an image file without decoding it; {0, 0} when unreadable. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, o);
        }
        // A failed decode leaves negative dimensions in the options, which are clamped to 0.
        return new int[]{Math.max(o.outWidth, 0), Math.max(o.outHeight, 0)};
    }

    static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        // With no usable target size the image decodes at full resolution.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Doubles the factor while the halved image still covers both requested sides; 4000x3000
        // asked for 1000x750 goes 1, 2, 4 and stops because 4000/8 is below 1000, decoding at
        // 1000x750.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** Decodes the file at about the requested size (power-of-two sampling). */
    public static Bitmap decodeScaled(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        int[] size = getImageSize(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = sampleSize(size[0], size[1], reqWidth, reqHeight);
        return BitmapFactory.decodeFile(path, o);
    }

    public static Bitmap scaleFromFile(String path, int width, int height) {
        Bitmap b = decodeScaled(path, width, height);
        // The sampled bitmap is then stretched to exactly width x height, without keeping its
        // aspect ratio.
        return b == null ? null : scale(b, width, height);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }

    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (path == null || bitmap == null) {
            return false;
        }
        File f = new File(path);
        // Missing parent folders are created so the stream can open.
        if (f.getParentFile() != null && !f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Returns compress's own result; an I/O error while opening or closing goes to
            // ExceptionUtils and gives false.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            ExceptionUtils.handle(e);
            return false;
        }
    }

    public static boolean save(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        return saveBitmap(path, bitmap, format, quality);
    }

    // Bitmap decoding at a bounded size (for the scanner and big previews).

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return decodeScaled(path, reqWidth, reqHeight);
    }

    public static Bitmap decode(String path, int reqWidth, int reqHeight) {
        return decodeScaled(path, reqWidth, reqHeight);
    }

    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        return decodeScaled(path, reqWidth, reqHeight);
    }

    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        return decodeScaled(path, reqWidth, reqHeight);
    }
}
