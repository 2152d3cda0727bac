/*
 * Turns a department's show-sub-department setting on or off on the server and mirrors the result
 * locally. On a success status it writes the new value to the stored Department row and posts an
 * EBRefreshShowTeamSubDept event carrying the department's company_auth, then tells the
 * SubDeptCallback. A failure only reaches the callback.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.event.EBRefreshShowTeamSubDept;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether the members of a team see its sub-departments (api/dept/show_sub_dept; admins only).
 */
public class SubDeptPresenter {

    /**
     * Cleared by destroy(); each result path checks it before calling back.
     */
    private SubDeptCallback callback;

    public SubDeptPresenter(SubDeptCallback callback) {
        this.callback = callback;
    }

    /**
     * @param show 1 shown, 0 hidden
     * @param type kept for the server's sake (0)
     */
    public void switchSubDept(final int show, int type, final String deptId) {
        DeptApi.setShowSubDept(deptId, show, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // A non-success status changes nothing locally and reports the requested value
                // back through onSetFail.
                if (entity.getStatus() != STATUS_SUCCESS) {
                    if (callback != null) {
                        callback.onSetFail(show);
                    }
                    return;
                }
                int companyAuth = 0;
                Map<String, Object> values = new HashMap<>();
                // The show value (1 or 0) is written to the viewable column of the row whose
                // dept_id matches; a null id is matched as an empty string.
                values.put("viewable", show);
                DatabaseManager.update(Department.class, DatabaseManager.columnValues(Department.class, values),
                        "dept_id = ?", new String[]{deptId == null ? "" : deptId});
                // Read back after the update to get its company_auth; when no row is found, the
                // event carries 0.
                Department dept = DatabaseManager.queryById(Department.class, deptId);
                if (dept != null) {
                    companyAuth = dept.getCompany_auth();
                }
                // The event is posted before onSetSuccess, and even when destroy() has already
                // cleared the callback.
                EventBus.getDefault().post(new EBRefreshShowTeamSubDept(deptId, companyAuth));
                if (callback != null) {
                    callback.onSetSuccess(show);
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onSetFail(show);
                }
            }
        });
    }

    public void destroy() {
        callback = null;
    }

    public interface SubDeptCallback {
        void onSetSuccess(int showSubTeam);

        void onSetFail(int showSubTeam);
    }
}
