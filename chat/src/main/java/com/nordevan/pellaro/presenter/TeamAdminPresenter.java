/*
 * Grants or withdraws the team-admin role for one user through DeptApi.setTeamAdmin and reports
 * the outcome to a TeamAdminCallback. The three public entry points all go through send, which
 * turns the admin flag into 1 or 0. On success the role is stored locally through
 * AdminPresenter.storeRole, and failed() maps any failure to the callback methods for the
 * requested action.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.Collections;
import java.util.List;

/**
 * Team admins (role 7 in the team): set or take back (api/dept/team_admin/set; only the owner may, the server
 * refuses others).
 */
public class TeamAdminPresenter {

    private TeamAdminCallback callback;

    public TeamAdminPresenter(TeamAdminCallback callback) {
        this.callback = callback;
    }

    public void setTeamAdmin(Context context, String teamId, String userCode, String deptId) {
        send(context, teamId, userCode, deptId, true);
    }

    public void removeTeamAdmin(Context context, String teamId, String userCode, String deptId) {
        send(context, teamId, userCode, deptId, false);
    }

    /**
     * Removes the admin role using the team id as the department id as well.
     */
    public void requestRemoveAdmin(Context context, String teamId, String userCode) {
        send(context, teamId, userCode, teamId, false);
    }

    private void send(Context context, final String teamId, final String userCode, final String deptId, final boolean admin) {
        DeptApi.setTeamAdmin(teamId, userCode, deptId, admin ? 1 : 0,
                new ApiCallback<BaseEntity<Object>>(context != null ? context : VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (entity.getStatus() != STATUS_SUCCESS) {
                            // A non-success status passes the server's message on, so a failed
                            // removal can show it; a failed grant reports only the user code.
                            failed(admin, userCode, entity.getMsg());
                            return;
                        }
                        // The local role is stored before the callback check, so it changes even
                        // after destroy(). Revoking sets the normal role, not whatever role the
                        // user held before.
                        AdminPresenter.storeRole(deptId, userCode, admin ? UserDeptRelate.ROLE_TEAM_ADMIN : UserDeptRelate.ROLE_NORMAL);
                        if (callback == null) {
                            return;
                        }
                        if (admin) {
                            callback.onSetTeamAdminSuccess(userCode);
                        } else {
                            // A removal is reported through two methods, so a page that overrides
                            // either onRemoveTeamAdminSuccess or onRemoved learns of it.
                            callback.onRemoveTeamAdminSuccess(userCode);
                            callback.onRemoved(userCode);
                        }
                    }

                    @Override
                    public void onFail() {
                        // A transport failure has no server message, so msg is null here.
                        failed(admin, userCode, null);
                    }
                });
    }

    private void failed(boolean admin, String userCode, String msg) {
        if (callback == null) {
            return;
        }
        if (admin) {
            // A failed grant is reported as a one-element list of user codes.
            callback.onTeamAdminFailed(Collections.singletonList(userCode));
        } else {
            callback.onRemoveTeamAdminFailed(msg);
            callback.onRemoveFailed(userCode);
        }
    }

    public void destroy() {
        callback = null;
    }

    /** Results; each page overrides what it shows. */
    public abstract static class TeamAdminCallback {
        public void onLoaded(List<String> adminList) {
        }

        public void onLoadFailed(String teamId) {
        }

        public void onSetTeamAdminSuccess(String userCode) {
        }

        public void onTeamAdminFailed(List<String> userCodes) {
        }

        public void onRemoveTeamAdminSuccess(String userCode) {
        }

        public void onRemoveTeamAdminFailed(String msg) {
        }

        public void onRemoved(String userCode) {
        }

        public void onRemoveFailed(String userCode) {
        }
    }
}
