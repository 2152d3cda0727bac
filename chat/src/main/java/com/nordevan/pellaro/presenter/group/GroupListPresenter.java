/*
 * Searches public groups by keyword and looks up the popular-group app, passing results to one
 * callback that release() clears. Each result goes out under two callback names (onSuccess with
 * onGroupsLoaded, onPopularGroupAppLoaded with onResult), so a screen overrides only the one it
 * uses. A successful search never delivers null: a missing payload becomes an empty list, and each
 * search ends with onFinish whether it succeeded or failed.
 */
package com.nordevan.pellaro.presenter.group;

import android.content.Context;

import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.App;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开群：按关键字搜索公开群，以及群列表空页面上的"热门群"应用入口.
 */
public class GroupListPresenter {

    /**
     * Set to null by release(); both request handlers check it, so late replies are dropped.
     */
    private GroupListCallback callback;

    /**
     * 各界面只实现自己用到的回调.
     */
    public interface GroupListCallback {
        default void onGroupsLoaded(List<Group> data) {
        }

        default void onSuccess(List<Group> groups) {
        }

        default void onLoadGroupsFailed() {
        }

        /** 请求结束（成功或失败）. */
        default void onFinish() {
        }

        /**
         * @param hasSelected 服务器配置了热门群应用
         * @param app         该应用，没有时为 null
         */
        default void onPopularGroupAppLoaded(boolean hasSelected, App app) {
        }

        default void onResult(boolean result, App app) {
        }
    }

    public GroupListPresenter(GroupListCallback callback) {
        this.callback = callback;
    }

    /**
     * 搜索公开群（名称包含关键字）.
     */
    public void searchGroups(Context context, String keyword) {
        // A null keyword is sent as an empty string; no filtering happens on this side.
        GroupApi.searchPublicGroups(keyword == null ? "" : keyword,
                new ApiCallback<BaseEntity<List<Group>>>(context, true, false) {
                    @Override
                    public void onSuccess(BaseEntity<List<Group>> entity) {
                        super.onSuccess(entity);
                        if (callback == null) {
                            return;
                        }
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            // The same list instance goes to both callbacks, so a change made by
                            // one is seen by the other.
                            List<Group> groups = entity.getPayload() != null ? entity.getPayload() : new ArrayList<Group>();
                            callback.onSuccess(groups);
                            callback.onGroupsLoaded(groups);
                        } else {
                            // Covers both a null entity and a status other than STATUS_SUCCESS; no
                            // server message is passed on.
                            callback.onLoadGroupsFailed();
                        }
                        callback.onFinish();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (callback != null) {
                            callback.onLoadGroupsFailed();
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * 热门群应用：有则群列表为空时显示"查看热门群"的链接.
     */
    public void loadPopularGroupApp(Context context) {
        GroupApi.getPopularGroupApp(new ApiCallback<BaseEntity<App>>(context, false, true) {
            @Override
            public void onSuccess(BaseEntity<App> entity) {
                super.onSuccess(entity);
                // hasSelected is true exactly when a success reply carries an App; a refused
                // reply, a null payload and a transport failure all deliver false with null.
                App app = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS ? entity.getPayload() : null;
                deliverApp(app != null, app);
            }

            @Override
            public void onFail() {
                super.onFail();
                deliverApp(false, null);
            }
        });
    }

    public void release() {
        callback = null;
    }

    /**
     * Single exit for every outcome, so both callback names always receive the same pair of
     * values.
     */
    private void deliverApp(boolean hasSelected, App app) {
        if (callback != null) {
            callback.onPopularGroupAppLoaded(hasSelected, app);
            callback.onResult(hasSelected, app);
        }
    }
}
