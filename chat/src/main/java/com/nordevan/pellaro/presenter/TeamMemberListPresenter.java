/*
 * Shows one department page: its sub-departments first when they may be shown, then its members.
 * load uses the stored page if it has rows and no refresh is asked for; otherwise it asks the
 * server, and so do refresh and loadMore. Each server answer is stored before it is shown. When
 * there is no answer, the stored page is used, and the failure hook runs only if nothing is
 * stored. The firstPage flag decides whether the department's stored memberships are cleared
 * before the new members are saved, so paging appends while a first page replaces.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.UserInDeptDao;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.DepartmentAndMemberPayLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the organisation chart: the sub-departments (when the user may see them) followed by the members of a
 * department. From the server (api/dept/members), stored in tb_department and tb_user_dept_relate; the stored page
 * is shown when the server can't be reached or no fresh request is asked for.
 */
public class TeamMemberListPresenter {

    /**
     * Nullable; destroy clears it, and every delivery checks it.
     */
    private TeamMemberCallback callback;

    public TeamMemberListPresenter(TeamMemberCallback callback) {
        this.callback = callback;
    }

    /** First load: the stored page unless isRefresh or nothing is stored, then the server. */
    public void load(String deptId, String offset, boolean isRefresh, boolean viewableSubDept, int companyAuth) {
        if (callback != null) {
            callback.onLoadStart();
        }
        boolean showSubDept = showSubDept(viewableSubDept, companyAuth);
        if (!isRefresh) {
            List<Object> local = queryLocal(deptId, showSubDept);
            // An empty stored page falls through to the server, just like a refresh.
            if (local != null && !local.isEmpty()) {
                if (callback != null) {
                    callback.onLoadSuccess(local);
                }
                return;
            }
        }
        request(deptId, offset, showSubDept, true);
    }

    /**
     * Always asks the server as a first page, so the stored members of this department are
     * replaced.
     */
    public void refresh(String deptId, String offset, boolean isRefresh, boolean viewableSubDept, int companyAuth) {
        if (callback != null) {
            callback.onLoadStart();
        }
        request(deptId, offset, showSubDept(viewableSubDept, companyAuth), true);
    }

    public void loadMore(String deptId, String offset, boolean viewableSubDept, int companyAuth) {
        // Counts as a first page only when the offset is "0". For example, offset "20" adds its
        // members without deleting the stored ones.
        request(deptId, offset, showSubDept(viewableSubDept, companyAuth), "0".equals(offset));
    }

    /** Sub-departments show when they are viewable or the user administers the company. */
    private static boolean showSubDept(boolean viewableSubDept, int companyAuth) {
        // For example, viewableSubDept false and companyAuth 1 give true; false with any other
        // companyAuth gives false.
        return viewableSubDept || companyAuth == 1;
    }

    private void request(final String deptId, String offset, final boolean showSubDept, final boolean firstPage) {
        // The server gets the flag as 1 or 0 and decides whether to send sub-departments.
        DeptApi.getDeptMembers(deptId, offset, showSubDept ? 1 : 0,
                new ApiCallback<BaseEntity<DepartmentAndMemberPayLoad>>(VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<DepartmentAndMemberPayLoad> entity) {
                        if (entity.getStatus() != STATUS_SUCCESS) {
                            if (callback != null) {
                                callback.onLoadFailed(entity.getMsg());
                            }
                            return;
                        }
                        DepartmentAndMemberPayLoad payload = entity.getPayload();
                        // A null payload or null list becomes empty, so an empty first page still
                        // clears the stored members.
                        List<DeptSelfPojo> depts = payload == null || payload.getDepList() == null
                                ? new ArrayList<DeptSelfPojo>() : payload.getDepList();
                        List<UserInDeptPojo> members = payload == null || payload.getMemberList() == null
                                ? new ArrayList<UserInDeptPojo>() : payload.getMemberList();
                        // Sub-departments are stored even when showSubDept is false, because store
                        // does not check it.
                        store(deptId, depts, members, firstPage);
                        List<Object> data = new ArrayList<>();
                        // Rows are ordered sub-departments first, then members, the same order
                        // queryLocal uses.
                        if (showSubDept) {
                            data.addAll(depts);
                        }
                        data.addAll(members);
                        if (callback != null) {
                            callback.onLoadSuccess(data);
                        }
                    }

                    @Override
                    public void onFail() {
                        // Uses the same showSubDept as the request, so the fallback page matches
                        // what would have been shown.
                        List<Object> local = queryLocal(deptId, showSubDept);
                        if (callback == null) {
                            return;
                        }
                        if (local != null && !local.isEmpty()) {
                            callback.onLoadSuccess(local);
                        } else {
                            callback.onLoadFailed(VanishApplication.getAppContext().getString(R.string.network_failed));
                        }
                    }
                });
    }

    private static void store(String deptId, List<DeptSelfPojo> depts, List<UserInDeptPojo> members, boolean firstPage) {
        for (DeptSelfPojo dept : depts) {
            // toDepartment keeps the company id and name on each sub-department row.
            DatabaseManager.insertOrReplace(TeamListPresenter.toDepartment(dept));
        }
        // Memberships are cleared before the save, so members the server no longer lists disappear
        // from the stored page. Later pages only add rows.
        if (firstPage) {
            DatabaseManager.delete(UserDeptRelate.class, "dept_id = ?", new String[]{deptId == null ? "" : deptId});
        }
        UserInDeptDao dao = DatabaseManager.getDao(UserInDeptDao.class);
        for (UserInDeptPojo member : members) {
            // Members sent without a department get the requested one, so queryByDeptId finds them
            // on the next local read.
            if (member.getDeptId() == null) {
                member.setDeptId(deptId);
            }
            dao.save(member, true);
        }
    }

    /**
     * Returns sub-departments whose parent_id is this department, highest priority first, then the
     * department's stored members. A null id matches no sub-department.
     */
    private static List<Object> queryLocal(String deptId, boolean showSubDept) {
        List<Object> data = new ArrayList<>();
        if (showSubDept) {
            for (Department d : DatabaseManager.query(Department.class, "parent_id = ?",
                    new String[]{deptId == null ? "" : deptId}, "priority DESC", null)) {
                data.add(DatabaseManager.copyFields(d, new DeptSelfPojo()));
            }
        }
        data.addAll(DatabaseManager.getDao(UserInDeptDao.class).queryByDeptId(deptId));
        return data;
    }

    public void destroy() {
        callback = null;
    }

    public interface TeamMemberCallback {
        void onLoadStart();

        void onLoadSuccess(List<Object> data);

        void onLoadFailed(String msg);
    }
}
