/*
 * Starts the gallery picker or the camera from an activity or fragment, and later turns the
 * returned result into a PhotoResult. That result holds a file path and, when a size is asked, a
 * scaled bitmap. The instance keeps the camera's output path between the start call and the result
 * call, so the result must be handled by the instance that started the camera. The pick and take
 * methods wrap the album and camera intents, and all result methods end in handleResult.
 */
package com.nordevan.pellaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Picks a photo from the gallery or takes one with the camera, and hands the result (file path
 * and, when a size is asked, a bitmap scaled to it) to the caller from onActivityResult.
 * Source 2 (or request code 2) is the camera, anything else the gallery.
 */
public class PhotoPicker {

    /**
     * The instance getInstance returns; its fields are shared by every caller.
     */
    private static final PhotoPicker INSTANCE = new PhotoPicker();
    public static final int SOURCE_ALBUM = 1;
    public static final int SOURCE_CAMERA = 2;

    /** The picked photo. */
    public static class PhotoResult {
        private final String path;
        private final Bitmap bitmap;

        public PhotoResult(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        public String getPath() {
            return path;
        }

        public String getFilePath() {
            return path;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /** Gets the picked photo. */
    public interface PhotoResultCallback {
        void onResult(PhotoResult result);
    }

    /** Same as {@link PhotoResultCallback}. */
    public interface ResultCallback extends PhotoResultCallback {
    }

    /**
     * Set by cameraIntent before the camera starts and read by handleResult; each later camera
     * start replaces it.
     */
    private String cameraPath;
    private boolean crop;

    public static PhotoPicker getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------ starting

    private static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Creates a file in the cache directory, named fileName or "photo_<millis>.jpg", and hands it
     * to the camera as a content URI. The read and write grants let the camera app write the photo
     * there.
     */
    private Intent cameraIntent(Context context, String fileName) {
        File dir = FileUtils.getCacheDir(context);
        File file = new File(dir, fileName != null ? fileName : "photo_" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        Uri uri = FileProviderUtil.getUriForFile(context, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Fragment is tested before Activity, and any other host starts nothing. A failure, such as no
     * app handling the intent, is handled here and does not reach the caller.
     */
    private static void start(Object host, Intent intent, int requestCode) {
        try {
            if (host instanceof Fragment) {
                ((Fragment) host).startActivityForResult(intent, requestCode);
            } else if (host instanceof Activity) {
                ((Activity) host).startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
    }

    /**
     * host must be a Fragment or a Context, since anything else fails the cast; a fragment that is
     * not attached yields a null context.
     */
    private static Context ctx(Object host) {
        if (host instanceof Fragment) {
            return ((Fragment) host).getContext();
        }
        return (Context) host;
    }

    public void pickFromAlbum(Activity activity, int requestCode, boolean crop) {
        this.crop = crop;
        start(activity, albumIntent(), requestCode);
    }

    public void pickFromAlbum(Fragment fragment, int requestCode, boolean crop) {
        this.crop = crop;
        start(fragment, albumIntent(), requestCode);
    }

    public void choosePhoto(Activity activity, int requestCode, boolean crop) {
        pickFromAlbum(activity, requestCode, crop);
    }

    public void pickPhoto(Activity activity, int requestCode, boolean crop) {
        pickFromAlbum(activity, requestCode, crop);
    }

    public void pickFromGallery(Activity activity, int requestCode, boolean crop) {
        pickFromAlbum(activity, requestCode, crop);
    }

    public void takePhoto(Activity activity, int requestCode, boolean crop) {
        takePhoto(activity, requestCode, crop, null);
    }

    public void takePhoto(Activity activity, int requestCode, boolean crop, String fileName) {
        this.crop = crop;
        start(activity, cameraIntent(activity, fileName), requestCode);
    }

    public void takePhoto(Fragment fragment, int requestCode, boolean crop) {
        this.crop = crop;
        start(fragment, cameraIntent(fragment.getContext(), null), requestCode);
    }

    // ------------------------------------------------------------ results

    /**
     * Reads the result of a pick; width / height &gt; 0 also give a bitmap of that size (saved as the
     * result file), 0 keeps the original file.
     */
    public void handleResult(int source, int width, int height, Object host, int requestCode, int resultCode,
                             Intent data, PhotoResultCallback callback) {
        if (resultCode != Activity.RESULT_OK || callback == null) {
            return;
        }
        Context c = ctx(host);
        String path;
        // && binds tighter than ||. The remembered camera path is used when the source is the
        // camera, or when the result carries no URI and a camera path exists; otherwise the
        // returned URI is resolved to a file path.
        if (source == SOURCE_CAMERA || (data == null || data.getData() == null) && cameraPath != null) {
            path = cameraPath;
        } else {
            path = data == null || data.getData() == null ? null : UriUtils.getPath(c, data.getData());
        }
        // When no existing file is found, the callback is not called at all.
        if (path == null || !new File(path).exists()) {
            LogUtils.w("PhotoPicker", "handleResult: no file");
            return;
        }
        Bitmap bitmap = null;
        // Scaling needs both sides positive. The scaled copy is saved as JPEG quality 90 in the
        // cache, and its path replaces the original. If saving fails, the original path stays
        // while the bitmap is still returned.
        if (width > 0 && height > 0) {
            bitmap = BitmapUtils.scaleFromFile(path, width, height);
            if (bitmap != null) {
                String scaled = new File(FileUtils.getCacheDir(c), "scaled_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
                if (BitmapUtils.saveBitmap(scaled, bitmap, Bitmap.CompressFormat.JPEG, 90)) {
                    path = scaled;
                }
            }
        }
        callback.onResult(new PhotoResult(path, bitmap));
    }

    public void handleActivityResult(int source, int width, int height, Object host, int requestCode, int resultCode,
                                     Intent data, PhotoResultCallback callback) {
        handleResult(source, width, height, host, requestCode, resultCode, data, callback);
    }

    public void processCameraResult(int source, int width, int height, Object host, int requestCode, int resultCode,
                                    Intent data, PhotoResultCallback callback) {
        // The given source is replaced by SOURCE_CAMERA, so the remembered camera path is used
        // whenever one exists.
        handleResult(SOURCE_CAMERA, width, height, host, requestCode, resultCode, data, callback);
    }
}
