/*
 * Decodes a picture file into barcode text. The file is first read at a power-of-two reduced size
 * so neither side exceeds MAX_SIDE, then its pixels go through up to three zxing passes: the
 * hybrid binarizer, the global-histogram binarizer, and the multi-code QR reader. The first pass
 * that yields text wins, and null comes back when the path is empty, the file cannot be decoded or
 * every pass fails.
 */
package com.nordevan.pellaro.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/** Reads a QR code (or bar code) from a picture file with zxing; null when the picture holds none. */
public class QrDecoder {

    /**
     * Upper bound in pixels for each side of the bitmap handed to zxing, which keeps the int pixel
     * array small.
     */
    private static final int MAX_SIDE = 1600;

    private QrDecoder() {
    }

    public static String decodeLocalImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Doubles the sample size until both sides fit. For a 4000x3000 image: at 1, 4000 > 1600;
        // at 2, 2000 > 1600; at 4, 1000 and 750 fit, so the file is read at 1000x750.
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // A file that BitmapFactory cannot read ends here with null.
        if (bitmap == null) {
            return null;
        }
        // The bitmap is created only in this method, so it is recycled in finally whether decoding
        // returns or throws.
        try {
            return decode(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Same as decodeLocalImage.
     */
    public static String decode(String path) {
        return decodeLocalImage(path);
    }

    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Row-major ARGB array with a stride of w, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time searching. The text is read as UTF-8, and only these four
        // formats are tried.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.CODE_128, BarcodeFormat.EAN_13));
        // One reader with the same hints serves both single-code passes.
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result r = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return r.getText();
        } catch (Exception e) {
            try {
                // The second pass runs on any exception from the first, including an image with no
                // code found.
                Result r = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                return r.getText();
            } catch (Exception e2) {
                // the single reader can take a finder-like blot in the data for a corner; this one tries each trio
                try {
                    // Only the first code found is returned. If no codes are found, whether by an
                    // exception or an empty array, the result is caught here and gives null.
                    return new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)[0]
                            .getText();
                } catch (Exception e3) {
                    return null;
                }
            }
        }
    }
}
