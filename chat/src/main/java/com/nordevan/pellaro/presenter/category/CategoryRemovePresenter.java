/*
 * Sends a removal of groups from a category to the server and reports the outcome through
 * RemoveCallback. On success, clears GroupCategoryPresenter's cache before notifying. release
 * drops the callback, so answers that arrive afterwards are ignored.
 */
package com.nordevan.pellaro.presenter.category;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.presenter.GroupCategoryPresenter;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 把群移入 / 移出某个分类（经服务器）.
 */
public class CategoryRemovePresenter {

    private RemoveCallback callback;

    public interface RemoveCallback {
        void onAddGroupFail();

        /**
         * @param record  分类 id
         * @param groupId 移入的群
         */
        void onAddGroupSuccess(String record, List<String> groupId);

        /**
         * @param noCancelIdList 没有移出的群（这里总是空的：服务器全部移出或全部失败）
         */
        void onRemoveGroupSuccess(List<String> noCancelIdList);

        void onRemoveGroupFail();
    }

    public CategoryRemovePresenter(RemoveCallback callback) {
        this.callback = callback;
    }

    /**
     * 把群（逗号分隔的多个 id）从分类 cateId 移出.
     */
    public void removeGroup(String groupIds, String cateId) {
        // An empty id string fails at once, without a request.
        if (TextUtils.isEmpty(groupIds)) {
            if (callback != null) {
                callback.onRemoveGroupFail();
            }
            return;
        }
        final List<String> ids = new ArrayList<>(Arrays.asList(groupIds.split(",")));
        // The comma-separated string is sent as given, so all ids go to the server in one request.
        GroupApi.removeGroupsFromCategory(cateId, groupIds,
                new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        super.onSuccess(entity);
                        // Only a status of success counts. Any other status, or a null entity,
                        // reports failure.
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            GroupCategoryPresenter.clearCache();
                            if (callback != null) {
                                // Always an empty list, since a success means every group was
                                // removed.
                                callback.onRemoveGroupSuccess(new ArrayList<String>());
                            }
                        } else if (callback != null) {
                            callback.onRemoveGroupFail();
                        }
                    }

                    @Override
                    public void onFail() {
                        // The base class handles the failure first, then the callback, if still
                        // set, is told.
                        super.onFail();
                        if (callback != null) {
                            callback.onRemoveGroupFail();
                        }
                    }
                });
    }

    /**
     * Further answers still arrive but reach no callback.
     */
    public void release() {
        callback = null;
    }
}
