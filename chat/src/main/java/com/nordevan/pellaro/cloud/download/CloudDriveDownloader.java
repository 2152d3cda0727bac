/*
 * Downloads cloud-drive files into the app's files directory, one at a time on a single background
 * thread, and reports each step on the default EventBus. download() clears any old cancel mark,
 * posts a waiting event and queues fetch. fetch checks for a cancel mark before the request and
 * after every read, then streams the body to disk. It then saves a CloudFileDownload record and
 * posts the downloaded and ready events with the path. cancel() only leaves a mark in the shared
 * set, and the worker thread consumes that mark.
 */
package com.nordevan.pellaro.cloud.download;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.CloudDriveDao;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFileDownload;
import com.nordevan.pellaro.event.CloudDownloadEvent;
import com.nordevan.pellaro.model.CloudDiskDownloadParamsEntity;
import com.nordevan.pellaro.retorfit.api.CloudApi;
import com.nordevan.pellaro.retorfit.factory.HttpClientFactory;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads cloud-drive files one after another into the app's files, keeping a download record,
 * and reports each step as a CloudDownloadEvent (0 waiting, 1 downloading, 2 cancelled,
 * 3 failed, 4 downloaded, 6 ready with its path).
 */
public class CloudDriveDownloader {

    public static final int STATE_WAIT = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_CANCELLED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_READY = 6;

    /**
     * The field is volatile so that the double-checked locking in getInstance sees a fully built
     * instance.
     */
    private static volatile CloudDriveDownloader instance;

    /**
     * With a single thread, a batch of files downloads strictly in the order download was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * These are file ids marked for cancelling. A mark is removed when fetch acts on it, or by a
     * new download of the same id.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public static CloudDriveDownloader getInstance() {
        if (instance == null) {
            synchronized (CloudDriveDownloader.class) {
                if (instance == null) {
                    instance = new CloudDriveDownloader();
                }
            }
        }
        return instance;
    }

    private static void post(String fileId, int state, long finished, long total, String msg, String path) {
        EventBus.getDefault().post(new CloudDownloadEvent(fileId, state, finished, total, msg, path));
    }

    public void download(List<CloudDiskDownloadParamsEntity> params) {
        if (params == null) {
            return;
        }
        for (CloudDiskDownloadParamsEntity param : params) {
            download(param);
        }
    }

    public void download(final CloudDiskDownloadParamsEntity params) {
        if (params == null || params.getFileId() == null) {
            return;
        }
        final String fileId = params.getFileId();
        // Without this, a mark left by an earlier cancel would stop the new download as soon as it
        // started.
        cancelled.remove(fileId);
        post(fileId, STATE_WAIT, 0, 0, null, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(params.getGroupId(), fileId);
            }
        });
    }

    public void cancel(String fileId) {
        if (fileId != null) {
            cancelled.add(fileId);
        }
    }

    private void fetch(String groupId, String fileId) {
        // A file cancelled while it is still waiting ends here, and no request is made.
        if (cancelled.remove(fileId)) {
            post(fileId, STATE_CANCELLED, 0, 0, null, null);
            return;
        }
        // kept under the file's own name: the viewer and the mail attacher read the type from it
        CloudFile named = DatabaseManager.queryById(CloudFile.class, fileId);
        File dir = new File(new File(VanishApplication.getAppContext().getFilesDir(), "cloud_download"), fileId);
        // The file is saved as cloud_download/<fileId>/<name> under the files directory, and the
        // name comes from the local CloudFile record when there is one. Because each file id gets
        // its own folder, two files with the same name do not collide.
        File file = new File(dir, FileUtils.safeName(named == null ? null : named.getFilename(), fileId));
        long finished = 0;
        long total = 0;
        try {
            String url = CloudApi.getFileUrl(groupId, fileId);
            if (url == null) {
                throw new IllegalStateException("no download url");
            }
            dir.mkdirs();
            Response response = HttpClientFactory.getClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IllegalStateException("HTTP " + response.code());
                }
                // contentLength is -1 when the server gives no length. total then stays -1, and no
                // progress events are sent.
                total = body.contentLength();
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[16384];
                    int n;
                    long lastReport = 0;
                    while ((n = in.read(buffer)) != -1) {
                        // The check runs after every read of up to 16384 bytes, so a cancel takes
                        // effect within one buffer. The partial file is deleted, and the finally
                        // blocks below still close the stream and the response.
                        if (cancelled.remove(fileId)) {
                            out.close();
                            file.delete();
                            post(fileId, STATE_CANCELLED, finished, total, null, null);
                            return;
                        }
                        out.write(buffer, 0, n);
                        finished += n;
                        // A progress event goes out each time more than a twentieth of the total
                        // has arrived since the last event. For 1,000,000 bytes that is after each
                        // further 50,000 bytes or so, about twenty events in all.
                        if (total > 0 && finished - lastReport > total / 20) {
                            lastReport = finished;
                            post(fileId, STATE_DOWNLOADING, finished, total, null, null);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            // The record holds the same path in both path fields and the byte count in both size
            // fields, with the ready state. It is saved before the two final events are posted.
            CloudFileDownload record = new CloudFileDownload(fileId, STATE_READY, file.getAbsolutePath(),
                    file.getAbsolutePath(), finished, finished, null, url, null, 0);
            DatabaseManager.getDao(CloudDriveDao.class).saveDownload(record);
            post(fileId, STATE_DOWNLOADED, finished, finished, null, file.getAbsolutePath());
            post(fileId, STATE_READY, finished, finished, null, file.getAbsolutePath());
        } catch (Exception e) {
            LogUtils.e("CloudDriveDownloader", "download " + fileId + ": " + e);
            file.delete();
            post(fileId, STATE_FAILED, finished, total, String.valueOf(e.getMessage()), null);
        }
    }
}
