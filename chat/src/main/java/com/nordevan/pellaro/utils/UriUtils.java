/*
 * getPath chooses by scheme. No scheme, or the file scheme, gives the URI's path. The content
 * scheme first asks the provider for its DATA column and uses that path if the file exists.
 * Otherwise it copies the stream into the cache directory and returns the copy's path. Other
 * schemes give null. Query failures count as no answer, so the copy is the fallback.
 */
package com.nordevan.pellaro.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns content / file URIs into file paths; content that has no path is copied into the cache.
 */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null || context == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // With no scheme the URI is read as a plain path, so "/sdcard/a.jpg" gives
        // "/sdcard/a.jpg".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String path = queryData(context, uri);
            // The exists check rejects a DATA value that points to a file that is not there.
            if (path != null && new File(path).exists()) {
                return path;
            }
            return copyToCache(context, uri);
        }
        return null;
    }

    public static String getFilePath(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getRealPath(Context context, Uri uri) {
        return getPath(context, uri);
    }

    private static String queryData(Context context, Uri uri) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no such column.
                return i >= 0 ? c.getString(i) : null;
            }
        } catch (Exception e) {
            LogUtils.d("UriUtils", "queryData " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    private static String displayName(Context context, Uri uri) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst()) {
                // Index 0 works because the projection asks for a single column.
                return c.getString(0);
            }
        } catch (Exception ignored) {
            // no name
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The display name is used, or, when it is missing, "shared_" plus the current millis,
        // passed through FileUtils.safeName. FileOutputStream truncates, so two shares with the
        // same name write the same cache file.
        String name = FileUtils.safeName(displayName(context, uri), "shared_" + System.currentTimeMillis());
        File out = new File(FileUtils.getCacheDir(context), name);
        // try-with-resources closes both streams on every exit path.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // Copies 8 KB at a time until read signals the end of the stream.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            ExceptionUtils.handle(e);
            return null;
        }
    }
}
