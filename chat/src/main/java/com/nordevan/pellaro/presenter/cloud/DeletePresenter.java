/*
 * Deletes one cloud-drive file. delete validates the input and announces the start. On a Bolts
 * background task it then asks the server to delete, unless the file exists only as a local
 * upload, and afterwards removes the relation, upload, download and file rows locally. The outcome
 * is reported on the UI thread to whichever of the two listener kinds the constructor received;
 * both kinds carry the same three events. hasPermission is a static check that delete itself does
 * not call.
 */
package com.nordevan.pellaro.presenter.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFileDownload;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFileUpload;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudGroupFileRelate;
import com.nordevan.pellaro.retorfit.api.CloudApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/** Deletes a file of a drive on the cloud server and from the local tables. */
public class DeletePresenter {

    public interface Callback {
        void onDeleteSuccess(String fileId);

        void onDeleteFailed(String msg);

        void onDeleteStart();
    }

    public interface DeleteListener {
        void onStart();

        void onSuccess(String fileId);

        void onFailure(String errMsg);
    }

    private Callback callback;
    private DeleteListener listener;

    public DeletePresenter(Callback callback) {
        this.callback = callback;
    }

    public DeletePresenter(DeleteListener listener) {
        this.listener = listener;
    }

    /** A group file may be changed by the one who sent it, or anyone in my own drive. */
    public static boolean hasPermission(CloudDrivePojo pojo) {
        if (pojo == null) {
            return false;
        }
        // An empty group id means my own drive, where every file may be changed.
        if (TextUtils.isEmpty(pojo.getGroup_id())) {
            return true;
        }
        String me = SessionConfig.getUserCode();
        // In a group drive the action is allowed when the file has no recorded sender or when the
        // sender equals the logged-in user; a null current user is refused whenever a sender is
        // recorded.
        return TextUtils.isEmpty(pojo.getSender_code()) || (me != null && me.equals(pojo.getSender_code()));
    }

    public void deleteFile(Context context, CloudDrivePojo pojo) {
        delete(context, pojo);
    }

    public void delete(Context context, final CloudDrivePojo pojo) {
        if (pojo == null || TextUtils.isEmpty(pojo.getFile_id())) {
            // Invalid input is reported as a failure with an empty message, and no start event is
            // sent before it.
            failed("");
            return;
        }
        if (callback != null) {
            callback.onDeleteStart();
        }
        if (listener != null) {
            listener.onStart();
        }
        // A null group id becomes the empty string, the same key CloudDriveListPresenter.key uses
        // for my own drive's relation rows.
        final String groupId = pojo.getGroup_id() == null ? "" : pojo.getGroup_id();
        final String fileId = pojo.getFile_id();
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The file counts as local only when an upload row exists and the pojo's upload
                // state is not 4. In that case the server is not asked and only local rows are
                // removed. With state 4, or with no upload row, the server delete must succeed
                // first.
                boolean localOnly = DatabaseManager.queryById(CloudFileUpload.class, fileId) != null
                        && pojo.getUpload_state() != 4;
                if (!localOnly) {
                    BaseEntity<Object> entity = CloudApi.deleteFile(groupId, fileId);
                    if (entity == null) {
                        throw new Exception("");
                    }
                    if (entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                        throw new Exception(entity.getMsg());
                    }
                }
                // Reached only after the server call succeeded or was skipped; any exception above
                // makes the task faulted, and the local rows then stay.
                DatabaseManager.delete(CloudGroupFileRelate.class, "group_id = ? AND file_id = ?", new String[]{groupId, fileId});
                DatabaseManager.deleteById(CloudFileUpload.class, fileId);
                DatabaseManager.deleteById(CloudFileDownload.class, fileId);
                DatabaseManager.deleteById(CloudFile.class, fileId);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // After release both fields are null, so neither branch reports anything.
                if (task.isFaulted()) {
                    failed(task.getError().getMessage());
                } else {
                    if (callback != null) {
                        callback.onDeleteSuccess(fileId);
                    }
                    if (listener != null) {
                        listener.onSuccess(fileId);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void failed(String msg) {
        if (callback != null) {
            callback.onDeleteFailed(msg);
        }
        if (listener != null) {
            listener.onFailure(msg);
        }
    }

    public void release() {
        callback = null;
        listener = null;
    }
}
