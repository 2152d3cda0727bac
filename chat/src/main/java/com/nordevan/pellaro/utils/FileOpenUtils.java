/*
 * Asks the system to open a local file by starting a view intent. The MIME type comes from the
 * extension of the display name, the URI comes from FileProviderUtil, and the receiving app is
 * granted read access to that URI.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a file with an app that handles its type.
 */
public class FileOpenUtils {

    public static boolean openFile(Context context, File file, String fileName) {
        if (context == null || file == null || !file.exists()) {
            return false;
        }
        // The given display name wins over the stored file's own name when choosing the extension.
        String ext = FileExtensionUtils.getExtension(fileName != null ? fileName : file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Uri uri = FileProviderUtil.getUriForFile(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a non-Activity context requires a new task, otherwise the
        // platform throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app handles the intent, the exception is reported and false is returned instead of
        // crashing.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ExceptionUtils.handle(e);
            return false;
        }
    }
}
