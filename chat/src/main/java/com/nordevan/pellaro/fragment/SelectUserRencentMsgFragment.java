/*
 * Shows recent conversations as a selectable list. onViewReady registers with EventBus, marks this
 * fragment's events with index 4, then builds the presenter, the views and the load, in that
 * order. The load result is copied into recentMsgList, and refreshList applies selection state
 * from GroupSelectState before it builds or notifies the adapter. Row taps post a
 * ContactClickEvent, and selection changes from other fragments arrive as EBRefreshSelectList
 * events matched by chatroom id.
 */
package com.nordevan.pellaro.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.event.AdapterRefreshEvent;
import com.nordevan.pellaro.event.CommitFinishedEvent;
import com.nordevan.pellaro.event.ContactClickEvent;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.fragment.adapter.SelectRecentMsgAdapter;
import com.nordevan.pellaro.presenter.RecentMsgPresenter;
import com.nordevan.pellaro.presenter.view.RecentMsgCallback;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近消息列表
 */

public class SelectUserRencentMsgFragment extends BaseFragment {

    private ListView recentListView;

    /**
     * Created in initData and refilled in place by the load callback. It is never reassigned after
     * that, and it is the list handed to the adapter.
     */
    private List<RecentMsgPojo> recentMsgList;
    private RecentMsgPresenter recentMsgPresenter;

    //最近消息列表适配器
    private SelectRecentMsgAdapter recentAdapter;

    /**
     * This must run before initData, which loads through the presenter.
     */
    private void createPresenter() {
        // Only showRecentMsg acts. The config, app item and refresh callbacks are left empty.
        recentMsgPresenter = new RecentMsgPresenter(new RecentMsgCallback() {
            @Override
            public void showRecentMsg(List<RecentMsgPojo> recentMsgList) {
                LogUtils.info(tag, "showRecentMsg!");
                // The dialog is dismissed before the null check, so a null result also clears it.
                dismissProgressDialog();
                // A null result leaves the current list and adapter untouched.
                if (null == recentMsgList) {
                    return;
                }
                // The outer field is named in full because the parameter has the same name.
                SelectUserRencentMsgFragment.this.recentMsgList.clear();
                SelectUserRencentMsgFragment.this.recentMsgList.addAll(recentMsgList);
                refreshList();

            }

            @Override
            public void showConfig(int configType, String imgUrl) {

            }

            @Override
            public void showAppItem(int position, String appCode) {

            }

            @Override
            public void onRefreshStart() {

            }

            @Override
            public void onRefreshComplete(boolean refreshComplete) {

            }

        });
    }

    private void initViews() {
        addContentView(R.layout.fragment_select_user_rencent_msg);
        setTitleWithRegisterBarVisibility(View.GONE);
        recentListView = findView(R.id.lv_select_user_recent_msg_list);
    }

    private void initData() {
        // The list must exist before loading starts, since the callback writes into it.
        recentMsgList = new ArrayList<>();
        // The rows arrive later through showRecentMsg, which fills recentMsgList and calls
        // refreshList.
        recentMsgPresenter.loadRecentMsg(false, false, true, false);
    }

    private void refreshList() {
        // Selection flags are written onto the rows before any redraw, so the first drawing
        // already shows the current state.
        checkSelectState();
        // The adapter is created once, on the first result, over recentMsgList.
        if (recentAdapter == null) {
            recentAdapter = new SelectRecentMsgAdapter(getActivity(), recentMsgList);
            bindAdapterListener();
            recentListView.setAdapter(recentAdapter);
        }
        recentAdapter.notifyDataSetChanged();
    }


    private void bindAdapterListener() {
        if (null != recentAdapter) {
            recentAdapter.setRecentMsgItemListener(new SelectRecentMsgAdapter.RecentMsgItemListener() {
                @Override
                public void onItemClick(int i, RecentMsgPojo data, String realName, String urlImage) {
                    // The event carries no row data, and the tapped row's isSelect is not changed
                    // here.
                    EventBus.getDefault().post(new ContactClickEvent());
                }
            });
        }
    }

    /**
     * Same rule as the contact list, keyed by chatroom id: preselected, otherwise unselected only
     * if deselected.
     */
    public void checkSelectState() {
        if (recentMsgList == null) {
            LogUtils.info(tag, "chectSelect:mLocalContactList is null>error!");
            return;
        }
        int size = recentMsgList.size();
        // For example, a chatroom id in both the preselected and deselected sets ends up selected,
        // one in neither set is also selected, and one only in the deselected set ends up
        // unselected.
        for (int i = 0; i < size; i++) {
            String selectKey = recentMsgList.get(i).getChatroomId();
            if (GroupSelectState.isPreselected(selectKey)) {
                recentMsgList.get(i).isSelect = true;
            } else {
                if (GroupSelectState.isDeselected(selectKey)) {
                    recentMsgList.get(i).isSelect = false;
                } else {
                    recentMsgList.get(i).isSelect = true;
                }
            }
        }
    }

    @Override
    public void onViewReady(View contentView, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 4 marks events raised by this fragment; those do not change rows here.
        baseIndex = 4;
        createPresenter();
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //-----------------------------------EventBus---------------------------------//
    public void onEventMainThread(EBRefreshSelectList event) {
        // While refresh is blocked, incoming selection changes are dropped and no row changes.
        if (GroupSelectState.isSelectRefreshBlocked()) {
            return;
        }
        // Only the first row with a matching chatroom id is updated. Chatroom ids must not be
        // null.
        if (event.index != baseIndex) {
            //其他子Fragment刷新事件通知
            for (RecentMsgPojo recentMsgPojo : recentMsgList) {
                if (recentMsgPojo.getChatroomId().equals(event.code)) {
                    recentMsgPojo.isSelect = event.selected;
                    break;
                }
            }
            if (recentAdapter != null) {
                recentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Whatever progress dialog is showing is dismissed when a commit ends.
     */
    public void onEventMainThread(CommitFinishedEvent event) {
        dismissProgressDialog();
    }

    /**
     * This reapplies selection from GroupSelectState to every row. If the first result has not
     * arrived yet, it also builds the adapter.
     */
    public void onEventMainThread(AdapterRefreshEvent event) {
        refreshList();
    }
}
