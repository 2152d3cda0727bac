package com.nordevan.pellaro.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * content:// URIs of the app's files for other apps (FileProvider "com.nordevan.pellaro.fileprovider").
 */
public class FileProviderUtil {

    /**
     * This has to match the authority under which the FileProvider is declared, or every lookup
     * falls back.
     */
    public static final String AUTHORITY = "com.nordevan.pellaro.fileprovider";

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            ExceptionUtils.handle(e);
            return Uri.fromFile(file);
        }
    }

    public static Uri getFileUri(Context context, File file) {
        return getUriForFile(context, file);
    }
}
