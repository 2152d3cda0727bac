/*
 * Finds the app's storage folders and does simple file operations on them. Most folders hang off
 * root, which is the app-specific external files folder or, when that is unavailable, the internal
 * files folder. dir creates each subfolder on demand, so the folder getters hand back paths that
 * have been asked to exist. Getters that take no context pass null through app, which then uses
 * the application's static context. The existence, name and delete helpers return false or empty
 * text on null or empty paths. The media helpers register saved images with the system gallery.
 */
package com.nordevan.pellaro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders (cache, audio, images, downloads, per-user) and plain file operations.
 */
public class FileUtils {

    /**
     * The application context is used so that no Activity is held; a null context falls back to
     * the static application context.
     */
    private static Context app(Context context) {
        return context != null ? context.getApplicationContext() : VanishApplication.getAppContext();
    }

    /** Root of the app's files on the shared storage (falls back to the internal files folder). */
    private static File root(Context context) {
        Context c = app(context);
        File dir = c.getExternalFilesDir(null);
        if (dir == null) {
            dir = c.getFilesDir();
        }
        return dir;
    }

    /**
     * mkdirs also creates missing parents, so nested calls such as users/<id>/images build the
     * whole chain.
     */
    private static File dir(File parent, String name) {
        File d = new File(parent, name);
        if (!d.exists()) {
            d.mkdirs();
        }
        return d;
    }

    public static File getCacheDir(Context context) {
        Context c = app(context);
        // The external cache is preferred; the internal cache is used when the external one is not
        // available.
        File dir = c.getExternalCacheDir();
        return dir != null ? dir : c.getCacheDir();
    }

    /** The last part of a received file name, or fallback when that part names no file. */
    public static String safeName(String name, String fallback) {
        // getName keeps only the part after the last separator, so a received name such as
        // "../../x.png" becomes "x.png" and stays inside the target folder. A null name, "", "."
        // and ".." would name no file, so the fallback is used for them.
        String base = name == null ? "" : new File(name).getName();
        return base.isEmpty() || base.equals(".") || base.equals("..") ? fallback : base;
    }

    public static String getCacheRootPath() {
        return getCacheDir(null).getAbsolutePath();
    }

    public static String getImgCachePath() {
        return dir(getCacheDir(null), "img").getAbsolutePath();
    }

    public static File getAudioDir(Context context) {
        return dir(root(context), "audio");
    }

    public static String getSmallVideoDir() {
        return dir(root(null), "video").getAbsolutePath();
    }

    public static String getDownloadDir() {
        return dir(root(null), "download").getAbsolutePath();
    }

    public static File getDownloadDir(Context context) {
        return dir(root(context), "download");
    }

    /** Public pictures folder (saved QR codes and images). */
    public static File getPictureDir() {
        // The public Pictures folder may be null, or its subfolder may fail to be created. In both
        // cases images go to a "pictures" folder under the app's own root instead.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (pictures == null) {
            return dir(root(null), "pictures");
        }
        File d = new File(pictures, "Vanish");
        if (!d.exists() && !d.mkdirs()) {
            return dir(root(null), "pictures");
        }
        return d;
    }

    public static File getUserDir(Context context, String userId) {
        // Without a user id, everything goes to a shared "default" folder.
        return dir(dir(root(context), "users"), TextUtils.isEmpty(userId) ? "default" : userId);
    }

    public static File getImageDir(Context context, String account) {
        return dir(getUserDir(context, account), "images");
    }

    public static File getMigrationDir(Context context) {
        return dir(root(context), "migration");
    }

    public static List<String> listFileNames(File dir) {
        List<String> names = new ArrayList<>();
        // A null or unreadable folder gives an empty list. Subfolders are left out, and only
        // regular files are named.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    public static boolean exists(String path) {
        // Folders count here; isFileExists accepts only regular files.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isFileExist(String path) {
        return isFileExists(path);
    }

    public static boolean fileExists(String path) {
        return isFileExists(path);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // The split is on '/' only, so "a/b/c.txt" gives "c.txt" and a path without a slash comes
        // back whole.
        int i = path.lastIndexOf('/');
        return i >= 0 ? path.substring(i + 1) : path;
    }

    public static String getFileNameWithoutSuffix(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".nomedia" whole, and "a.tar.gz" becomes
        // "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // Only regular files are deleted; a folder path returns false and needs deleteDir.
        return file != null && file.isFile() && file.delete();
    }

    /** Deletes a folder with everything in it. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // File.delete removes only empty folders, so the children are removed first. A child that
        // fails is skipped, and the result reflects only the deletion of the top folder.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) {
                    deleteDir(c);
                } else {
                    c.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDir(String path) {
        return !TextUtils.isEmpty(path) && deleteDir(new File(path));
    }

    /** Tells the media scanner about a new file so galleries show it. */
    public static void scanMediaFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Passing null MIME types lets the scanner infer the type from the extension; the scan
        // broadcast is sent as well.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** Adds an image file to the system gallery. */
    public static void addToAlbum(Context context, String path) {
        if (context == null || !exists(path)) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // DATA holds the file path. The MIME type is fixed as JPEG whatever the file's real
            // format.
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, getFileName(path));
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // A failed insert is only reported, and the media scan below still runs.
            ExceptionUtils.handle(e);
        }
        scanMediaFile(context, path);
    }
}
