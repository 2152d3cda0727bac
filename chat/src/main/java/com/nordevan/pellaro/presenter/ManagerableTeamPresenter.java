/*
 * Loads the session user's teams from the server. loadTeams and refreshTeams both call the same
 * request and differ only in name. A success reply reports the payload, or an empty list when the
 * payload is missing. A non-success status passes the server message to onLoadFailed, and a failed
 * request passes an empty string. destroy clears the callback, and every path checks it before
 * doing anything.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.model.ManagerableTeamMember;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The teams of the session user with whether the user may manage each (api/dept/manageable).
 */
public class ManagerableTeamPresenter {

    private ManagerableTeamCallback callback;

    public ManagerableTeamPresenter(ManagerableTeamCallback callback) {
        this.callback = callback;
    }

    public void loadTeams() {
        request();
    }

    public void refreshTeams() {
        request();
    }

    private void request() {
        DeptApi.getManageableTeams(new ApiCallback<BaseEntity<List<ManagerableTeamMember>>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<List<ManagerableTeamMember>> entity) {
                // Checked before the reply is looked at, so nothing happens after destroy.
                if (callback == null) {
                    return;
                }
                if (entity.getStatus() != STATUS_SUCCESS) {
                    callback.onLoadFailed(entity.getMsg());
                    return;
                }
                // A missing payload becomes an empty list, so onLoadSuccess never receives null.
                callback.onLoadSuccess(entity.getPayload() == null ? new ArrayList<ManagerableTeamMember>() : entity.getPayload());
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    // A failed request reports an empty string, not null, unlike a server message
                    // that may be absent.
                    callback.onLoadFailed("");
                }
            }
        });
    }

    public void destroy() {
        callback = null;
    }

    public interface ManagerableTeamCallback {
        void onLoadSuccess(List<ManagerableTeamMember> teams);

        void onLoadFailed(String msg);
    }
}
