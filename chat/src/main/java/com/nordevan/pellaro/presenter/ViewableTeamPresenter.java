/*
 * Loads the departments a member may see, lets the page check or uncheck them, and sends the
 * checked set back to the server. The loaded list goes to the callback. The check methods and the
 * submit read the list held in TeamCache, which this class never fills, so the page must put the
 * list there first. dealFullChecked and dealNoneChecked spread a value to all descendants by
 * parent id, while the extra variants change only entries with the same id. After each load and
 * each change, a TeamCheckEvent reports whether nothing is checked.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.cache.TeamCache;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.event.TeamCheckEvent;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Which departments of a company a member may see (api/dept/viewable/list and /set; only admins may change it, the
 * server refuses others). The departments are held in {@link TeamCache} while the viewer page is open; a department's
 * "viewable" 1 is its check.
 */
public class ViewableTeamPresenter {

    /**
     * Null after destroy. Every use is guarded, so network answers that arrive later are dropped.
     */
    private ViewableTeamPresenterCallback callback;

    public ViewableTeamPresenter(ViewableTeamPresenterCallback callback) {
        this.callback = callback;
    }

    /**
     * Calls onLoadStart first. When the status is success and the payload is not null, an empty
     * list gives onEmpty; otherwise leaves are marked, a root is picked, and onListLoaded then
     * onSucceeded fire. A failed status, a null payload or a network failure gives onFailed.
     */
    public void loadViewableTeams(String companyId, String userCode) {
        if (callback != null) {
            callback.onLoadStart();
        }
        DeptApi.getViewableTeams(companyId, userCode,
                new ApiCallback<BaseEntity<List<DeptSelfPojo>>>(VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<List<DeptSelfPojo>> entity) {
                        if (callback == null) {
                            return;
                        }
                        List<DeptSelfPojo> list = entity.getPayload();
                        if (entity.getStatus() != STATUS_SUCCESS || list == null) {
                            callback.onFailed();
                            return;
                        }
                        if (list.isEmpty()) {
                            callback.onEmpty();
                            return;
                        }
                        // Leaf flags are set on the entries themselves before the list is handed
                        // to the page.
                        markLeaves(list);
                        // Falls back to the first entry when no entry is at the root depth or has
                        // a root parent id. Otherwise the first match in list order wins.
                        DeptSelfPojo root = list.get(0);
                        for (DeptSelfPojo d : list) {
                            if (d.getDepth() == Department.ROOT_DEPARTMENT_DEPTH || Department.isRootDept(d.getParentId())) {
                                root = d;
                                break;
                            }
                        }
                        callback.onListLoaded(list);
                        callback.onSucceeded(root, list);
                        // Reports the state as it came from the server: true only when no entry
                        // arrived with viewable equal to DEPARTMENT_VISIABLE.
                        EventBus.getDefault().post(new TeamCheckEvent(isNoneChecked(list)));
                    }

                    @Override
                    public void onFail() {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                });
    }

    /** Sends the checked departments of the cached list. */
    public void submitViewableTeams(Context context, String companyId, String userCode) {
        // Joins the checked ids with commas, so checked "a" and "c" become "a,c". With no cached
        // list or nothing checked, an empty string is sent.
        List<String> ids = new ArrayList<>();
        List<DeptSelfPojo> list = TeamCache.getInstance().getTeamList();
        if (list != null) {
            for (DeptSelfPojo d : list) {
                if (d != null && d.getViewable() == Department.DEPARTMENT_VISIABLE) {
                    ids.add(d.getDeptId());
                }
            }
        }
        DeptApi.setViewableTeams(companyId, userCode, TextUtils.join(",", ids),
                new ApiCallback<BaseEntity<Object>>(context != null ? context : VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (callback != null) {
                            // Receives true only for a success status; a network failure passes
                            // false.
                            callback.onViewableListResult(entity.getStatus() == STATUS_SUCCESS);
                        }
                    }

                    @Override
                    public void onFail() {
                        if (callback != null) {
                            callback.onViewableListResult(false);
                        }
                    }
                });
    }

    /** The direct children of a department in the given list. */
    public void getChildViewTeamList(String parentId, List<DeptSelfPojo> list) {
        // A null list reports failure and skips onFinish. An empty list still succeeds with no
        // children and calls onFinish(true).
        if (list == null) {
            if (callback != null) {
                callback.onGetChildViewTeamListFailed();
            }
            return;
        }
        List<DeptSelfPojo> children = new ArrayList<>();
        for (DeptSelfPojo d : list) {
            // Only direct children match. A null parentId matches nothing, so the result is empty
            // but still reported as a success.
            if (d != null && parentId != null && parentId.equals(d.getParentId())) {
                children.add(d);
            }
        }
        if (callback != null) {
            callback.onGetChildViewTeamListSucc(children);
            callback.onFinish(true);
        }
    }

    /** Checks a department and every department under it. */
    public void dealFullChecked(DeptSelfPojo data) {
        // The callbacks fire in a fixed order: the specific success, then onFullChecked, then
        // onCheckChanged. postCheckState runs even after destroy, so the event is still posted.
        setTree(data, Department.DEPARTMENT_VISIABLE);
        if (callback != null) {
            callback.onDealFullCheckedSucc();
            callback.onFullChecked();
            callback.onCheckChanged();
        }
        postCheckState();
    }

    /** Unchecks a department and every department under it. */
    public void dealNoneChecked(DeptSelfPojo data) {
        setTree(data, Department.DEPARTMENT_INVISIABLE);
        if (callback != null) {
            callback.onDealNoneCheckedSucc();
            callback.onNoneChecked();
            callback.onCheckChanged();
        }
        postCheckState();
    }

    /** Checks an extra team (a single entry outside the tree). */
    public void dealExtraFullChecked(DeptSelfPojo data) {
        // Unlike dealFullChecked, descendants keep their own state.
        setOne(data, Department.DEPARTMENT_VISIABLE);
        if (callback != null) {
            callback.onDealExtraFullCheckedSucc();
            callback.onCheckChanged();
        }
        postCheckState();
    }

    /** Unchecks an extra team. */
    public void dealExtraNoneChecked(DeptSelfPojo data) {
        setOne(data, Department.DEPARTMENT_INVISIABLE);
        if (callback != null) {
            callback.onDealExtraNoneCheckedSucc();
            callback.onCheckChanged();
        }
        postCheckState();
    }

    /**
     * Sets the given entry and every other cached entry with the same dept id, so repeated ids
     * stay in step. data may be an object outside the cache, but it must not be null.
     */
    private static void setOne(DeptSelfPojo data, int viewable) {
        data.setViewable(viewable);
        List<DeptSelfPojo> list = TeamCache.getInstance().getTeamList();
        if (list == null) {
            return;
        }
        for (DeptSelfPojo d : list) {
            if (d != null && d != data && d.getDeptId() != null && d.getDeptId().equals(data.getDeptId())) {
                d.setViewable(viewable);
            }
        }
    }

    /**
     * Breadth-first walk over parent ids. ids grows while it is scanned, so each child found is
     * searched in a later round. For A with child B and B with child C: ids [A] marks B and adds
     * it, round B marks C and adds it, round C finds nothing, and the loop ends. The contains
     * check keeps an id from being queued twice, which also ends the walk when parent ids form a
     * cycle.
     */
    private static void setTree(DeptSelfPojo data, int viewable) {
        setOne(data, viewable);
        List<DeptSelfPojo> list = TeamCache.getInstance().getTeamList();
        if (list == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(data.getDeptId());
        for (int i = 0; i < ids.size(); i++) {
            for (DeptSelfPojo d : list) {
                if (d != null && ids.get(i) != null && ids.get(i).equals(d.getParentId())) {
                    d.setViewable(viewable);
                    if (!ids.contains(d.getDeptId())) {
                        ids.add(d.getDeptId());
                    }
                }
            }
        }
    }

    /**
     * An entry is a leaf when no entry names it as parent. Every pair is compared, and an entry
     * with a null id always counts as a leaf.
     */
    private static void markLeaves(List<DeptSelfPojo> list) {
        for (DeptSelfPojo d : list) {
            boolean leaf = true;
            for (DeptSelfPojo other : list) {
                if (d.getDeptId() != null && d.getDeptId().equals(other.getParentId())) {
                    leaf = false;
                    break;
                }
            }
            d.setLeafNote(leaf);
        }
    }

    /**
     * True for a null or empty list, and when no entry has viewable equal to DEPARTMENT_VISIABLE.
     */
    private static boolean isNoneChecked(List<DeptSelfPojo> list) {
        if (list != null) {
            for (DeptSelfPojo d : list) {
                if (d != null && d.getViewable() == Department.DEPARTMENT_VISIABLE) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * onClearChecked fires only when no check is left, but the event is posted after every change
     * with the current state.
     */
    private void postCheckState() {
        boolean none = isNoneChecked(TeamCache.getInstance().getTeamList());
        if (none && callback != null) {
            callback.onClearChecked();
        }
        EventBus.getDefault().post(new TeamCheckEvent(none));
    }

    /**
     * Requests in flight are not cancelled; their answers see the null callback and stop.
     */
    public void destroy() {
        callback = null;
    }

    /** Results; each page overrides what it shows. */
    public abstract static class ViewableTeamPresenterCallback {
        public void onLoadStart() {
        }

        public void onFailed() {
        }

        public void onEmpty() {
        }

        public void onListLoaded(List<DeptSelfPojo> result) {
        }

        public void onSucceeded(DeptSelfPojo current, List<DeptSelfPojo> result) {
        }

        /**
         * submitViewableTeams passes its success flag here.
         */
        public void onViewableListResult(boolean isAll) {
        }

        public void onGetChildViewTeamListSucc(List<DeptSelfPojo> deptSelfPojoList) {
        }

        public void onGetChildViewTeamListFailed() {
        }

        public void onGetDeptMemberListSucc(DeptSelfPojo data, List<DeptSelfPojo> deptMemberList) {
        }

        public void onDealFullCheckedSucc() {
        }

        public void onDealNoneCheckedSucc() {
        }

        public void onDealExtraFullCheckedSucc() {
        }

        public void onDealExtraNoneCheckedSucc() {
        }

        public void onFullChecked() {
        }

        public void onNoneChecked() {
        }

        public void onCheckChanged() {
        }

        public void onClearChecked() {
        }

        /**
         * getChildViewTeamList passes true.
         */
        public void onFinish(boolean isOnlyFinish) {
        }
    }
}
