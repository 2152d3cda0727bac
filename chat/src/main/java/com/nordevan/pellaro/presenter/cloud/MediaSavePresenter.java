/*
 * Saves media and files for several screens behind one presenter. A local save runs on a worker
 * thread: it copies the source into a public folder under a free name and then asks the media
 * scanner to index the copy. A drive save either asks the server to copy a file or hands a chat
 * file to CloudDiskUploader. Every start and result is posted to the main thread and dispatched by
 * the runtime type of the single callback field, so each screen gets events in the interface it
 * passed to the constructor. release clears that field, and events posted afterwards are dropped.
 */
package com.nordevan.pellaro.presenter.cloud;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.cloud.upload.CloudDiskUploader;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.model.CloudDiskUploadParamsEntity;
import com.nordevan.pellaro.retorfit.api.CloudApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a received file or picture to the phone (public Download / Pictures folders, the gallery
 * is told), a cloud file into my drive (a server-side copy), or a chat file into my drive or a
 * group's space (uploaded); the result goes to whichever callback kind the screen gave.
 */
public class MediaSavePresenter {

    private static final String TAG = "MediaSavePresenter";

    /** Callers override the members they need; the others do nothing. */
    public interface Callback {
        default void onSaveStart(String msg) {
        }

        default void onSaveProgress(String msg) {
        }

        default void onSaveSuccess() {
        }

        default void onSaveSuccess(String msg) {
        }

        default void onSaveFail() {
        }

        default void onSaveFailed(String msg) {
        }
    }

    public interface Listener {
        void onProcessing(String msg);

        void onSucceeded(String dir);

        void onFailed();
    }

    public interface MediaSaveCallback {
        void onProgress(String msg);

        void onComplete();

        void onFailed(String fileUrl);
    }

    public interface ProgressCallback {
        void onShowProgress(String message);

        void onSaveSuccess();

        void onSaveFail(String msg);
    }

    public interface MediaSaveListener {
        void onProgress(String tip);

        void onSuccess();

        void onFail(String message);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Holds whichever of the five callback kinds was given; it is typed as Object so that every
     * constructor can share it, and it is read on the main thread when each posted event runs.
     */
    private Object callback;

    public MediaSavePresenter(Callback callback) {
        this.callback = callback;
    }

    public MediaSavePresenter(Listener callback) {
        this.callback = callback;
    }

    public MediaSavePresenter(MediaSaveCallback callback) {
        this.callback = callback;
    }

    public MediaSavePresenter(ProgressCallback callback) {
        this.callback = callback;
    }

    public MediaSavePresenter(MediaSaveListener callback) {
        this.callback = callback;
    }

    private static String text(int resId) {
        Context c = VanishApplication.getAppContext();
        // Without an application context the messages become empty strings instead of failing.
        return c == null ? "" : c.getString(resId);
    }

    private void progress() {
        progress(text(R.string.saving));
    }

    private void progress(final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Read when the posted runnable runs, not when it was posted, so an event queued
                // before release() is dropped. A Callback receives onSaveStart and then
                // onSaveProgress with the same text.
                Object cb = callback;
                if (cb instanceof Callback) {
                    ((Callback) cb).onSaveStart(msg);
                    ((Callback) cb).onSaveProgress(msg);
                } else if (cb instanceof Listener) {
                    ((Listener) cb).onProcessing(msg);
                } else if (cb instanceof MediaSaveCallback) {
                    ((MediaSaveCallback) cb).onProgress(msg);
                } else if (cb instanceof ProgressCallback) {
                    ((ProgressCallback) cb).onShowProgress(msg);
                } else if (cb instanceof MediaSaveListener) {
                    ((MediaSaveListener) cb).onProgress(msg);
                }
            }
        });
    }

    private void result(boolean ok, String savedPath, String source) {
        // The success text is the saved message followed by the full destination path; the failure
        // text carries no path.
        String msg = ok ? text(R.string.save_success) + " " + savedPath : text(R.string.save_failed);
        // Listener receives the destination's folder, e.g. .../Download for .../Download/a.jpg;
        // without a path the folder is null.
        result(ok, msg, savedPath == null ? null : new File(savedPath).getParent(), source);
    }

    private void result(final boolean ok, final String msg, final String dir, final String source) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Object cb = callback;
                if (cb instanceof Callback) {
                    if (ok) {
                        ((Callback) cb).onSaveSuccess();
                        ((Callback) cb).onSaveSuccess(msg);
                    } else {
                        ((Callback) cb).onSaveFail();
                        ((Callback) cb).onSaveFailed(msg);
                    }
                } else if (cb instanceof Listener) {
                    if (ok) {
                        ((Listener) cb).onSucceeded(dir);
                    } else {
                        ((Listener) cb).onFailed();
                    }
                } else if (cb instanceof MediaSaveCallback) {
                    // MediaSaveCallback's failure receives the source path, not a message.
                    if (ok) {
                        ((MediaSaveCallback) cb).onComplete();
                    } else {
                        ((MediaSaveCallback) cb).onFailed(source);
                    }
                } else if (cb instanceof ProgressCallback) {
                    if (ok) {
                        ((ProgressCallback) cb).onSaveSuccess();
                    } else {
                        ((ProgressCallback) cb).onSaveFail(msg);
                    }
                } else if (cb instanceof MediaSaveListener) {
                    if (ok) {
                        ((MediaSaveListener) cb).onSuccess();
                    } else {
                        ((MediaSaveListener) cb).onFail(msg);
                    }
                }
            }
        });
    }

    /**
     * Picks the first free name by numbering before the extension: if a.jpg and a (1).jpg exist,
     * the result is a (2).jpg. A name whose only dot comes first, such as .nomedia, counts as
     * having no extension and gives .nomedia (1).
     */
    private static File uniqueFile(File dir, String fileName) {
        File f = new File(dir, fileName);
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        for (int i = 1; f.exists(); i++) {
            f = new File(dir, base + " (" + i + ")" + ext);
        }
        return f;
    }

    private void copyTo(final String path, final String name, final String publicDir) {
        progress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File src = path == null ? null : new File(path);
                // A null path, a missing file or a directory is reported as a failure, with the
                // given path as the source.
                if (src == null || !src.isFile()) {
                    result(false, null, path);
                    return;
                }
                File dir = Environment.getExternalStoragePublicDirectory(publicDir);
                // Falls back to the app's download directory when the public folder is unavailable
                // or cannot be created.
                if (dir == null || (!dir.exists() && !dir.mkdirs())) {
                    dir = FileUtils.getDownloadDir(VanishApplication.getAppContext());
                }
                // Only the last path segment of the given name is kept; an empty name uses the
                // source file's own name.
                String fileName = TextUtils.isEmpty(name) ? src.getName() : new File(name).getName();
                File dest = uniqueFile(dir, fileName);
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    // Any read or write error reports a failure with the source path.
                    LogUtils.e(TAG, "save: " + e);
                    result(false, null, path);
                    return;
                }
                // The scan runs only after both streams are closed, so the gallery indexes the
                // complete file.
                FileUtils.scanMediaFile(VanishApplication.getAppContext(), dest.getAbsolutePath());
                result(true, dest.getAbsolutePath(), path);
            }
        }, "media-save").start();
    }

    /** Saves a file to the Download folder. */
    public void save(String path, String name) {
        copyTo(path, name, Environment.DIRECTORY_DOWNLOADS);
    }

    public void saveFile(String path, String name) {
        save(path, name);
    }

    public void saveToLocal(String path, String name) {
        save(path, name);
    }

    /** Saves a picture / video to the Pictures folder (the gallery shows it). */
    public void saveToAlbum(String path, String name) {
        copyTo(path, name, Environment.DIRECTORY_PICTURES);
    }

    /** Saves the message's file (pictures to the gallery, other files to Download), or toDrive into my drive. */
    public void save(String target, Context context, ChatMsg msg, boolean toDrive, boolean showTip) {
        // target is passed on as the remote code with toGroup false, so the upload goes to my
        // drive whatever target holds.
        if (toDrive) {
            saveToDrive(target, context, msg, false, showTip);
            return;
        }
        if (msg == null) {
            // With no message, a failure is reported with no path and without a progress event
            // first.
            result(false, null, null);
            return;
        }
        String path = ChatMsg.getMsgLocalFilePath(msg);
        String name = ChatMsg.getMsgFileName(msg);
        // The folder is chosen by the message type, not by the file's extension.
        if (ChatMsg.TYPE_IMG.equals(msg.getType()) || ChatMsg.TYPE_MOV.equals(msg.getType())) {
            saveToAlbum(path, name);
        } else {
            save(path, name);
        }
    }

    /**
     * Drive results carry their own message and no folder or source, so Listener's onSucceeded and
     * MediaSaveCallback's onFailed both receive null.
     */
    private void driveResult(boolean ok, String msg) {
        result(ok, msg, null, null);
    }

    /** A group's (or another drive's) file copied into my drive on the cloud server. */
    public void saveToDrive(final CloudDrivePojo pojo) {
        if (pojo == null || TextUtils.isEmpty(pojo.getFile_id())) {
            driveResult(false, text(R.string.save_failed));
            return;
        }
        progress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null group id is sent as the empty string; the pojo's name, URL, size and md5
                // go with the request.
                BaseEntity<CloudFile> entity = CloudApi.saveToDrive(pojo.getGroup_id() == null ? "" : pojo.getGroup_id(),
                        pojo.getFile_id(), pojo.getFile_name(), pojo.getFile_url(), pojo.getOrigin_file_size(), pojo.getMd5());
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    // On success the returned file is stored and related under the empty group id,
                    // which is my drive's relation key, so it enters my drive's stored list.
                    if (entity.getPayload() != null) {
                        DatabaseManager.insertOrReplace(entity.getPayload());
                        CloudDriveListPresenter.relate("", entity.getPayload().getFile_id(), null);
                    }
                    driveResult(true, text(R.string.cloud_drive_file_save_success));
                } else {
                    // The server's message is shown when present; a missing answer or an empty
                    // message gives the generic failure text.
                    driveResult(false, entity == null || TextUtils.isEmpty(entity.getMsg()) ? text(R.string.save_failed) : entity.getMsg());
                }
            }
        }, "cloud-save").start();
    }

    public void saveToCloudDrive(CloudDrivePojo pojo) {
        saveToDrive(pojo);
    }

    /** A chat file uploaded into my drive, or into the group's space (toGroup, group = remoteCode). */
    public void saveToDrive(String remoteCode, Context context, ChatMsg msg, boolean toGroup, boolean showTip) {
        String path = msg == null ? null : ChatMsg.getMsgLocalFilePath(msg);
        // The file must already be on the phone; when it is not, the failure comes without any
        // progress event.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            driveResult(false, text(R.string.save_failed));
            return;
        }
        progress();
        CloudDiskUploadParamsEntity params = new CloudDiskUploadParamsEntity();
        // My drive is addressed by an empty group id; the upload goes under parent id "0" with
        // file-from 2 for a group and 1 otherwise.
        params.setGroupId(toGroup ? remoteCode : "");
        params.setLocalDecryptUri(path);
        params.setParentId("0");
        params.setFileFrom(toGroup ? 2 : 1);
        CloudDiskUploader.getInstance().upload(params, new CloudDiskUploader.UploadListener() {
            @Override
            public void onUploadDone(boolean ok, String fileId, String m) {
                // On failure the uploader's own message is used when it is non-empty.
                driveResult(ok, ok ? text(R.string.cloud_drive_file_save_success) : (TextUtils.isEmpty(m) ? text(R.string.save_failed) : m));
            }
        });
    }

    public void release() {
        // Work already running continues; only its callbacks are dropped.
        callback = null;
    }
}
