/*
 * Grants or removes a member's admin right in a department through the server, then writes the new
 * role into the local user-department row and tells the page. setAdmin sends flag 1; removeAdmin
 * and cancelAdmin both send 0 by the same path. Results go to an AdminPresenterCallback whose
 * methods all do nothing by default, so a page overrides only those it uses.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.UserInDeptDao;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * Makes a member an admin of a department or takes it back (api/dept/admin/set; only admins may, the server refuses
 * others). The member's stored role in tb_user_dept_relate follows.
 */
public class AdminPresenter {

    private AdminPresenterCallback callback;

    public AdminPresenter(AdminPresenterCallback callback) {
        this.callback = callback;
    }

    public void setAdmin(Context context, String deptId, String userCode) {
        send(context, deptId, userCode, true);
    }

    public void removeAdmin(Context context, String deptId, String userCode) {
        send(context, deptId, userCode, false);
    }

    public void cancelAdmin(Context context, String deptId, String userCode) {
        send(context, deptId, userCode, false);
    }

    private void send(Context context, final String deptId, final String userCode, final boolean admin) {
        // The given context is used for the request callback when present, else the application
        // context.
        DeptApi.setDeptAdmin(deptId, userCode, admin ? 1 : 0,
                new ApiCallback<BaseEntity<Object>>(context != null ? context : VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (entity.getStatus() != STATUS_SUCCESS) {
                            failed(admin, entity.getMsg());
                            return;
                        }
                        // The local role is written only after the server reports success, so a
                        // refused change leaves the stored data as it was.
                        storeRole(deptId, userCode, admin ? UserDeptRelate.ROLE_ADMIN : UserDeptRelate.ROLE_NORMAL);
                        if (callback == null) {
                            return;
                        }
                        // Each outcome fires two callback methods with the same meaning, so a page
                        // overriding either name receives it.
                        if (admin) {
                            callback.onSetAdminSuccess(userCode);
                            callback.onSetAdminSucc(userCode);
                        } else {
                            callback.onRemoveAdminSuccess(userCode);
                            callback.onCancelAdminSucc(userCode);
                        }
                    }

                    @Override
                    public void onFail() {
                        // A network failure goes through the same failure methods, with the user
                        // code in the message argument.
                        failed(admin, userCode);
                    }
                });
    }

    /**
     * Updates only an existing row; if the member has no stored row for the department, nothing is
     * created. Static, so it needs no presenter instance.
     */
    static void storeRole(String deptId, String userCode, int role) {
        UserInDeptDao dao = DatabaseManager.getDao(UserInDeptDao.class);
        UserInDeptPojo member = dao.query(deptId, userCode);
        if (member != null) {
            member.setRole(role);
            dao.save(member, false);
        }
    }

    private void failed(boolean admin, String msg) {
        if (callback == null) {
            return;
        }
        if (admin) {
            callback.onSetAdminFailed(msg);
        } else {
            callback.onRemoveAdminFailed(msg);
            callback.onCancelAdminFailed(msg);
        }
    }

    /**
     * After this, late responses still update the stored role but no longer reach a page.
     */
    public void destroy() {
        callback = null;
    }

    /** Results; each page overrides what it shows. */
    public abstract static class AdminPresenterCallback {
        public void onSetAdminSuccess(String userCode) {
        }

        public void onSetAdminSucc(String userCode) {
        }

        public void onSetAdminFailed(String msg) {
        }

        public void onRemoveAdminSuccess(String userCode) {
        }

        public void onCancelAdminSucc(String userCode) {
        }

        public void onRemoveAdminFailed(String msg) {
        }

        public void onCancelAdminFailed(String msg) {
        }
    }
}
