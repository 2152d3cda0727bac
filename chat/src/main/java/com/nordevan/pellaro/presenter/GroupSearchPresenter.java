/*
 * Loads the user's groups for a search screen and filters them by name. queryAllGroups asks the
 * server first; a non-success reply or a failed request falls through to queryLocal, which reads
 * the groups table on a background thread. Both paths end in deliverAll, which replaces the
 * allGroups cache and reports a copy of it. filterGroups works only against that cache, so it
 * finds nothing until a load has finished. release drops the callback, so answers that arrive
 * later are discarded.
 */
package com.nordevan.pellaro.presenter;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupBiz;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.GroupList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 我的群的搜索：取得全部群（服务器，失败时读本地），再按名称过滤.
 */
public class GroupSearchPresenter {

    /**
     * Cleared by release, and every delivery checks it for null first.
     */
    private GroupSearchCallback callback;
    /**
     * Snapshot of the last completed load. deliverAll replaces its contents as a whole and
     * filterGroups reads it; the list instance itself never changes.
     */
    private final List<GroupCategoryCommonPojo> allGroups = new ArrayList<>();

    public interface GroupSearchCallback {
        void onQueryFailed();

        void onQuerySuccess(List<GroupCategoryCommonPojo> groupCategoryCommonPOJOS);

        void onFilterResult(List<GroupCategoryCommonPojo> groupCategoryCommonPOJOS);
    }

    public GroupSearchPresenter(GroupSearchCallback callback) {
        this.callback = callback;
    }

    /**
     * @param cateId "-1" 表示全部群
     */
    public void queryAllGroups(final String cateId) {
        GroupApi.fetchGroupList(new ApiCallback<BaseEntity<GroupList>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<GroupList> entity) {
                super.onSuccess(entity);
                // A null entity, a non-success status or a missing payload is handled like a
                // network failure: it falls back to the stored groups instead of reporting an
                // error.
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
                    queryLocal();
                    return;
                }
                List<GroupCategoryCommonPojo> list = new ArrayList<>();
                List<RecentMsg> groups = entity.getPayload().getGroupList();
                // A successful reply with a null group list yields an empty list, which still
                // replaces the cache.
                if (groups != null) {
                    for (RecentMsg msg : groups) {
                        GroupCategoryCommonPojo pojo = new GroupCategoryCommonPojo();
                        pojo.setIsGroup(true);
                        pojo.setId(msg.getRemoteId());
                        pojo.setName(msg.getGroupName());
                        pojo.setHeadurl(msg.getAvatar());
                        pojo.setConference(msg.getConference());
                        // The server sends the group type as a string, and anything that does not
                        // parse becomes 1. For example "3" gives 3, while "" or null gives 1.
                        pojo.setGroupType(parseInt(msg.getGroupType(), 1));
                        // Only server rows get the category id passed in, and only local rows get
                        // a member count, so the two sources fill different fields.
                        pojo.setParentId(cateId);
                        pojo.setCanSendMsg(true);
                        list.add(pojo);
                    }
                }
                deliverAll(list);
            }

            @Override
            public void onFail() {
                super.onFail();
                // A server that cannot be reached gets the same local fallback as a bad reply.
                queryLocal();
            }
        });
    }

    /**
     * 按名称（不区分大小写）过滤已取得的群；空串返回全部.
     */
    public void filterGroups(String filter) {
        List<GroupCategoryCommonPojo> result = new ArrayList<>();
        // The filter is trimmed and lower-cased with the default locale, and names are lower-cased
        // the same way. So "  Team " matches a group named "My TEAM".
        String key = filter == null ? "" : filter.trim().toLowerCase(Locale.getDefault());
        for (GroupCategoryCommonPojo pojo : allGroups) {
            String name = pojo.getName() == null ? "" : pojo.getName().toLowerCase(Locale.getDefault());
            // An empty key passes every group. That covers a null filter, an empty filter and one
            // made only of whitespace.
            if (TextUtils.isEmpty(key) || name.contains(key)) {
                result.add(pojo);
            }
        }
        if (callback != null) {
            callback.onFilterResult(result);
        }
    }

    public void release() {
        callback = null;
    }

    /**
     * The database read runs on the Bolts background executor, and its result or fault is handled
     * on the UI thread.
     */
    private void queryLocal() {
        Task.call(new Callable<List<GroupCategoryCommonPojo>>() {
            @Override
            public List<GroupCategoryCommonPojo> call() {
                List<GroupCategoryCommonPojo> list = new ArrayList<>();
                List<Group> groups = DatabaseManager.getBiz(GroupBiz.class).getAll();
                if (groups != null) {
                    for (Group group : groups) {
                        GroupCategoryCommonPojo pojo = new GroupCategoryCommonPojo();
                        pojo.setIsGroup(true);
                        pojo.setId(group.getGroupId());
                        pojo.setName(group.getGroupName());
                        pojo.setHeadurl(group.getAvatar());
                        pojo.setConference(group.getConference());
                        pojo.setGroupType(group.getGroupType());
                        pojo.setMemberCount(group.getMemberCount());
                        pojo.setCanSendMsg(true);
                        list.add(pojo);
                    }
                }
                return list;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<GroupCategoryCommonPojo>, Void>() {
            @Override
            public Void then(Task<List<GroupCategoryCommonPojo>> task) {
                // A database error that is thrown is the only path that reaches onQueryFailed.
                // Server failures always fall back here first.
                if (task.isFaulted()) {
                    if (callback != null) {
                        callback.onQueryFailed();
                    }
                } else {
                    deliverAll(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The cache is cleared first, so a null list leaves it empty. The callback receives a new
     * list, so later changes to the cache do not alter what it was given.
     */
    private void deliverAll(List<GroupCategoryCommonPojo> list) {
        allGroups.clear();
        if (list != null) {
            allGroups.addAll(list);
        }
        if (callback != null) {
            callback.onQuerySuccess(new ArrayList<>(allGroups));
        }
    }

    /**
     * Any exception falls back to def, which covers null input and non-numeric text.
     */
    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }
}
