/*
 * Offers the two group categories (0 private, 1 public) as a fixed list and changes a group's
 * category on the server, then copies the change into the local Group row. The local write runs on
 * a background Bolts task, and onUpdateSuccess is called as soon as that task is scheduled,
 * without waiting for it to finish. Replies are dropped once release() clears the callback.
 */
package com.nordevan.pellaro.presenter.groupcate;

import android.content.Context;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupBiz;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.model.GroupCate;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 群类别（0 私有群：入群需审核，1 公开群）的修改.
 */
public class GroupCatePresenter {

    private Callback callback;

    public interface Callback {
        void onUpdateSuccess();

        void onUpdateFailed(String errorMsg);

        void onGetListSuccess(List<GroupCate> groupCates);
    }

    public GroupCatePresenter(Callback callback) {
        this.callback = callback;
    }

    /**
     * 可选的群类别：私有群、公开群.
     */
    public void loadGroupCates() {
        // Built and delivered at once on the calling thread, with no request; the codes 0 and 1
        // are the values updateGroupCate sends.
        List<GroupCate> list = new ArrayList<>();
        list.add(new GroupCate(0, R.string.group_cate_private));
        list.add(new GroupCate(1, R.string.group_cate_public));
        if (callback != null) {
            callback.onGetListSuccess(list);
        }
    }

    /**
     * groupCate is sent as given; nothing here limits it to 0 or 1.
     */
    public void updateGroupCate(Context context, final String groupId, final int groupCate) {
        GroupApi.setGroupCate(groupId, groupCate, new ApiCallback<BaseEntity<Object>>(context, true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    // The task's result and any exception it throws are not observed here.
                    Task.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            GroupBiz biz = DatabaseManager.getBiz(GroupBiz.class);
                            Group group = biz.getGroupById(groupId);
                            // If the group is not in the local database nothing is written, yet
                            // success is still reported from the server's answer.
                            if (group != null) {
                                group.setGroupCate(groupCate);
                                biz.update(group);
                            }
                            return null;
                        }
                    }, Task.BACKGROUND_EXECUTOR);
                    if (callback != null) {
                        callback.onUpdateSuccess();
                    }
                } else if (callback != null) {
                    // Passes the server's message, or an empty string when the entity is null.
                    callback.onUpdateFailed(entity == null ? "" : entity.getMsg());
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onUpdateFailed("");
                }
            }
        });
    }

    public void release() {
        callback = null;
    }
}
