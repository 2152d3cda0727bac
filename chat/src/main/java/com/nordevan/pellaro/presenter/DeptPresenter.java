/*
 * Moves a list of members between departments on the server and, once the server accepts, repeats
 * the move in the local member table. moveMembers checks the list and joins the codes into one
 * comma-separated string for DeptApi. On a successful status it runs moveLocal, posts refresh
 * events for both departments and a finished event, then tells the view. An empty list and each
 * failed reply reach the view through onMoveFailed, and destroy clears the view so late replies
 * reach nothing.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.UserInDeptDao;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.event.EBMoveTeamMemberFinished;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * Moves members from one department to another of the same team (api/dept/member/move; admins only). Their stored
 * relations move along.
 */
public class DeptPresenter {

    /**
     * Cleared by destroy; each callback checks it before use, because the network reply can arrive
     * after the page has gone.
     */
    private DeptView view;

    public DeptPresenter(DeptView view) {
        this.view = view;
    }

    /**
     * A null or empty list fails at once without sending a request. For example, the codes
     * ["a","b"] are sent as "a,b". The app context is used when context is null.
     */
    public void moveMembers(Context context, final List<String> userCodes, final String toDeptId, final String fromDeptId) {
        if (userCodes == null || userCodes.isEmpty()) {
            if (view != null) {
                view.onMoveFailed(fromDeptId);
            }
            return;
        }
        DeptApi.moveMembers(TextUtils.join(",", userCodes), fromDeptId, toDeptId,
                new ApiCallback<BaseEntity<Object>>(context != null ? context : VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (entity.getStatus() != STATUS_SUCCESS) {
                            if (view != null) {
                                view.onMoveFailed(entity.getMsg());
                            }
                            return;
                        }
                        // The local copy changes only after the server reports success, so the
                        // database never shows a move the server rejected.
                        moveLocal(userCodes, fromDeptId, toDeptId);
                        // Both lists refresh, because the source department lost members and the
                        // target gained them.
                        EventBus.getDefault().post(new EBRefreshDepartList(fromDeptId, true, true));
                        EventBus.getDefault().post(new EBRefreshDepartList(toDeptId, true, true));
                        EventBus.getDefault().post(new EBMoveTeamMemberFinished());
                        if (view != null) {
                            view.onMoveSuccess(fromDeptId, toDeptId);
                        }
                    }

                    @Override
                    public void onFail() {
                        if (view != null) {
                            view.onMoveFailed(fromDeptId);
                        }
                    }
                });
    }

    /**
     * For each code, the row is read from the source department, deleted, and saved again under
     * the target id. It takes the target's depth when the target department is stored locally.
     * Codes with no row in the source are skipped. The delete comes before the save because rows
     * are looked up by department and code together.
     */
    private static void moveLocal(List<String> userCodes, String fromDeptId, String toDeptId) {
        UserInDeptDao dao = DatabaseManager.getDao(UserInDeptDao.class);
        Department to = DatabaseManager.queryById(Department.class, toDeptId);
        for (String code : userCodes) {
            UserInDeptPojo member = dao.query(fromDeptId, code);
            if (member == null) {
                continue;
            }
            dao.delete(fromDeptId, code);
            member.setDeptId(toDeptId);
            if (to != null) {
                member.setDepth(to.getDepth());
            }
            dao.save(member, false);
        }
    }

    public void destroy() {
        view = null;
    }

    public interface DeptView {
        void onMoveSuccess(String fromDeptId, String toDeptId);

        void onMoveFailed(String msg);
    }
}
