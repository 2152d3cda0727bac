package com.nordevan.pellaro.presenter.cloud;

import android.content.Context;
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
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * Saves files: a cloud file into my drive (a server-side copy), a chat file into my drive or a group's space
 * (uploaded), or a downloaded file onto the phone. The screens give one of three callback kinds.
 */
public class MediaSavePresenter {

    public interface Callback {
        void onSaveFailed(String msg);

        void onSaveSuccess();

        void onSaveProgress(String msg);
    }

    public interface ProgressCallback {
        void onSaveFail(String msg);

        void onSaveSuccess();

        void onShowProgress(String message);
    }

    public interface MediaSaveListener {
        void onSuccess();

        void onFail(String message);

        void onProgress(String tip);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Object callback;

    public MediaSavePresenter(Callback callback) {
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

    private void progress(final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Object cb = callback;
                if (cb instanceof Callback) {
                    ((Callback) cb).onSaveProgress(msg);
                } else if (cb instanceof ProgressCallback) {
                    ((ProgressCallback) cb).onShowProgress(msg);
                } else if (cb instanceof MediaSaveListener) {
                    ((MediaSaveListener) cb).onProgress(msg);
                }
            }
        });
    }

    private void result(final boolean ok, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Object cb = callback;
                if (cb instanceof Callback) {
                    if (ok) {
                        ((Callback) cb).onSaveSuccess();
                    } else {
                        ((Callback) cb).onSaveFailed(msg);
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

    /** A group's (or another drive's) file copied into my drive on the cloud server. */
    public void saveToDrive(final CloudDrivePojo pojo) {
        if (pojo == null || TextUtils.isEmpty(pojo.getFile_id())) {
            result(false, text(R.string.save_failed));
            return;
        }
        progress(text(R.string.saving));
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseEntity<CloudFile> entity = CloudApi.saveToDrive(pojo.getGroup_id() == null ? "" : pojo.getGroup_id(),
                        pojo.getFile_id(), pojo.getFile_name(), pojo.getFile_url(), pojo.getOrigin_file_size(), pojo.getMd5());
                if (entity != null && entity.getStatus() == 0) {
                    if (entity.getPayload() != null) {
                        DatabaseManager.insertOrReplace(entity.getPayload());
                        CloudDriveListPresenter.relate("", entity.getPayload().getFile_id(), null);
                    }
                    result(true, text(R.string.cloud_drive_file_save_success));
                } else {
                    result(false, entity == null || TextUtils.isEmpty(entity.getMsg()) ? text(R.string.save_failed) : entity.getMsg());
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
        if (TextUtils.isEmpty(path) || !new java.io.File(path).isFile()) {
            result(false, text(R.string.save_failed));
            return;
        }
        progress(text(R.string.saving));
        CloudDiskUploadParamsEntity params = new CloudDiskUploadParamsEntity();
        params.setGroupId(toGroup ? remoteCode : "");
        params.setLocalDecryptUri(path);
        params.setParentId("0");
        params.setFileFrom(toGroup ? 2 : 1);
        CloudDiskUploader.getInstance().upload(params, new CloudDiskUploader.UploadListener() {
            @Override
            public void onUploadDone(boolean ok, String fileId, String m) {
                result(ok, ok ? text(R.string.cloud_drive_file_save_success) : (TextUtils.isEmpty(m) ? text(R.string.save_failed) : m));
            }
        });
    }

    /** A downloaded file copied to the phone's Download folder. */
    public void saveToLocal(String path, String name) {
        new com.nordevan.pellaro.presenter.media.MediaSavePresenter(new com.nordevan.pellaro.presenter.media.MediaSavePresenter.MediaSaveListener() {
            @Override
            public void onProgress(String tip) {
                progress(tip);
            }

            @Override
            public void onSuccess() {
                result(true, null);
            }

            @Override
            public void onFail(String message) {
                result(false, message);
            }
        }).save(path, name);
    }

    /** A chat message's file saved to the phone (pictures to the gallery). */
    public void save(String target, Context context, ChatMsg msg, boolean toDrive, boolean showTip) {
        if (toDrive) {
            saveToDrive(target, context, msg, false, showTip);
            return;
        }
        new com.nordevan.pellaro.presenter.media.MediaSavePresenter(new com.nordevan.pellaro.presenter.media.MediaSavePresenter.MediaSaveListener() {
            @Override
            public void onProgress(String tip) {
                progress(tip);
            }

            @Override
            public void onSuccess() {
                result(true, null);
            }

            @Override
            public void onFail(String message) {
                result(false, message);
            }
        }).save(target, context, msg, false, showTip);
    }

    public void release() {
        callback = null;
    }
}
