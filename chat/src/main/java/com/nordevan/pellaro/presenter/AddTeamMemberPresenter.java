/*
 * Asks the server to add a user to a department. On success it hands the page a User for that
 * code, taken from the local database when one is stored.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * Adds a user to a department / team (api/dept/member/add); the server's message is shown on failure.
 */
public class AddTeamMemberPresenter {

    private Callback callback;

    public AddTeamMemberPresenter(Callback callback) {
        this.callback = callback;
    }

    public void addMember(String deptId, final String userCode) {
        DeptApi.addDeptMember(deptId, userCode, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // A non-success status calls nothing here. The callback hears only about a
                // confirmed add, and not at all once release has run.
                if (entity.getStatus() == ApiCallback.STATUS_SUCCESS && callback != null) {
                    User user = DatabaseManager.queryById(User.class, userCode);
                    // The user may not be stored locally yet; a fresh User then carries only the
                    // code.
                    if (user == null) {
                        user = new User();
                        user.setCode(userCode);
                    }
                    callback.onMemberAdded(user);
                }
            }
        });
    }

    public void release() {
        callback = null;
    }

    public interface Callback {
        void onMemberAdded(User user);
    }
}
