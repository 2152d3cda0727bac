/*
 * exitDept sends the loading text to three hooks at once and then calls the quit endpoint. On
 * success it removes local data, posts LocalTeamListRefreshEvent and reports through two success
 * hooks. A non-success status or a failed call reports through two failure hooks instead.
 * deleteLocal climbs parent links to the root, gathers each stored descendant breadth-first, and
 * then deletes the user's relation and the department row for every id found. destroy() and
 * detach() both clear the callback.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.UserInDeptDao;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.event.LocalTeamListRefreshEvent;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The session user leaves a team (api/dept/quit, from any of its departments); the team's stored departments and
 * the user's relations go from the database.
 */
public class DeptExitPresenter {

    /**
     * Null after destroy() or detach(); every use checks it first.
     */
    private DeptExitCallback callback;

    public DeptExitPresenter(DeptExitCallback callback) {
        this.callback = callback;
    }

    /**
     * @param teamId the team (or the department itself) the page shows
     * @param deptId the department to leave
     */
    public void exitDept(Context context, String teamId, final String deptId) {
        if (callback != null) {
            // Without a context, the loading text is empty and the request's callback gets the
            // application context instead.
            String msg = context == null ? "" : context.getString(R.string.loading);
            callback.onShowLoading(msg);
            callback.onShowProgress(msg);
            callback.onExitProgress(msg);
        }
        DeptApi.quitDept(deptId, new ApiCallback<BaseEntity<Object>>(context != null ? context : VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // Only the status is checked; this reply's payload is never read.
                if (entity.getStatus() != STATUS_SUCCESS) {
                    failed(deptId);
                    return;
                }
                // Local rows are deleted before the refresh event is posted, so a listener that
                // reads the database on the event finds them gone.
                deleteLocal(deptId);
                EventBus.getDefault().post(new LocalTeamListRefreshEvent());
                if (callback != null) {
                    callback.onExitSuccess(deptId);
                    callback.onExitSucc(deptId);
                }
            }

            @Override
            public void onFail() {
                failed(deptId);
            }
        });
    }

    /** Leaving takes the user out of the whole team: its stored departments and relations go. */
    private static void deleteLocal(String deptId) {
        // Climbs by parent_id until it reaches a root department or a missing parent, or has taken
        // 64 steps. For example, for team A with child B and grandchild C, starting at C ends at
        // A. The step cap keeps a parent cycle in the data from looping forever.
        Department root = DatabaseManager.queryById(Department.class, deptId);
        for (int i = 0; root != null && !Department.isRootDept(root.getParentId()) && i < 64; i++) {
            Department parent = DatabaseManager.queryById(Department.class, root.getParentId());
            if (parent == null) {
                break;
            }
            root = parent;
        }
        List<String> ids = new ArrayList<>();
        // If deptId itself is not stored, only that id is cleared.
        ids.add(root != null ? root.getDeptId() : deptId);
        // ids grows while it is being scanned, so the index loop visits each child as it is found.
        // The contains check keeps a repeated child from being added twice. For A with children B
        // and C, and D under B, ids ends as A, B, C, D.
        for (int i = 0; i < ids.size(); i++) {
            for (Department child : DatabaseManager.query(Department.class, "parent_id = ?",
                    new String[]{ids.get(i)}, null, null)) {
                if (child.getDeptId() != null && !ids.contains(child.getDeptId())) {
                    ids.add(child.getDeptId());
                }
            }
        }
        String myCode = UserConfig.getUserCode(VanishApplication.getAppContext());
        UserInDeptDao dao = DatabaseManager.getDao(UserInDeptDao.class);
        // Each gathered department loses both the current user's relation row and the department
        // row itself.
        for (String id : ids) {
            dao.delete(id, myCode);
            DatabaseManager.deleteById(Department.class, id);
        }
    }

    /**
     * Both failure hooks receive the department id, not a message.
     */
    private void failed(String deptId) {
        if (callback != null) {
            callback.onExitFailed(deptId);
            callback.onExitFail(deptId);
        }
    }

    public void destroy() {
        callback = null;
    }

    /**
     * Same effect as destroy(): later results reach no page.
     */
    public void detach() {
        callback = null;
    }

    /** Results; each page overrides what it shows. */
    public abstract static class DeptExitCallback {
        public void onExitSuccess(String deptId) {
        }

        public void onExitSucc(String deptId) {
        }

        public void onExitFailed(String deptId) {
        }

        public void onExitFail(String deptId) {
        }

        public void onShowLoading(String msg) {
        }

        public void onShowProgress(String msg) {
        }

        public void onExitProgress(String msg) {
        }
    }
}
