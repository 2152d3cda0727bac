/*
 * Downloads files by URL into "<localPath>.download", resuming a partial temp file with an HTTP
 * Range request. When the download ends it either moves the temp file to its final path or
 * decrypts it there through EncryptManager. One DownloadTask per URL is kept in tasks; appendTask
 * starts it on a three-thread pool, and runTask streams the body while checking the task's paused
 * and cancelled flags. finishTask then produces the final status. Each status is posted to the
 * main thread, with a snapshot of the progress, to every listener of the task. Favourite downloads
 * are also tracked by message id, and cancelling one posts an ArchiveDownloadEvent.
 */
package com.nordevan.pellaro.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.archive.ArchiveDownloadEvent;
import com.nordevan.pellaro.manager.EncryptManager;
import com.nordevan.pellaro.utils.LogUtils;

import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载：按地址断点续传下载到本地路径，需要时再解密，可暂停、继续、取消。
 * 进度和状态（{@link DownLoadStatus}）在主线程回调给该地址的所有监听.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * 16 KiB is used both for network reads and for the copy fallback.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * Created lazily; getInstance and release both synchronize on the class.
     */
    private static DownloadManager instance;

    /**
     * At most three downloads run at once; further tasks wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by URL, so a second request for the same URL joins the running task instead of
     * downloading twice.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    /** The favourites' file downloads in progress, keyed by message id. */
    private final Map<String, ChatMsg> downloadingMsgs = new ConcurrentHashMap<>();

    protected DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 释放：停止所有下载并丢弃监听（页面销毁时）.
     */
    public static synchronized void release() {
        // Cancelled workers stop at their next chunk without notifying anyone. Callbacks already
        // posted still run, because notifyListeners copies the listener list. Temp files are kept
        // here, unlike cancel(String), so a later download of the same URL resumes from them.
        if (instance == null) {
            return;
        }
        for (DownloadTask task : instance.tasks.values()) {
            task.cancelled = true;
            task.listeners.clear();
        }
        instance.tasks.clear();
    }

    /**
     * 下载文件.
     *
     * @param url       下载地址
     * @param key       解密密钥，为空时不解密
     * @param localPath 保存路径
     * @param kType     密钥类型
     * @param listener  监听
     */
    public void download(String url, String key, String localPath, int kType, ProgressListener listener) {
        appendTask(url, key, localPath, kType, listener);
    }

    /**
     * 加入下载任务；同一地址已在下载时只加入监听.
     */
    public void appendTask(String url, String key, String localPath, int kType, ProgressListener listener) {
        // This error is delivered synchronously on the caller's thread with null data, not through
        // the main handler.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            LogUtils.error(TAG, "appendTask: empty url or path");
            if (listener != null) {
                listener.onProgress(null, DownLoadStatus.COMPLETE_ERROR);
            }
            return;
        }
        DownloadTask task = tasks.get(url);
        // A new listener on a paused task is told PAUSE at once so it can show that state. On a
        // running task it waits for the next progress post.
        if (task != null && !task.cancelled) {
            task.addListener(listener);
            if (task.paused) {
                notifyListeners(task, DownLoadStatus.PAUSE);
            }
            return;
        }
        // A URL with no task, or only a cancelled one, gets a fresh task that replaces the old map
        // entry.
        task = new DownloadTask(url, key, localPath, kType);
        task.addListener(listener);
        tasks.put(url, task);
        start(task);
    }

    /**
     * Only sets the flag. The worker notices it after its next read, stops, clears running and
     * sends PAUSE. Unknown URLs are ignored.
     */
    public void pause(String url) {
        DownloadTask task = url == null ? null : tasks.get(url);
        if (task != null) {
            task.paused = true;
        }
    }

    public void resume(String url) {
        DownloadTask task = url == null ? null : tasks.get(url);
        // Checked again under the task lock, which the worker also holds when it stops for a
        // pause. If the worker has not yet noticed the pause, clearing the flag lets it keep going
        // and no second run starts. If it has already stopped, start launches a new run that
        // resumes through a Range request from the temp file's length.
        if (task != null && task.paused) {
            synchronized (task) {
                if (task.paused) {
                    task.paused = false;
                    if (!task.running) {
                        start(task);
                    }
                }
            }
        }
    }

    /**
     * The live map is returned, not a copy, so entries callers put in are what cancel(ChatMsg)
     * finds.
     */
    public Map<String, ChatMsg> getDownloadingMap() {
        return downloadingMsgs;
    }

    /** Cancels a favourite's file download; it ends with a failed ArchiveDownloadEvent. */
    public void cancel(ChatMsg chatMsg) {
        if (chatMsg == null || chatMsg.getId() == null) {
            return;
        }
        // The tracked message's content is used as the download URL. The failed event is posted
        // even when nothing was being downloaded.
        ChatMsg msg = downloadingMsgs.remove(chatMsg.getId());
        if (msg != null) {
            cancel(msg.getContent());
        }
        EventBus.getDefault().post(new ArchiveDownloadEvent(chatMsg, 0));
    }

    public void cancel(String url) {
        // Removes the task and deletes its temp file, so a later download of that URL starts from
        // byte 0. The worker ends silently at its next chunk.
        DownloadTask task = url == null ? null : tasks.remove(url);
        if (task != null) {
            task.cancelled = true;
            new File(task.tempPath()).delete();
        }
    }

    private void start(final DownloadTask task) {
        // running is set before the pool picks the task up, so a resume while it is still queued
        // does not start a second run.
        task.running = true;
        task.progressData.setUrl(task.url);
        task.progressData.setLocalPath(task.localPath);
        notifyListeners(task, DownLoadStatus.INIT);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    private void runTask(DownloadTask task) {
        File tempFile = new File(task.tempPath());
        File parent = tempFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection connection = null;
        try {
            // The resume offset is the temp file's length. For example, 40000 bytes on disk send
            // "Range: bytes=40000-".
            long downloaded = tempFile.exists() ? tempFile.length() : 0L;
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (downloaded > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = connection.getResponseCode();
            // 200 means the whole body is coming, so the offset resets to 0 and setLength below
            // truncates the old partial file. 206 continues from the offset. Any other code throws
            // and ends with COMPLETE_ERROR.
            if (code == HttpURLConnection.HTTP_OK) {
                // The server ignored the range: start over.
                downloaded = 0L;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IllegalStateException("http " + code);
            }
            long length = connection.getContentLength();
            // The content length covers only the remaining part: 40000 already on disk plus 60000
            // left gives a total of 100000. An unknown length (-1) is stored as 0 and fixed after
            // the loop.
            long total = length < 0 ? -1L : downloaded + length;
            task.progressData.setmTotalByteLen(total < 0 ? 0 : total);
            task.progressData.setmFinishedByteLen(downloaded);
            InputStream in = connection.getInputStream();
            RandomAccessFile out = new RandomAccessFile(tempFile, "rw");
            try {
                // Cuts off any bytes past the resume point before writing from there.
                out.setLength(downloaded);
                out.seek(downloaded);
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                long lastNotify = 0L;
                while ((read = in.read(buffer)) != -1) {
                    // A chunk that was read but not written when the worker stops is not lost,
                    // because the next run resumes from the file length and asks for those bytes
                    // again.
                    if (task.cancelled) {
                        return;
                    }
                    if (task.paused) {
                        synchronized (task) {
                            if (task.paused) {
                                task.running = false;
                                notifyListeners(task, DownLoadStatus.PAUSE);
                                return;
                            }
                        }
                    }
                    out.write(buffer, 0, read);
                    downloaded += read;
                    task.progressData.setmFinishedByteLen(downloaded);
                    // Progress is posted at most once per 200 ms, so the last chunks may send no
                    // ON_PROGRESS. DOWNLOAD_SUCCESS carries the final counts.
                    long now = System.currentTimeMillis();
                    if (now - lastNotify > 200) {
                        lastNotify = now;
                        notifyListeners(task, DownLoadStatus.ON_PROGRESS);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // When the server sent no length, the total becomes the number of bytes actually
            // written.
            if (task.progressData.getmTotalByteLen() <= 0) {
                task.progressData.setmTotalByteLen(downloaded);
            }
            // Listeners get DOWNLOAD_SUCCESS and then a final status from finishTask. Both are
            // posted to the same handler, so they arrive in that order.
            notifyListeners(task, DownLoadStatus.DOWNLOAD_SUCCESS);
            finishTask(task, tempFile);
        } catch (Exception e) {
            LogUtils.error(TAG, "download failed " + task.url + ": " + e);
            // A cancelled task fails silently. Otherwise the task is dropped so the next
            // appendTask makes a new one, and the temp file is left so it can resume.
            if (!task.cancelled) {
                tasks.remove(task.url);
                notifyListeners(task, DownLoadStatus.COMPLETE_ERROR);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Decrypts (when a key is given) or moves the downloaded file to its local path.
     */
    private void finishTask(DownloadTask task, File tempFile) {
        File target = new File(task.localPath);
        // With no key the file is moved, not decrypted, and success is still reported as
        // DECRYPT_SUCCESS. renameTo can fail, for example across filesystems, so a copy follows.
        // Success is judged by whether the temp file is gone.
        if (TextUtils.isEmpty(task.key)) {
            if (target.exists()) {
                target.delete();
            }
            boolean moved = tempFile.renameTo(target);
            if (!moved) {
                copyAndDelete(tempFile, target);
                moved = !tempFile.exists();
            }
            tasks.remove(task.url);
            notifyListeners(task, moved ? DownLoadStatus.DECRYPT_SUCCESS : DownLoadStatus.COMPLETE_ERROR);
            return;
        }
        // The temp file is deleted whether decryption succeeds or not, so a failed decryption
        // downloads again from zero. An exception counts as a failed decryption.
        notifyListeners(task, DownLoadStatus.DECRYPTING);
        boolean ok;
        try {
            ok = EncryptManager.decryptFile(tempFile.getAbsolutePath(), task.localPath, task.key, task.kType);
        } catch (Exception e) {
            LogUtils.error(TAG, "decrypt failed " + task.url + ": " + e);
            ok = false;
        }
        tempFile.delete();
        // The task is removed before the final notify, so a listener that reacts by downloading
        // the same URL again gets a new task.
        tasks.remove(task.url);
        notifyListeners(task, ok ? DownLoadStatus.DECRYPT_SUCCESS : DownLoadStatus.DECRYPT_FAILED);
    }

    /**
     * On any failure the source stays and the caller reports COMPLETE_ERROR. A partly written
     * destination file may remain.
     */
    private static void copyAndDelete(File src, File dest) {
        try {
            InputStream in = new java.io.FileInputStream(src);
            FileOutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            src.delete();
        } catch (Exception e) {
            LogUtils.error(TAG, "copy failed: " + e);
        }
    }

    private void notifyListeners(final DownloadTask task, final DownLoadStatus status) {
        // Progress and listeners are copied at post time, so each callback sees the counts of its
        // own status. Listeners added later miss this post, and one listener's exception does not
        // stop the others.
        final ProgressData data = task.snapshot();
        final List<ProgressListener> listeners = new ArrayList<>(task.listeners);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : listeners) {
                    try {
                        listener.onProgress(data, status);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "listener failed: " + e);
                    }
                }
            }
        });
    }

    private static class DownloadTask {
        final String url;
        final String key;
        final String localPath;
        final int kType;
        final ProgressData progressData = new ProgressData();
        /**
         * Copy-on-write lets addListener remove entries while iterating, and lets notifyListeners
         * copy the list while other threads add to it.
         */
        final List<ProgressListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
        /**
         * Volatile because these flags are written by caller threads and read by the pool worker
         * between chunks.
         */
        volatile boolean paused;
        volatile boolean cancelled;
        volatile boolean running;

        DownloadTask(String url, String key, String localPath, int kType) {
            this.url = url;
            this.key = key;
            this.localPath = localPath;
            this.kType = kType;
        }

        /**
         * For example, "/x/a.pdf" downloads into "/x/a.pdf.download" until it is finished.
         */
        String tempPath() {
            return localPath + ".download";
        }

        /**
         * A listener with the tag of one already added replaces it.
         */
        void addListener(ProgressListener listener) {
            // Null is ignored. A DownloadProgressListener replaces any earlier one with an equal
            // non-null tag. Listeners with a null tag, or of other types, are always appended, so
            // they can pile up.
            if (listener == null) {
                return;
            }
            if (listener instanceof DownloadProgressListener) {
                String tag = ((DownloadProgressListener) listener).getTag();
                for (ProgressListener old : listeners) {
                    if (old instanceof DownloadProgressListener && tag != null
                            && tag.equals(((DownloadProgressListener) old).getTag())) {
                        listeners.remove(old);
                    }
                }
            }
            listeners.add(listener);
        }

        ProgressData snapshot() {
            ProgressData data = new ProgressData();
            data.setUrl(progressData.getUrl());
            data.setLocalPath(progressData.getLocalPath());
            data.setmTotalByteLen(progressData.getmTotalByteLen());
            data.setmFinishedByteLen(progressData.getmFinishedByteLen());
            return data;
        }
    }
}
