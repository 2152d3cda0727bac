/*
 * Loads a group's members either from the local GroupUserRelateDao or from the server. Server
 * results are saved with saveRelates and then read back, so the caller receives the stored form.
 * Both paths end in deliver, which calls setEnsureMemoName on each member before the view sees the
 * list; errors go through deliverError. The view may be null, and release clears it.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.impl.GroupUserRelateDao;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 群成员：从本地数据库读取（loadMembers），或从服务器获取并保存到本地（requestMembers）.
 */
public class GroupMemberPresenter {

    private GroupMemberView view;

    public interface GroupMemberView {
        default void onError(String errorMsg) {
        }

        default void onMemberListLoaded(List<GroupUserRelate> groupUserRelateList) {
        }
    }

    public GroupMemberPresenter(GroupMemberView view) {
        this.view = view;
    }

    /**
     * 读取本地保存的群成员.
     *
     * @param sync true: 在调用线程读取并回调；false: 在后台读取，在主线程回调
     */
    public void loadMembers(final String groupId, boolean sync) {
        // An empty id is reported through onError rather than ignored.
        if (TextUtils.isEmpty(groupId)) {
            deliverError("group id is empty");
            return;
        }
        // With sync true, the read runs on the calling thread, and a database exception propagates
        // to the caller.
        if (sync) {
            deliver(queryLocal(groupId));
            return;
        }
        Task.call(new Callable<List<GroupUserRelate>>() {
            @Override
            public List<GroupUserRelate> call() {
                return queryLocal(groupId);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<GroupUserRelate>, Void>() {
            @Override
            public Void then(Task<List<GroupUserRelate>> task) {
                // A failed background read is reported through onError with the exception's text.
                if (task.isFaulted()) {
                    deliverError(String.valueOf(task.getError()));
                } else {
                    deliver(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The context is not used; this overload exists for callers that pass one.
     */
    public void loadMembers(Context context, String groupId, boolean sync) {
        loadMembers(groupId, sync);
    }

    /**
     * 从服务器获取群成员，保存到本地后回调.
     */
    public void requestMembers(Context context, final String groupId, boolean showToast) {
        if (TextUtils.isEmpty(groupId)) {
            deliverError("group id is empty");
            return;
        }
        // The context and showToast are passed on to ApiCallback.
        GroupApi.fetchGroupMembers(groupId, new ApiCallback<BaseEntity<List<GroupUserRelate>>>(context, showToast, false) {
            @Override
            public void onSuccess(BaseEntity<List<GroupUserRelate>> entity) {
                super.onSuccess(entity);
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                    deliverError(entity == null ? "" : entity.getMsg());
                    return;
                }
                // A null payload becomes an empty list, and that list is still passed to
                // saveRelates.
                final List<GroupUserRelate> members = entity.getPayload() != null
                        ? entity.getPayload() : new ArrayList<GroupUserRelate>();
                Task.call(new Callable<List<GroupUserRelate>>() {
                    @Override
                    public List<GroupUserRelate> call() {
                        GroupUserRelateDao dao = DatabaseManager.getDao(GroupUserRelateDao.class);
                        dao.saveRelates(groupId, members);
                        return dao.queryByRemoteCode(groupId);
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<GroupUserRelate>, Void>() {
                    @Override
                    public Void then(Task<List<GroupUserRelate>> task) {
                        // If the save or the read-back fails, or returns null, the server list is
                        // delivered instead, so the view still gets members.
                        deliver(task.isFaulted() || task.getResult() == null ? members : task.getResult());
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onFail() {
                super.onFail();
                deliverError("network");
            }
        });
    }

    public void release() {
        view = null;
    }

    private List<GroupUserRelate> queryLocal(String groupId) {
        List<GroupUserRelate> list = DatabaseManager.getDao(GroupUserRelateDao.class).queryByRemoteCode(groupId);
        // A null result becomes an empty list, so deliver can always iterate.
        return list != null ? list : new ArrayList<GroupUserRelate>();
    }

    private void deliver(List<GroupUserRelate> list) {
        // Each member is changed even if the view is null; the list must be non-null, and every
        // caller in this class passes a non-null list.
        for (GroupUserRelate member : list) {
            member.setEnsureMemoName();
        }
        if (view != null) {
            view.onMemberListLoaded(list);
        }
    }

    private void deliverError(String msg) {
        if (view != null) {
            view.onError(msg);
        }
    }
}
