/*
 * Loads one department's details from the server, copies part of them onto the department's row in
 * the local database when that row already exists, and hands the result to a DeptInfoCallback. It
 * also sends a name and description change, followed by a logo upload when a path is given. The
 * four load entry points all end in requestDeptInfo. The three change entry points all end in
 * update, which starts uploadLogo only after the text change was accepted. The callback is the
 * only state; destroy, detach and release null it, so answers that arrive later reach no page.
 */
package com.nordevan.pellaro.presenter;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.event.DeptNameChangedEvent;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * A team's / department's info (api/dept/info: name, description, logo, admins, the session user's role, group
 * chat) and its change (api/dept/update; admins only, the server refuses others). The stored row in tb_department
 * follows both.
 */
public class TeamInfoPresenter {

    /**
     * Nullable; each delivery checks it, so a page that has detached gets no calls.
     */
    private DeptInfoCallback callback;

    public TeamInfoPresenter(DeptInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks with type 0, the same as the one-argument loadDeptInfo.
     */
    public void loadTeamInfo(String deptId) {
        requestDeptInfo(deptId, 0);
    }

    public void loadDeptInfo(String deptId) {
        requestDeptInfo(deptId, 0);
    }

    public void loadDeptInfo(String deptId, int type) {
        requestDeptInfo(deptId, type);
    }

    public void fetchDeptInfo(String deptId, int type) {
        requestDeptInfo(deptId, type);
    }

    /**
     * The three start hooks fire in this order, before the request is sent, so a page shows
     * progress even if the answer comes back at once.
     */
    public void requestDeptInfo(final String deptId, int type) {
        if (callback != null) {
            callback.onStart();
            callback.onStartLoading();
            callback.onLoadStart();
        }
        DeptApi.getDeptInfo(deptId, type, new ApiCallback<BaseEntity<DeptSelfPojo>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<DeptSelfPojo> entity) {
                // A refusing status and an accepted answer with no payload are both treated as a
                // failure; the server's message goes to all four failure hooks.
                if (entity.getStatus() != STATUS_SUCCESS || entity.getPayload() == null) {
                    if (callback != null) {
                        String msg = entity.getMsg();
                        callback.onFailed(msg);
                        callback.onLoadFail(msg);
                        callback.onLoadFailed(msg);
                        callback.onMessage(msg);
                    }
                    return;
                }
                DeptSelfPojo dept = entity.getPayload();
                // The row is written before the success hooks run, so a page that reads
                // tb_department from inside a hook already sees the new values.
                storeDept(dept);
                if (callback != null) {
                    callback.onSuccess(dept);
                    callback.onDeptInfoLoaded(dept);
                    callback.onDeptLoaded(dept);
                    callback.onDeptSelfLoaded(dept);
                }
            }

            // No server answer: the error hooks get an empty message. onLoadFail runs on both
            // failure paths.
            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onError("");
                    callback.onRequestError("");
                    callback.onLoadFail("");
                }
            }
        });
    }

    /**
     * Only updates an existing row and never inserts one, so a department this device has not
     * stored yet stays unstored.
     */
    private static void storeDept(DeptSelfPojo dept) {
        // Without an id there is no row to match, and the dept_id selection needs a value.
        if (TextUtils.isEmpty(dept.getDeptId())) {
            return;
        }
        // A missing row ends the method; the update below would match nothing anyway.
        Department stored = DatabaseManager.queryById(Department.class, dept.getDeptId());
        if (stored == null) {
            return;
        }
        // Column names are mapped to the payload's values. Only these seven columns change, and
        // the rest of the row keeps its stored values.
        Map<String, Object> values = new HashMap<>();
        values.put("dept_name", dept.getDeptName());
        values.put("avatar", dept.getAvatar());
        values.put("sub_group", dept.getSub_group());
        values.put("group_id", dept.getGroup_id());
        values.put("role", dept.getRole());
        values.put("company_auth", dept.getCompany_auth());
        values.put("staff_count", dept.getStaffCount());
        DatabaseManager.update(Department.class, DatabaseManager.columnValues(Department.class, values),
                "dept_id = ?", new String[]{dept.getDeptId()});
    }

    /** The team page's name / description change (isTeam = a root team). */
    public void updateDeptInfo(boolean isTeam, String deptId, String name, String description, String avatarPath) {
        // Sends the same request as updateDept and modifyTeamInfo.
        update(deptId, name, description, avatarPath);
    }

    /** A department's name change. */
    public void updateDept(boolean isTeam, String deptId, String name, String description, String avatarPath) {
        update(deptId, name, description, avatarPath);
    }

    /** The team name edited in the profile editor. */
    public void modifyTeamInfo(boolean isRootTeam, String deptId, String name, String description, String avatarPath) {
        update(deptId, name, description, avatarPath);
    }

    /**
     * The description goes to the server only. The name also drives the local update and the
     * event, and the avatar path decides whether a logo upload follows.
     */
    private void update(final String deptId, final String name, String description, final String avatarPath) {
        DeptApi.updateDept(deptId, name, description, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // A refusal stops here: no local write and no upload.
                if (entity.getStatus() != STATUS_SUCCESS) {
                    updateFailed(entity.getMsg());
                    return;
                }
                // An empty or null name leaves the stored name alone and posts no
                // DeptNameChangedEvent. A non-empty one is written and then broadcast, so other
                // screens can show it.
                if (!TextUtils.isEmpty(name)) {
                    Map<String, Object> values = new HashMap<>();
                    values.put("dept_name", name);
                    DatabaseManager.update(Department.class, DatabaseManager.columnValues(Department.class, values),
                            "dept_id = ?", new String[]{deptId == null ? "" : deptId});
                    EventBus.getDefault().post(new DeptNameChangedEvent(deptId, name));
                }
                // With a logo path, success is reported only once the upload is accepted. A failed
                // upload reports a failure even though the name change already took effect.
                if (!TextUtils.isEmpty(avatarPath)) {
                    uploadLogo(deptId, avatarPath);
                    // Returning here stops the success hooks from running twice.
                    return;
                }
                updated();
            }

            @Override
            public void onFail() {
                updateFailed("");
            }
        });
    }

    /**
     * The path comes before the id in this call, the reverse of update's parameter order.
     */
    private void uploadLogo(final String deptId, String avatarPath) {
        DeptApi.uploadDeptLogo(avatarPath, deptId, new ApiCallback<BaseEntity<ReplaceHead>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<ReplaceHead> entity) {
                if (entity.getStatus() != STATUS_SUCCESS) {
                    updateFailed(entity.getMsg());
                    return;
                }
                updated();
            }

            @Override
            public void onFail() {
                updateFailed("");
            }
        });
    }

    /**
     * Both success hooks run, in this order.
     */
    private void updated() {
        if (callback != null) {
            callback.onUpdateSuccess();
            callback.onModifySuccess();
        }
    }

    /**
     * Both failure hooks get the same message, which is empty when there was no answer.
     */
    private void updateFailed(String msg) {
        if (callback != null) {
            callback.onUpdateFail(msg);
            callback.onModifyFailed(msg);
        }
    }

    public void destroy() {
        callback = null;
    }

    public void detach() {
        callback = null;
    }

    public void release() {
        callback = null;
    }

    /** Results of the load and the change; each page overrides what it shows. */
    public abstract static class DeptInfoCallback {
        /**
         * requestDeptInfo calls all three start hooks. Every hook defaults to doing nothing, so a
         * page overrides only the ones it needs.
         */
        public void onStart() {
        }

        public void onStartLoading() {
        }

        public void onLoadStart() {
        }

        /**
         * All four success hooks get the same DeptSelfPojo, in this order.
         */
        public void onSuccess(DeptSelfPojo deptInfo) {
        }

        public void onDeptInfoLoaded(DeptSelfPojo deptInfo) {
        }

        public void onDeptLoaded(DeptSelfPojo deptInfo) {
        }

        public void onDeptSelfLoaded(DeptSelfPojo deptInfo) {
        }

        /**
         * onFailed, onLoadFailed and onMessage run only when the server refused or sent no
         * payload. onLoadFail also runs when no answer came.
         */
        public void onFailed(String msg) {
        }

        public void onLoadFail(String msg) {
        }

        public void onLoadFailed(String msg) {
        }

        public void onMessage(String msg) {
        }

        /**
         * onError and onRequestError run only when no answer came, always with an empty message.
         */
        public void onError(String msg) {
        }

        public void onRequestError(String msg) {
        }

        /**
         * These hooks and the two below belong to the change (update and uploadLogo), not to the
         * load.
         */
        public void onUpdateSuccess() {
        }

        public void onModifySuccess() {
        }

        public void onUpdateFail(String msg) {
        }

        public void onModifyFailed(String msg) {
        }
    }
}
