/*
 * Loads a drive's space figures on a Bolts background task and delivers them on the UI thread.
 * When the server answers successfully with a payload, the payload is stored with insertOrReplace.
 * Otherwise the stored row whose code equals the group id is used, so the last known values can
 * still be shown. The task fails only when neither exists, and its error message then reaches
 * onInfoFailed. release clears the callback, after which a finished task reports nothing.
 */
package com.nordevan.pellaro.presenter.cloud;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.CloudDriveInfoPojo;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudDriveInfo;
import com.nordevan.pellaro.retorfit.api.CloudApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/** The space of a drive (total and used) from the cloud server, kept in tb_cloud_drive_info. */
public class CloudDriveInfoPresenter {

    public interface Callback {
        void onInfoFailed(String msg);

        void onInfoLoaded(CloudDriveInfoPojo pojo);
    }

    private Callback callback;

    public CloudDriveInfoPresenter(Callback callback) {
        this.callback = callback;
    }

    public void loadDriveInfo(final String groupId) {
        Task.call(new Callable<CloudDriveInfoPojo>() {
            @Override
            public CloudDriveInfoPojo call() throws Exception {
                // A null group id is sent to the server, and used in the local lookup, as the
                // empty string.
                BaseEntity<CloudDriveInfo> entity = CloudApi.getDriveInfo(groupId == null ? "" : groupId);
                CloudDriveInfo info = null;
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null) {
                    info = entity.getPayload();
                    DatabaseManager.insertOrReplace(info);
                } else {
                    info = DatabaseManager.queryFirst(CloudDriveInfo.class, "code = ?",
                            new String[]{groupId == null ? "" : groupId}, null);
                }
                if (info == null) {
                    // The message is the fixed text network when no answer came at all; otherwise
                    // it is the message of the failed answer.
                    throw new Exception(entity == null ? "network" : entity.getMsg());
                }
                return new CloudDriveInfoPojo(info.getCode(), info.getDrive_type(), info.getUsed_space_size(),
                        info.getTotal_space_size(), info.getNew_file_count());
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<CloudDriveInfoPojo, Void>() {
            @Override
            public Void then(Task<CloudDriveInfoPojo> task) {
                // Checked on the UI thread, so a release() that ran while the request was in
                // flight suppresses both outcomes.
                if (callback == null) {
                    return null;
                }
                if (task.isFaulted()) {
                    callback.onInfoFailed(task.getError().getMessage());
                } else {
                    callback.onInfoLoaded(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void release() {
        callback = null;
    }
}
