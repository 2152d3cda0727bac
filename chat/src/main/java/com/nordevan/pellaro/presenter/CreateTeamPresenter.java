/*
 * Sends a request to create a team and handles the reply. On a successful reply with a payload,
 * saveTeam records the team and the session user's membership, then RefreshTeamListEvent is posted
 * and the team goes to the callback. saveTeam is static and package-visible, so other presenters
 * in this package can store a team they receive in the same way. A bad status, a null payload or a
 * failed call reports onCreateFailed with the server's message or an empty string. destroy() only
 * clears the callback, so storage and the event still run for replies that arrive later.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.UserInDeptDao;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.RefreshTeamListEvent;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

/**
 * Creates a team (a root department, api/dept/team/create); the creator is its owner. The new team is kept in
 * tb_department and the creator's relation in tb_user_dept_relate.
 */
public class CreateTeamPresenter {

    /**
     * Null after destroy(); every use checks it first.
     */
    private CreateTeamCallback callback;

    public CreateTeamPresenter(CreateTeamCallback callback) {
        this.callback = callback;
    }

    /**
     * @param avatarPath local image of the team logo, or null
     * @param openFlag   1 = the team gets a group chat of its members
     */
    public void createTeam(String avatarPath, String name, String description, int openFlag) {
        DeptApi.createTeam(avatarPath, name, description, openFlag,
                new ApiCallback<BaseEntity<DeptSelfPojo>>(VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<DeptSelfPojo> entity) {
                        // A null payload is treated like a bad status, because saveTeam needs the
                        // team's id, role and depth.
                        if (entity.getStatus() != STATUS_SUCCESS || entity.getPayload() == null) {
                            failed(entity.getMsg());
                            return;
                        }
                        DeptSelfPojo team = entity.getPayload();
                        // The team is stored before the event and the callback fire, so both come
                        // after the database rows exist.
                        saveTeam(team);
                        EventBus.getDefault().post(new RefreshTeamListEvent());
                        if (callback != null) {
                            callback.onCreateSuccess(team);
                        }
                    }

                    @Override
                    public void onFail() {
                        failed("");
                    }
                });
    }

    /**
     * Writes the department row first, then a relation row for the current user built from the
     * reply. The user is marked as in the department and available, at the team's depth.
     */
    static void saveTeam(DeptSelfPojo team) {
        DatabaseManager.insertOrReplace(TeamListPresenter.toDepartment(team));
        UserInDeptPojo self = new UserInDeptPojo();
        // The user code comes from the session config. The relation is therefore always for the
        // account now logged in, not for an id in the reply.
        self.setCode(UserConfig.getUserCode(VanishApplication.getAppContext()));
        self.setDeptId(team.getDeptId());
        // A role of 0 or less falls back to ROLE_OWNER. For example, 0 gives ROLE_OWNER, while a
        // positive role such as 2 is kept as 2.
        self.setRole(team.getRole() > 0 ? team.getRole() : UserDeptRelate.ROLE_OWNER);
        self.setIsInDept(1);
        self.setActivated(UserInDeptPojo.USER_IN_DEPT_STATUS_AVAILABLE);
        self.setDepth(team.getDepth());
        // An existing relation row for this user and team supplies the name and avatar, so the
        // rebuilt row carries them over instead of leaving them unset. With no stored row, they
        // stay unset.
        UserInDeptPojo stored = DatabaseManager.getDao(UserInDeptDao.class).query(team.getDeptId(), self.getCode());
        if (stored != null) {
            self.setUsername(stored.getUsername());
            self.setAvatar(stored.getAvatar());
        }
        DatabaseManager.getDao(UserInDeptDao.class).save(self, false);
    }

    private void failed(String msg) {
        if (callback != null) {
            callback.onCreateFailed(msg);
        }
    }

    /**
     * Drops the view's callback. A reply after this still stores the team and posts the event.
     */
    public void destroy() {
        callback = null;
    }

    public interface CreateTeamCallback {
        void onCreateSuccess(DeptSelfPojo pojo);

        void onCreateFailed(String err);
    }
}
