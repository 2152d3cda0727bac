package com.telnevio.core.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Hands a file download to the system download manager, saving into the public Downloads folder.
 */
public class FileDownloader {

    /** Returns the download id, or -1 when the download could not be queued. */
    public static long download(Context context, String url) {
        if (context == null || url == null) {
            return -1L;
        }
        try {
            String fileName = URLUtil.guessFileName(url, null, null);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
        } catch (Exception e) {
            Logger.error("FileDownloader", "download url=" + url + " " + ExceptionUtils.getStackTrace(e));
            return -1L;
        }
    }
}
