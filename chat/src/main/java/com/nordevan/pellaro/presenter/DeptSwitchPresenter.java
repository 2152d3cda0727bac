/*
 * Turns a department's group chat on or off on the server, then writes the new flag and the
 * returned group id into the stored department row and posts a refresh event. setGroupOpened only
 * forwards to switchSubGroup. Results reach the callback as a boolean that is true when open is 1,
 * and destroy clears the callback.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.event.team.TeamCreateGroupRefreshEvent;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches a team's / department's group chat on or off (api/dept/sub_group; admins only). The stored department
 * keeps sub_group and group_id.
 */
public class DeptSwitchPresenter {

    private DeptSwitchCallback callback;

    public DeptSwitchPresenter(DeptSwitchCallback callback) {
        this.callback = callback;
    }

    public void setGroupOpened(String deptId, int open) {
        switchSubGroup(deptId, open);
    }

    /**
     * open is sent as given, but only the value 1 counts as opened for the callback, so any other
     * value reports as closed.
     */
    public void switchSubGroup(final String deptId, final int open) {
        DeptApi.setSubGroup(deptId, open, new ApiCallback<BaseEntity<Map<String, String>>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Map<String, String>> entity) {
                if (entity.getStatus() != STATUS_SUCCESS) {
                    failed(open);
                    return;
                }
                // A missing payload or a missing group_id is stored as an empty string, so the
                // column is overwritten either way.
                String groupId = entity.getPayload() == null ? null : entity.getPayload().get("group_id");
                Map<String, Object> values = new HashMap<>();
                values.put("sub_group", open);
                values.put("group_id", groupId == null ? "" : groupId);
                DatabaseManager.update(Department.class, DatabaseManager.columnValues(Department.class, values),
                        "dept_id = ?", new String[]{deptId == null ? "" : deptId});
                EventBus.getDefault().post(new TeamCreateGroupRefreshEvent(deptId, open));
                if (callback != null) {
                    callback.onSwitchSuccess(open == 1);
                }
            }

            @Override
            public void onFail() {
                failed(open);
            }
        });
    }

    /**
     * Both a non-success status and a network failure end here, so the callback cannot tell them
     * apart.
     */
    private void failed(int open) {
        if (callback != null) {
            callback.onSwitchFail(open == 1);
        }
    }

    public void destroy() {
        callback = null;
    }

    public interface DeptSwitchCallback {
        void onSwitchSuccess(boolean isOpen);

        void onSwitchFail(boolean isOpen);
    }
}
