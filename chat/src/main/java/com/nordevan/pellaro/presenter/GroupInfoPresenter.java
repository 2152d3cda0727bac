/*
 * Supplies a GroupInfoView with a group's details and members, and tags each result SOURCE_LOCAL
 * or SOURCE_NETWORK so the view can tell stored data from fresh data. Group details are read from
 * GroupDao on a background executor; if no row is stored, they are fetched from the server, and
 * the avatar is cached and the group saved before the result is reported. Member loading is
 * delegated to two GroupMemberPresenter instances, one per source, each wrapped in a MemberView
 * that adds the tag. After release, every path drops its result.
 */
package com.nordevan.pellaro.presenter;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.impl.GroupDao;
import com.nordevan.pellaro.manager.AvatarCacheManager;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 群聊页面的群信息和群成员：先读本地数据库（来源1），再从服务器刷新（来源2）.
 */
public class GroupInfoPresenter {

    /**
     * 结果来源：本地数据库.
     */
    public static final int SOURCE_LOCAL = 1;
    /**
     * 结果来源：服务器.
     */
    public static final int SOURCE_NETWORK = 2;

    /**
     * May be null; release sets it to null, and every callback checks it.
     */
    private GroupInfoView view;
    /**
     * Two separate presenters let each MemberView carry a fixed source tag. Each is created on
     * first use and then reused.
     */
    private GroupMemberPresenter localMemberPresenter;
    private GroupMemberPresenter networkMemberPresenter;

    public interface GroupInfoView {
        /**
         * @param source SOURCE_LOCAL 或 SOURCE_NETWORK
         */
        void onGroupInfoSuccess(int source, Group group);

        void onGroupInfoError(String error);

        void onGroupMemberListSuccess(int source, List<GroupUserRelate> groupUserRelateList);

        void onGroupMemberListError(String error);
    }

    public GroupInfoPresenter(GroupInfoView view) {
        this.view = view;
    }

    /**
     * 读取本地保存的群信息.
     */
    public void requestGroupInfo(final String groupId) {
        // An empty id returns without any callback.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Task.call(new Callable<Group>() {
            @Override
            public Group call() {
                // Runs on the background executor; a database exception ends up as a faulted task,
                // not as a throw.
                return DatabaseManager.getDao(GroupDao.class).findByCode(groupId);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Group, Void>() {
            @Override
            public Void then(Task<Group> task) {
                // The view is checked on the UI thread when the load finishes, not when the
                // request starts.
                if (view == null) {
                    return null;
                }
                if (task.isFaulted()) {
                    // The error text is whatever String.valueOf makes of the exception.
                    view.onGroupInfoError(String.valueOf(task.getError()));
                } else if (task.getResult() != null) {
                    view.onGroupInfoSuccess(SOURCE_LOCAL, task.getResult());
                } else {
                    // Nothing stored yet: ask the server.
                    refreshGroupInfo(groupId);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 从服务器获取群信息并保存.
     */
    public void refreshGroupInfo(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // Built with a null context and both flags false.
        GroupApi.fetchGroup(groupId, new ApiCallback<BaseEntity<Group>>(null, false, false) {
            @Override
            public void onSuccess(BaseEntity<Group> response) {
                super.onSuccess(response);
                // A null response or a null payload is reported as an error, with the server
                // message or an empty string.
                final Group group = response == null ? null : response.getPayload();
                if (group == null) {
                    if (view != null) {
                        view.onGroupInfoError(response == null ? "" : response.getMsg());
                    }
                    return;
                }
                Task.call(new Callable<Void>() {
                    @Override
                    public Void call() {
                        // The avatar is cached and the row saved off the UI thread. The view then
                        // receives the payload object itself.
                        AvatarCacheManager.cacheAvatar(group.getGroupId(), group.getAvatar());
                        DatabaseManager.getDao(GroupDao.class).insertOrReplace(group);
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // The continuation does not check isFaulted, so the network result is
                        // reported whether or not the save succeeded.
                        if (view != null) {
                            view.onGroupInfoSuccess(SOURCE_NETWORK, group);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onFail() {
                super.onFail();
                if (view != null) {
                    // A request with no server answer is reported as the fixed text "network".
                    view.onGroupInfoError("network");
                }
            }
        });
    }

    /**
     * 群信息有变化后重新从服务器获取（结果来源2）.
     */
    public void loadGroupInfo(String groupCode) {
        // Both requests start independently, and their results arrive through separate callbacks
        // in no fixed order.
        refreshGroupInfo(groupCode);
        refreshGroupMembers(groupCode);
    }

    /**
     * 读取本地保存的群成员.
     */
    public void requestGroupMembers(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (localMemberPresenter == null) {
            localMemberPresenter = new GroupMemberPresenter(new MemberView(SOURCE_LOCAL));
        }
        // sync is false, so the stored members are read in the background and the view is answered
        // on the UI thread.
        localMemberPresenter.loadMembers(groupId, false);
    }

    /**
     * 从服务器获取群成员.
     */
    public void refreshGroupMembers(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (networkMemberPresenter == null) {
            networkMemberPresenter = new GroupMemberPresenter(new MemberView(SOURCE_NETWORK));
        }
        // The application context is passed and showToast is false.
        networkMemberPresenter.requestMembers(VanishApplication.getAppContext(), groupId, false);
    }

    /**
     * The member presenters keep running; their results pass through MemberView, which finds the
     * view null and drops them.
     */
    public void release() {
        view = null;
    }

    /**
     * A non-static inner class, so it reads the outer view at callback time, and release also
     * stops member results.
     */
    private class MemberView implements GroupMemberPresenter.GroupMemberView {
        private final int source;

        MemberView(int source) {
            this.source = source;
        }

        @Override
        public void onError(String errorMsg) {
            if (view != null) {
                view.onGroupMemberListError(errorMsg);
            }
        }

        @Override
        public void onMemberListLoaded(List<GroupUserRelate> groupUserRelateList) {
            if (view != null) {
                view.onGroupMemberListSuccess(source, groupUserRelateList);
            }
        }
    }
}
