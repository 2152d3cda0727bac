/*
 * loadTeamList reads root-depth departments on a worker thread, ordered by priority, and posts
 * them to the main thread, where each list hook receives them with their count. If none are stored
 * and the server has not yet been asked by this instance, requestTeamList runs instead. It stores
 * what the server returns and calls loadTeamList again, so the view always gets its list from the
 * database. serverAsked limits that hand-off to once, so a second empty load reports an empty list
 * and the create-organization prompt. loadDeptList, reloadLocalTeamList and requestTeams call the
 * two loaders, and detach, destroy and release all clear the callback.
 */
package com.nordevan.pellaro.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's teams (root departments) from the local database, for the contacts tab and the
 * pickers.
 */
public class DeptListPresenter {

    /** Results; override what is needed. */
    public abstract static class DeptListCallback {
        public void onLoading(boolean isLoading) {
        }

        public void onLoadingChanged(boolean loading) {
        }

        public void onLoadStateChanged(boolean pullLoad) {
        }

        public void onRefreshState(boolean refresh) {
        }

        public void onStateChanged(boolean enable) {
        }

        public void onDeptListLoaded(List<DeptSelfPojo> departmentList, int total) {
        }

        public void onShowTeamList(List<DeptSelfPojo> departmentList, int currentDeptType) {
        }

        public void onSuccess(List<DeptSelfPojo> deptList, int cnt) {
        }

        public void onTeamListLoaded(List<DeptSelfPojo> teams, int total) {
        }

        public void showTeamList(List<DeptSelfPojo> departmentList, int total) {
        }

        public void showCreateMyOrganization(boolean isShow) {
        }

        public void onSelfHidden(boolean isSelfHidden) {
        }

        public void onError(String message) {
        }

        public void onGetTeamListError(String error) {
        }

        public void onTeamListFailed(String msg) {
        }

        public void showGetTeamListError(String msg) {
        }
    }

    /**
     * Results are posted here so the hooks run on the main thread after the database read on the
     * worker.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Null after detach(), destroy() or release(). Posted results read it when they run.
     */
    private DeptListCallback callback;
    /**
     * Set before the request is sent and never reset, so an empty local load starts the server
     * request at most once per presenter.
     */
    private boolean serverAsked;

    public DeptListPresenter(DeptListCallback callback) {
        this.callback = callback;
    }

    /** Loads the root teams from the local database and reports them. */
    public void loadTeamList() {
        // The start hooks fire on the caller's thread, and the end hooks fire later on the main
        // thread.
        if (callback != null) {
            callback.onLoading(true);
            callback.onLoadingChanged(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DeptSelfPojo> teams = new ArrayList<>();
                // Only rows whose depth equals ROOT_DEPARTMENT_DEPTH count as teams, so
                // sub-departments are left out. The rows are ordered by the priority column.
                for (Department d : DatabaseManager.query(Department.class, "depth = ?",
                        new String[]{String.valueOf(Department.ROOT_DEPARTMENT_DEPTH)}, "priority", null)) {
                    teams.add(DatabaseManager.copyFields(d, new DeptSelfPojo()));
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read once, so if a hook calls destroy() the remaining hooks still reach
                        // this callback.
                        DeptListCallback cb = callback;
                        if (cb == null) {
                            return;
                        }
                        cb.onLoading(false);
                        cb.onLoadingChanged(false);
                        int n = teams.size();
                        // The loading hooks were just set to false, and requestTeamList sets them
                        // to true again. No list hook fires for this empty pass.
                        if (n == 0 && !serverAsked) {
                            // nothing stored yet: ask the server once
                            requestTeamList();
                            return;
                        }
                        cb.onDeptListLoaded(teams, n);
                        // 0 is passed as the current department type on every load.
                        cb.onShowTeamList(teams, 0);
                        cb.onSuccess(teams, n);
                        cb.onTeamListLoaded(teams, n);
                        cb.showTeamList(teams, n);
                        // The prompt shows only for an empty list. For example, 0 teams after the
                        // server was already asked gives true, and 3 teams gives false.
                        cb.showCreateMyOrganization(n == 0);
                    }
                });
            }
        }, "team-list").start();
    }

    public void loadDeptList() {
        loadTeamList();
    }

    public void reloadLocalTeamList() {
        loadTeamList();
    }

    /** Asks the server for the user's teams, stores them and reports them. */
    public void requestTeamList() {
        // Marked before the call, so the loadTeamList that follows any outcome, including failure,
        // cannot start another request by itself.
        serverAsked = true;
        if (callback != null) {
            callback.onLoading(true);
            callback.onLoadingChanged(true);
        }
        DeptApi.teamList(new ApiCallback<BaseEntity<List<DeptSelfPojo>>>(VanishApplication.getAppContext(), false, false) {
            @Override
            public void onSuccess(BaseEntity<List<DeptSelfPojo>> entity) {
                // A bad status or a null reply still reloads from the database, so the loading
                // hooks close and the view gets a result, which may be empty.
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                    loadTeamList();
                    return;
                }
                // A null payload is treated as an empty list: nothing is stored, and the reload
                // reports whatever is already stored.
                List<DeptSelfPojo> teams = entity.getPayload() == null ? new ArrayList<DeptSelfPojo>() : entity.getPayload();
                for (DeptSelfPojo team : teams) {
                    // Each team is stored through TeamListPresenter.toDepartment. Stored teams
                    // that are missing from the reply are not deleted.
                    DatabaseManager.insertOrReplace(TeamListPresenter.toDepartment(team));
                }
                loadTeamList();
            }

            @Override
            public void onFail() {
                // A failed call falls back to the stored teams. Because serverAsked is set, an
                // empty result now goes to the list hooks instead of another request.
                loadTeamList();
            }
        });
    }

    public void requestTeams() {
        requestTeamList();
    }

    /**
     * All three clear the callback. A load already running still reads the database but reports to
     * no one.
     */
    public void detach() {
        callback = null;
    }

    public void destroy() {
        callback = null;
    }

    public void release() {
        callback = null;
    }
}
