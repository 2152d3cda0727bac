/*
 * Launches one of three pickers from a fragment: the document chooser, the gallery or the camera.
 * When the fragment forwards its activity result, the answer is turned into a file and a decoded
 * bitmap and passed to ImageChooserCallback. The instance from getInstance carries state from a
 * launch to its result: the crop flag and, for the camera, the output file. The result must
 * therefore reach the same instance that launched, and a new launch overwrites both values. Picked
 * content with no readable file path is first copied into the cache folder, then decoded.
 */
package com.telnevio.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks an image from the album or the camera for a fragment and hands back its file and a bitmap
 * scaled to the asked size (cut to exactly that size when crop was asked).
 */
public class ImageChooser {

    private static final String TAG = "ImageChooser";
    private static final ImageChooser instance = new ImageChooser();

    /** Camera output of the last takePhoto. */
    private File photoFile;
    /**
     * Set by each launch method and read in onActivityResult to decide whether decode cuts the
     * bitmap to the exact size.
     */
    private boolean crop;

    public interface ImageChooserCallback {
        void onResult(ImageChooseResult result);
    }

    public static class ImageChooseResult {
        private final String path;
        private final Bitmap bitmap;

        public ImageChooseResult(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        public String getPath() {
            return path;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public static ImageChooser getInstance() {
        return instance;
    }

    /** Opens a content picker for any image. */
    public void choose(Fragment fragment, int requestCode, boolean crop) {
        this.crop = crop;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The chooser lists every app that offers openable images. A null title leaves the
        // system's default title.
        fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /** Opens the gallery. */
    public void chooseFromAlbum(Fragment fragment, int requestCode, boolean crop) {
        this.crop = crop;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Opens the camera, which writes its picture to a file of the app's storage. */
    public void takePhoto(Fragment fragment, int requestCode, boolean crop) {
        this.crop = crop;
        Context context = fragment.getContext();
        File dir = new File(FileUtils.getAppStorageDir(context), "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each shot its own name in the photo folder of app
        // storage.
        photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to this Uri instead of returning it
        // in the result Intent, so onActivityResult reads photoFile rather than data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.getUri(context, photoFile));
        UriUtil.addReadWriteFlags(intent);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void handleResult(int pickType, int width, int height, Fragment fragment, int requestCode,
                             int resultCode, Intent data, ImageChooserCallback callback) {
        onActivityResult(pickType, width, height, fragment, requestCode, resultCode, data, callback);
    }

    /**
     * Answers a result of choose/chooseFromAlbum/takePhoto: pickType 2 is the camera, any other
     * value a picked image (from data). Results of other requests, cancelled ones and unreadable
     * images are ignored.
     */
    public void onActivityResult(int pickType, int width, int height, Fragment fragment, int requestCode,
                                 int resultCode, Intent data, ImageChooserCallback callback) {
        // The result is handled only when requestCode equals pickType, so the launch must use the
        // pick type as its request code; for takePhoto that is 2 for both.
        if (resultCode != Activity.RESULT_OK || requestCode != pickType || callback == null) {
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        File file;
        if (pickType == 2) {
            // This is the file created by the latest takePhoto. If this instance never took a
            // photo it is null, and the check below drops the result.
            file = photoFile;
        } else {
            Uri uri = data == null ? null : data.getData();
            file = uri == null ? null : copyToFile(context, uri);
        }
        if (file == null || !file.exists()) {
            Logger.warn(TAG, "onActivityResult no image file pickType=" + pickType);
            return;
        }
        // For a copied pick, the path is the copy in the cache folder, not the original content.
        // The bitmap is null when the file cannot be decoded, and the callback still receives it.
        Bitmap bitmap = decode(file.getAbsolutePath(), width, height, crop);
        callback.onResult(new ImageChooseResult(file.getAbsolutePath(), bitmap));
    }

    /** The picked image as a file: its own path when the store gives one, else a copy. */
    private File copyToFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Asks the content provider for the DATA column, the path behind the content. A provider
        // without that column throws; this is logged at debug level, and the stream copy below is
        // used instead.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                File file = new File(cursor.getString(0));
                // A path that exists but cannot be read falls through to the stream copy.
                if (file.canRead()) {
                    return file;
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "copyToFile no data column: " + e);
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // The copy has no extension; BitmapFactory reads the content itself, so decoding does not
        // depend on the name.
        File out = new File(dir, "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out;
        } catch (Exception e) {
            Logger.error(TAG, "copyToFile " + ExceptionUtils.getStackTrace(e));
            return null;
        }
    }

    /** Decodes path no larger than needed for width x height; with crop, cut to exactly that size. */
    static Bitmap decode(String path, int width, int height, boolean crop) {
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while one more halving would still leave both sides at least the
        // asked size. For example, a 4000x3000 image asked at 1000x700 goes 1→2→4, because
        // 1000x750 still fits but 500x375 would not; it loads at 1000x750. A side of 0 or less
        // puts no limit on that side. When both sides are 0 or less, the sample stays 1.
        while ((width > 0 || height > 0)
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !crop || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Taking the larger factor makes the scaled bitmap cover the target on both sides, and the
        // source window is centered. For a 1000x750 bitmap cut to 500x500: scale = max(0.5, 0.667)
        // = 0.667, so the window is 750x750 at x 125, y 0, then scaled to 500x500.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int srcW = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int srcH = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - srcW) / 2, (bitmap.getHeight() - srcH) / 2, srcW, srcH);
        return Bitmap.createScaledBitmap(cut, width, height, true);
    }
}
