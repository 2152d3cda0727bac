package com.nordevan.pellaro.presenter.media;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a received file or picture to the phone (public Download / Pictures folders, the gallery
 * is told); the result goes to whichever callback kind the screen gave.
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
        return c == null ? "" : c.getString(resId);
    }

    private void progress() {
        final String msg = text(R.string.saving);
        main.post(new Runnable() {
            @Override
            public void run() {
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

    private void result(final boolean ok, final String savedPath, final String source) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Object cb = callback;
                String msg = ok ? text(R.string.save_success) + " " + savedPath : text(R.string.save_failed);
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
                        ((Listener) cb).onSucceeded(new File(savedPath).getParent());
                    } else {
                        ((Listener) cb).onFailed();
                    }
                } else if (cb instanceof MediaSaveCallback) {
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

    private void copyTo(final String path, final String name, final String publicDir) {
        progress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File src = path == null ? null : new File(path);
                if (src == null || !src.isFile()) {
                    result(false, null, path);
                    return;
                }
                File dir = Environment.getExternalStoragePublicDirectory(publicDir);
                if (dir == null || (!dir.exists() && !dir.mkdirs())) {
                    dir = FileUtils.getDownloadDir(VanishApplication.getAppContext());
                }
                String fileName = TextUtils.isEmpty(name) ? src.getName() : name;
                File dest = new File(dir, fileName);
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "save: " + e);
                    result(false, null, path);
                    return;
                }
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

    /** Saves the message's file (pictures to the gallery, other files to Download). */
    public void save(String target, Context context, ChatMsg msg, boolean toDrive, boolean showTip) {
        if (msg == null) {
            result(false, null, null);
            return;
        }
        String path = ChatMsg.getMsgLocalFilePath(msg);
        String name = ChatMsg.getMsgFileName(msg);
        if (ChatMsg.TYPE_IMG.equals(msg.getType()) || ChatMsg.TYPE_MOV.equals(msg.getType())) {
            saveToAlbum(path, name);
        } else {
            save(path, name);
        }
    }

    /** The cloud drive upload is not reachable from here: the file goes to the phone instead. */
    public void saveToDrive(String target, Context context, ChatMsg msg, boolean toDrive, boolean showTip) {
        save(target, context, msg, toDrive, showTip);
    }

    public void release() {
        callback = null;
    }
}
