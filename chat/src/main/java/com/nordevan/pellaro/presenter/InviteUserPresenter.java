/*
 * Sends a department invitation for one person. When the server returns the created user, it
 * stores that user locally as an inactive normal member, posts a department-list refresh and
 * notifies the callback. A non-success status, an empty payload and a failed request all end in
 * onInviteFailed; a failed request passes an empty message. destroy clears only the callback, so
 * storing the member and posting the event still happen for replies that arrive later.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.UserInDeptDao;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

/**
 * Invites a person by name / e-mail / phone into a department (api/dept/invite_user): the server makes the user a
 * not yet active member and sends the invitation; the member row is kept in tb_user_dept_relate.
 */
public class InviteUserPresenter {

    private InviteUserCallback callback;

    public InviteUserPresenter(InviteUserCallback callback) {
        this.callback = callback;
    }

    /**
     * @param parentId the department page the invitation started from (its list is refreshed)
     */
    public void inviteUser(final String deptId, String userName, String email, String phone, final String parentId) {
        DeptApi.inviteUser(deptId, userName, email, phone, new ApiCallback<BaseEntity<User>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<User> entity) {
                // A success status without a user is treated as a failure, because the member row
                // is built from the returned user.
                if (entity.getStatus() != STATUS_SUCCESS || entity.getPayload() == null) {
                    failed(entity.getMsg());
                    return;
                }
                User user = entity.getPayload();
                // The local row takes its code, name, e-mail and phone from the reply. It is
                // stored under the department that was invited into, never under parentId.
                UserInDeptPojo member = new UserInDeptPojo();
                member.setCode(user.getCode());
                member.setUsername(user.getUsername());
                member.setEmail(user.getEmail());
                member.setTelephone(user.getTelephone());
                member.setDeptId(deptId);
                member.setRole(UserDeptRelate.ROLE_NORMAL);
                member.setIsInDept(1);
                member.setActivated(UserInDeptPojo.USER_IN_DEPT_STATUS_NOT_ACTIVE);
                DatabaseManager.getDao(UserInDeptDao.class).save(member, true);
                // The refresh targets parentId when one is given, otherwise the invited
                // department. Inviting into "d2" from page "d1" refreshes "d1"; with a null
                // parentId it refreshes "d2". The row is saved first, so the refreshed list can
                // include it.
                EventBus.getDefault().post(new EBRefreshDepartList(parentId != null ? parentId : deptId, true));
                if (callback != null) {
                    // Both success methods are called with the same user, in this order. A
                    // subclass that overrides both is notified twice.
                    callback.onInviteSuccess(user);
                    callback.onInviteSucc(user);
                }
            }

            @Override
            public void onFail() {
                failed("");
            }
        });
    }

    private void failed(String msg) {
        if (callback != null) {
            callback.onInviteFailed(msg);
        }
    }

    public void destroy() {
        callback = null;
    }

    /** Results; each page overrides what it shows. */
    public abstract static class InviteUserCallback {
        public void onInviteSuccess(User user) {
        }

        public void onInviteSucc(User user) {
        }

        public void onInviteFailed(String msg) {
        }
    }
}
