/*
 * Sends a request to create a department and handles the reply. On a successful reply with a
 * payload, it stores the new department locally, posts a refresh event for the parent's list and
 * hands the department to the callback. A non-success status and a failed call both end in
 * failed(), which passes on the server's message or an empty string. The callback field is the
 * only state. destroy() clears it, so a late reply reaches no view, but the database write and the
 * event still happen.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

/**
 * Creates a sub-department under a department (api/dept/create; admins only, the server refuses others) and keeps
 * it in tb_department; the parent's member list is refreshed.
 */
public class CreateDepartmentPresenter {

    /**
     * Receives the outcome. It is null after destroy(), so each use checks it first.
     */
    private CreateDepartmentCallback callback;

    public CreateDepartmentPresenter(CreateDepartmentCallback callback) {
        this.callback = callback;
    }

    /**
     * parentId is final because the anonymous callback reads it after the request returns, to tell
     * EBRefreshDepartList which parent's list to refresh.
     */
    public void createDepartment(String avatarPath, String name, final String parentId, int openFlag) {
        DeptApi.createDept(avatarPath, name, parentId, openFlag,
                new ApiCallback<BaseEntity<DeptSelfPojo>>(VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<DeptSelfPojo> entity) {
                        // A success status with a null payload still counts as failure, since
                        // there is nothing to store or report. The server's message is passed on
                        // as it is.
                        if (entity.getStatus() != STATUS_SUCCESS || entity.getPayload() == null) {
                            failed(entity.getMsg());
                            return;
                        }
                        DeptSelfPojo dept = entity.getPayload();
                        // The row is written before the refresh event is posted, so a listener
                        // that reads the database on the event comes after the write.
                        DatabaseManager.insertOrReplace(TeamListPresenter.toDepartment(dept));
                        EventBus.getDefault().post(new EBRefreshDepartList(parentId, true));
                        if (callback != null) {
                            callback.onCreateSuccess(dept);
                        }
                    }

                    @Override
                    public void onFail() {
                        failed("");
                    }
                });
    }

    /**
     * This is the only exit for both failure paths. msg is empty when the call itself failed, and
     * otherwise it is the server's message.
     */
    private void failed(String msg) {
        if (callback != null) {
            callback.onCreateFailed(msg);
        }
    }

    /**
     * Call this when the view goes away. Requests already sent are not cancelled; only their
     * reports to the view are dropped.
     */
    public void destroy() {
        callback = null;
    }

    public interface CreateDepartmentCallback {
        void onCreateSuccess(DeptSelfPojo pojo);

        void onCreateFailed(String err);
    }
}
