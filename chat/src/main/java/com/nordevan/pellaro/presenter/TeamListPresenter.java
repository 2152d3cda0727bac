/*
 * Keeps the user's root-level teams on the device and shows them. loadTeamList first reports the
 * stored teams, if any, and then always asks the server. The server's answer replaces the stored
 * set: every team in it is inserted or replaced, and stored root departments missing from it are
 * deleted. Every list is reported with TEAM_TYPE_MINE. toDepartment is also used by
 * TeamMemberListPresenter, so both store departments with their company.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The session user's teams for the team list page: from tb_department (root departments), and from the server
 * (api/dept/list), which replaces the stored teams.
 */
public class TeamListPresenter {

    /** The list holds the user's own teams. */
    public static final int TEAM_TYPE_MINE = 0;

    /**
     * Nullable; destroy clears it so late answers are dropped.
     */
    private TeamListCallback callback;

    public TeamListPresenter(TeamListCallback callback) {
        this.callback = callback;
    }

    /** The stored teams first, then the server's. */
    public void loadTeamList() {
        // An empty store reports nothing here; the page waits for the server's answer.
        List<DeptSelfPojo> local = queryLocal();
        if (local != null && !local.isEmpty() && callback != null) {
            callback.onSuccess(local, TEAM_TYPE_MINE);
        }
        // Runs even when stored teams were shown, so the page gets a second onSuccess with the
        // server's list.
        requestTeamList();
    }

    /**
     * Reports the stored teams, even an empty list, without contacting the server.
     */
    public void loadLocalTeamList() {
        List<DeptSelfPojo> local = queryLocal();
        if (callback == null) {
            return;
        }
        if (local == null) {
            callback.onFailure(VanishApplication.getAppContext().getString(R.string.network_failed));
        } else {
            callback.onSuccess(local, TEAM_TYPE_MINE);
        }
    }

    public void requestTeamList() {
        DeptApi.teamList(new ApiCallback<BaseEntity<List<DeptSelfPojo>>>(VanishApplication.getAppContext(), false, false) {
            @Override
            public void onSuccess(BaseEntity<List<DeptSelfPojo>> entity) {
                if (entity.getStatus() != STATUS_SUCCESS) {
                    failed(entity.getMsg());
                    return;
                }
                // A null payload counts as an empty list, so storeTeams then deletes every stored
                // root department.
                List<DeptSelfPojo> teams = entity.getPayload() == null ? new ArrayList<DeptSelfPojo>() : entity.getPayload();
                // The teams are stored before the page is told, so a later queryLocal matches what
                // was shown.
                storeTeams(teams);
                if (callback != null) {
                    callback.onSuccess(teams, TEAM_TYPE_MINE);
                }
            }

            @Override
            public void onFail() {
                failed(VanishApplication.getAppContext().getString(R.string.network_failed));
            }
        });
    }

    /**
     * Returns the rows at root depth, highest priority first, each copied into a DeptSelfPojo.
     */
    private static List<DeptSelfPojo> queryLocal() {
        List<DeptSelfPojo> teams = new ArrayList<>();
        for (Department d : DatabaseManager.query(Department.class, "depth = ?",
                new String[]{String.valueOf(Department.ROOT_DEPARTMENT_DEPTH)}, "priority DESC", null)) {
            teams.add(DatabaseManager.copyFields(d, new DeptSelfPojo()));
        }
        return teams;
    }

    /**
     * Upserts first and collects the ids, then deletes root-depth rows whose id the server did not
     * send. For example, stored A and B and a server answer of A and C leave A (replaced) and C
     * (inserted), and B is deleted. Deeper departments are never deleted here.
     */
    private static void storeTeams(List<DeptSelfPojo> teams) {
        Set<String> ids = new HashSet<>();
        for (DeptSelfPojo team : teams) {
            ids.add(team.getDeptId());
            DatabaseManager.insertOrReplace(toDepartment(team));
        }
        for (Department d : DatabaseManager.query(Department.class, "depth = ?",
                new String[]{String.valueOf(Department.ROOT_DEPARTMENT_DEPTH)}, null, null)) {
            if (!ids.contains(d.getDeptId())) {
                DatabaseManager.deleteById(Department.class, d.getDeptId());
            }
        }
    }

    /** The stored form of a department, with its company (which the Department(DeptSelfPojo) constructor leaves out). */
    static Department toDepartment(DeptSelfPojo pojo) {
        // The Department(DeptSelfPojo) constructor does not set the company fields, so they are
        // copied here.
        Department dept = new Department(pojo);
        dept.setCompany_id(pojo.getCompanyid());
        dept.setCompany_name(pojo.getCompanyname());
        return dept;
    }

    private void failed(String msg) {
        if (callback != null) {
            callback.onFailure(msg);
        }
    }

    public void destroy() {
        callback = null;
    }

    public interface TeamListCallback {
        void onSuccess(List<DeptSelfPojo> teamList, int teamType);

        void onFailure(String requestFailedHint);
    }
}
