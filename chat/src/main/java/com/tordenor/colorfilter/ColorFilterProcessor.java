/*
 * Draws the source through a 4x5 colour matrix chosen by filter type onto a new ARGB_8888 bitmap
 * of the same size, leaving the source unchanged.
 */
package com.tordenor.colorfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Applies a page colour filter to a picture (a new bitmap; NONE gives a copy): enhance (contrast and brightness up),
 * black and white (threshold), de-inking (whitens the paper and lightens faint marks), grayscale. Done with colour
 * matrices on a canvas, so it needs no GPU.
 */
public class ColorFilterProcessor {

    private ColorFilterProcessor() {
    }

    /**
     * Gives the same result as apply(source, type).
     */
    public static Bitmap applyFilter(GPUImage gpuImage, Bitmap source, ColorFilterTypeEnum type, Context context) {
        return apply(source, type);
    }

    public static Bitmap apply(Bitmap source, ColorFilterTypeEnum type) {
        if (source == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        ColorMatrix m = new ColorMatrix();
        // A null type draws with the identity matrix, giving a plain copy.
        switch (type == null ? ColorFilterTypeEnum.NONE : type) {
            case ENHANCE:
                float c = 1.3f;
                // Scales each colour by 1.3 and offsets it so that mid-grey moves up by 20: 128 ×
                // 1.3 − 18.4 = 148, while 200 becomes 241.6. The alpha row stays at 1.
                float t = (1f - c) * 128f + 20f;
                m.set(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
                break;
            case GRAY_SCALE:
                m.setSaturation(0f);
                break;
            case BLACK_WHITE:
                ColorMatrix gray = new ColorMatrix();
                gray.setSaturation(0f);
                float k = 20f;
                // A steep ramp around 128, applied after greying: v × 20 − 2560. So 127 becomes 0
                // (clamped), 134 becomes 120, and 141 and above become 255.
                ColorMatrix threshold = new ColorMatrix(new float[]{k, 0, 0, 0, -128f * k, 0, k, 0, 0, -128f * k,
                        0, 0, k, 0, -128f * k, 0, 0, 0, 1, 0});
                m.set(gray);
                // postConcat applies the grey matrix first, then the threshold.
                m.postConcat(threshold);
                break;
            case DEINKING:
                ColorMatrix g = new ColorMatrix();
                g.setSaturation(0f);
                float s = 1.6f;
                // After greying, each value becomes v × 1.6 + 40: black becomes 40, 100 becomes
                // 200, and anything above about 134 clips to white.
                ColorMatrix lift = new ColorMatrix(new float[]{s, 0, 0, 0, 40, 0, s, 0, 0, 40, 0, 0, s, 0, 40, 0, 0, 0, 1, 0});
                m.set(g);
                m.postConcat(lift);
                break;
            default:
                break;
        }
        paint.setColorFilter(new ColorMatrixColorFilter(m));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }
}
