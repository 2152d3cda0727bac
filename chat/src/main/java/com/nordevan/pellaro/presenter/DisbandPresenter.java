/*
 * Asks the server to disband a department or a team. On success it removes that department, each
 * descendant reached through parent_id, and their member relations from the database. disband and
 * disbandTeam differ only in the events they post: a team posts a disband-team event and a
 * team-list refresh, while a department posts a department-disband event. Callbacks come in pairs
 * that are both called each time, so a page may override either name. detach and release both
 * clear the callback.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.DepartDisbandEvent;
import com.nordevan.pellaro.event.DisbandTeamEvent;
import com.nordevan.pellaro.event.RefreshTeamListEvent;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Disbands a department or a whole team (api/dept/disband; the server lets only admins / the owner). The stored
 * department, its sub-departments and their member relations go from the database.
 */
public class DisbandPresenter {

    private DisbandCallback callback;

    public DisbandPresenter(DisbandCallback callback) {
        this.callback = callback;
    }

    /** A department. */
    public void disband(String deptId) {
        send(deptId, false);
    }

    /** A whole team. */
    public void disbandTeam(String teamId) {
        send(teamId, true);
    }

    /**
     * Both cases send the id to the same endpoint; team only chooses which events are posted.
     */
    private void send(final String deptId, final boolean team) {
        DeptApi.disbandDept(deptId, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (entity.getStatus() != STATUS_SUCCESS) {
                    failed(deptId);
                    return;
                }
                deleteLocal(deptId);
                if (team) {
                    EventBus.getDefault().post(new DisbandTeamEvent(deptId));
                    EventBus.getDefault().post(new RefreshTeamListEvent());
                } else {
                    EventBus.getDefault().post(new DepartDisbandEvent(deptId));
                }
                if (callback != null) {
                    callback.onDisbandSuccess(deptId);
                    callback.onSuccess(deptId);
                }
            }

            @Override
            public void onFail() {
                failed(deptId);
            }
        });
    }

    /**
     * Breadth-first walk: ids grows while it is being iterated, so each child added is later
     * queried for its own children. For example, A with child B and grandchild C gives [A, B, C].
     * The contains check keeps a parent_id cycle from looping forever.
     */
    private static void deleteLocal(String deptId) {
        List<String> ids = new ArrayList<>();
        ids.add(deptId);
        for (int i = 0; i < ids.size(); i++) {
            for (Department child : DatabaseManager.query(Department.class, "parent_id = ?",
                    new String[]{ids.get(i)}, null, null)) {
                if (child.getDeptId() != null && !ids.contains(child.getDeptId())) {
                    ids.add(child.getDeptId());
                }
            }
        }
        // For each id, the member relations are deleted first, then the department row.
        for (String id : ids) {
            DatabaseManager.delete(UserDeptRelate.class, "dept_id = ?", new String[]{id});
            DatabaseManager.deleteById(Department.class, id);
        }
    }

    private void failed(String deptId) {
        if (callback != null) {
            callback.onDisbandFail(deptId);
            callback.onFail(deptId);
        }
    }

    public void detach() {
        callback = null;
    }

    public void release() {
        callback = null;
    }

    /** Results; each page overrides what it shows. */
    public abstract static class DisbandCallback {
        public void onDisbandSuccess(String deptId) {
        }

        public void onSuccess(String deptId) {
        }

        public void onDisbandFail(String deptId) {
        }

        public void onFail(String deptId) {
        }
    }
}
