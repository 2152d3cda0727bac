package com.nordevan.pellaro.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Media time helpers.
 */
public class TimeUtil {

    /** Milliseconds to whole seconds, rounded. */
    public static long toSeconds(int millis) {
        return Math.round(millis / 1000.0);
    }

    /** Saves the first frame of a video as a JPEG; true on success. */
    public static boolean saveVideoThumbnail(String videoPath, String imagePath) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            Bitmap frame = r.getFrameAtTime();
            return frame != null && BitmapUtils.saveBitmap(imagePath, frame, Bitmap.CompressFormat.JPEG, 80);
        } catch (Exception e) {
            ExceptionUtils.handle(e);
            return false;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
