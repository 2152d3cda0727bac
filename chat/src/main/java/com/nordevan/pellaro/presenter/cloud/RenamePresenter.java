/*
 * Renames a cloud file on the server first and, only when the server answers with success, also in
 * the local database and in the given pojo. The network and database work run in a Bolts task on
 * the background executor. Its Boolean result goes to a continuation on the UI thread, which picks
 * the personal or the group callback by the group flag.
 */
package com.nordevan.pellaro.presenter.cloud;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.retorfit.api.CloudApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/** Renames a file of my drive or of a group's drive on the cloud server, then in tb_file. */
public class RenamePresenter {

    public interface Callback {
        void onRenameFailed();

        void onRenameSuccess(CloudDrivePojo pojo);

        void onGroupRenameFailed();

        void onGroupRenameSuccess(CloudDrivePojo pojo);
    }

    private Callback callback;

    public RenamePresenter(Callback callback) {
        this.callback = callback;
    }

    public void renameFile(CloudDrivePojo pojo, String fileName) {
        // My own drive is sent as an empty group id.
        rename("", pojo, fileName, false);
    }

    public void renameGroupFile(String groupId, CloudDrivePojo pojo, String fileName) {
        rename(groupId, pojo, fileName, true);
    }

    private void rename(final String groupId, final CloudDrivePojo pojo, final String fileName, final boolean group) {
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null group id is sent as an empty string, the same as a personal rename.
                BaseEntity<Object> entity = CloudApi.renameFile(groupId == null ? "" : groupId, pojo.getFile_id(), fileName);
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                    return false;
                }
                // The local row is updated only if it already exists; a missing row is not
                // created.
                CloudFile file = DatabaseManager.queryById(CloudFile.class, pojo.getFile_id());
                if (file != null) {
                    file.setFilename(fileName);
                    DatabaseManager.insertOrReplace(file);
                }
                // The pojo is changed in place, so the success callback receives the caller's own
                // object carrying the new name.
                pojo.setFile_name(fileName);
                return true;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // After release the result is dropped here, on the UI thread.
                if (callback == null) {
                    return null;
                }
                // An exception thrown in the background step faults the task and counts as a
                // failure, the same as a false result.
                boolean ok = !task.isFaulted() && Boolean.TRUE.equals(task.getResult());
                if (group) {
                    if (ok) {
                        callback.onGroupRenameSuccess(pojo);
                    } else {
                        callback.onGroupRenameFailed();
                    }
                } else if (ok) {
                    callback.onRenameSuccess(pojo);
                } else {
                    callback.onRenameFailed();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void release() {
        callback = null;
    }
}
