package com.nordevan.pellaro.utils;

import android.graphics.Bitmap;

/**
 * Bitmap decoding at a bounded size (for the scanner and big previews).
 */
public class BitmapUtils2 extends BitmapUtils {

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
