package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * Asks to join a team (api/dept/apply_join): the team's admins get the request in their request list.
 */
public class JoinTeamPresenter {

    private JoinTeamCallback callback;

    public JoinTeamPresenter(JoinTeamCallback callback) {
        this.callback = callback;
    }

    /**
     * @param userCode  the applying (session) user; the server takes it from the session
     * @param adminCode the admin whose team card was scanned, may be empty
     */
    public void applyJoinTeam(String userCode, String deptId, String adminCode) {
        DeptApi.applyJoinTeam(deptId, adminCode, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (callback == null) {
                    return;
                }
                if (entity.getStatus() == STATUS_SUCCESS) {
                    callback.onApplySuccess();
                } else {
                    callback.onApplyFailed();
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onApplyFailed();
                }
            }
        });
    }

    public void destroy() {
        callback = null;
    }

    public interface JoinTeamCallback {
        void onApplySuccess();

        void onApplyFailed();
    }
}
