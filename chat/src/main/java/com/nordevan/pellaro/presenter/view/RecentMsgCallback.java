package com.nordevan.pellaro.presenter.view;

import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;

import java.util.List;

/**
 * What a recent-conversations screen is told by the RecentMsgPresenter.
 */
public interface RecentMsgCallback {

    /** The recent conversations, newest first (pinned first when asked). */
    void showRecentMsg(List<RecentMsgPojo> recentMsgList);

    default void showConfig(int configType, String imgUrl) {
    }

    default void showAppItem(int position, String appCode) {
    }

    default void onRefreshStart() {
    }

    default void onRefreshComplete(boolean refreshComplete) {
    }
}
