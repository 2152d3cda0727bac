/*
 * Shows the signed-in home page: a grouped conference list with pull-to-refresh, an empty view,
 * and buttons to join or create a meeting. onViewReady registers for EventBus, builds the views,
 * binds the buttons, then asks the ConferencePresenter to load. The presenter answers through its
 * PresenterCallback. Most callbacks end any running refresh and pass the group map to
 * updateVisibility, which switches between list and empty view and rebinds the adapter. EventBus
 * events for state changes, inserted conferences and refreshes are forwarded to the same
 * presenter, which reports back through those callbacks.
 */
package com.weldefen.vp.home.logged;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.calendargroup.GroupRecyclerView;
import com.weldefen.event.HomeRefreshEvent;
import com.weldefen.event.ConfStateChangedEvent;
import com.weldefen.event.InsertConferenceEvent;
import com.weldefen.data.database.biz.pojo.ConferenceGroup;
import com.weldefen.data.database.biz.pojo.ConferencePojo;
import com.weldefen.vp.home.BaseHomeFragment;
import com.weldefen.vp.meeting.detail.ConferenceDetailActivity;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 登录后首页
 */
public class LoggedHomeFragment extends BaseHomeFragment {

    private LinearLayout layoutJoinConf;// 按钮:加入会议
    private LinearLayout layoutCreateConf;// 按钮:立即开会
    private LinearLayout layoutEmptyView;

    private GroupRecyclerView recyclerView;
    private PtrClassicFrameLayout ptrFrame;

    private ConferenceGroupAdapter adapter;

    /**
     * Cleared only inside the delayed runnable, so a second notification that arrives within that
     * first second is also delayed rather than applied at once.
     */
    private boolean isFirstNotify = true;

    /**
     * 更新会议分组可见状态
     *
     * @param conferences 会议列表
     * @return true:至少有一组 false:没有数据
     */
    private boolean updateVisibility(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> conferences) {
        // When the map is empty the list is hidden, but bindConferences is skipped, so the adapter
        // keeps its previous data and may still be null if no data has ever arrived.
        boolean isHasData = ListUtils.isNotEmpty(conferences);
        if (isHasData) {
            recyclerView.setVisibility(View.VISIBLE);
            layoutEmptyView.setVisibility(View.GONE);

            bindConferences(conferences);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            layoutEmptyView.setVisibility(View.VISIBLE);
        }
        // Callers use this result to decide whether to scroll after pull-down or insert.
        return isHasData;
    }

    // 初始化界面
    private void initViews() {
        setLeftImage(R.drawable.ic_weldefen_setting);

        addContentView(R.layout.page_logged_home);

        layoutJoinConf = findView(R.id.layout_join_conf);
        layoutCreateConf = findView(R.id.layout_create_conf);
        layoutEmptyView = findView(R.id.layout_empty_view);

        initRecyclerView();

        initPtrFrame();
    }

    // 绑定自定义适配器
    private void bindConferences(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> conferences) {
        // The adapter and its listener are created on the first non-empty result only; later calls
        // reuse them and just replace the data.
        if (adapter == null) {
            adapter = new ConferenceGroupAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new ConferenceGroupAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ConferencePojo conferencePojo) {
                    LogUtils.log(tag, "ConferenceListGroupAdapter onItemClick");
                    ConferenceDetailActivity.start(getActivity(), conferencePojo);
                }

                @Override
                public void onClickJoinConferenceButton(ConferencePojo conferencePojo) {
                    LogUtils.log(tag, "ConferenceListGroupAdapter onClickJoinConferenceButton");
                    if (conferencePojo == null) {
                        LogUtils.error(tag, "ConferenceListGroupAdapter conferencePojo is null>error!");
                        return;
                    }
                    // The join goes through the conference presenter using the invite id, not
                    // through the home presenter used by the join button.
                    getConferencePresenter().joinConference(getActivity(), conferencePojo.getConfInviteId());
                }
            });
        }

        adapter.setData(conferences);// 绑定数据
        // Runs after setData so the group headers are rebuilt from the new map.
        recyclerView.refreshGroups();// 刷新列表分组
    }

    // 初始化列表
    private void initRecyclerView() {
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));// 线性布局
        // 分组头装饰
        recyclerView.addItemDecoration(new GroupItemDecoration());
    }

    // 初始化下拉刷新和上拉加载
    private void initPtrFrame() {
        ptrFrame = findView(R.id.ptr_frame);
        // Ties the pull header's last-update time to this fragment.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {// 下拉刷新
                LogUtils.log(tag, "onLoadMoreBegin");
                getConferencePresenter().pullDown(getActivity());// 刷新列表数据
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View subView) {// 是否可以下拉刷新
                // Tests recyclerView itself instead of the frame's content view, so a pull starts
                // only when the list is at its top.
                return checkContentCanBePulledDown(frame, recyclerView, subView);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {// 上拉加载
                LogUtils.log(tag, "onLoadMoreBegin");
                getConferencePresenter().pullUp(getActivity());// 加载更多列表数据
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View view, View subView) {// 是否可以上拉加载
                // Returning false keeps the pull-up gesture from starting, so pullUp is not
                // reached from this frame; the pull-up callbacks below still update the list if
                // the presenter calls them.
                return false;// 不允许上拉加载
            }
        });
    }

    // 绑定界面上所有View的点击事件
    private void bindClickListeners() {
        // 加入会议
        layoutJoinConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().joinMeeting(getActivity());
            }
        });

        // 立即开会
        layoutCreateConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().createMeeting(getActivity());
            }
        });
    }

    // 通过presenter获取数据
    private void loadConferences() {
        // Nothing is returned here; the data arrives later through the PresenterCallback built in
        // getConferencePresenter.
        getConferencePresenter().load(getActivity());
    }

    /**
     * Stays null until the first call to getConferencePresenter, whether that comes from
     * onViewReady or from an EventBus handler.
     */
    private ConferencePresenter conferencePresenter;

    // 获取会议主页Presenter,不为空
    private ConferencePresenter getConferencePresenter() {
        // The presenter is created lazily, so every caller that goes through getConferencePresenter shares
        // one instance.
        if (conferencePresenter == null) {
            conferencePresenter = new ConferencePresenter(new ConferencePresenter.PresenterCallback() {

                @Override
                public void onNotifyConfState(final LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups) {
                    LogUtils.log(tag, "notifyConfState");

                    // 第一次进入,延迟一秒执行更新状态
                    if (isFirstNotify) {
                        // On first entry the update runs after 1000 ms on the main thread.
                        // Example: notifications at 0 ms and 300 ms both post a runnable, and both
                        // run, at 1000 ms and 1300 ms.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateVisibility(groups);
                                isFirstNotify = false;
                            }
                        }, 1000);
                    }
                    else {
                        updateVisibility(groups);
                    }
                }

                @Override
                public void onPullUpSuccess(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups) {
                    LogUtils.log(tag, "pullUpSuccess");
                    // ptrFrame is null until initPtrFrame runs, so this check lets a callback
                    // fired before then update the list without ending a refresh.
                    if (ptrFrame != null) {
                        ptrFrame.refreshComplete();
                    }
                    updateVisibility(groups);
                }

                @Override
                public void onCanNotPullDown(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups) {
                    LogUtils.log(tag, "canNotPullDown");
                    if (ptrFrame != null) {
                        ptrFrame.refreshComplete();
                    }
                    updateVisibility(groups);
                }

                @Override
                public void onPullDownFailed(String errorMsg, LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups) {
                    LogUtils.log(tag, "pullDownFailed errorMsg=" + errorMsg);
                    if (ptrFrame != null) {
                        ptrFrame.refreshComplete();
                    }
                    updateVisibility(groups);
                }

                @Override
                public void onPullDownSuccess(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups,
                                              final boolean isInsertPosition0) {
                    LogUtils.log(tag, "pullDownSuccess");
                    if (ptrFrame != null) {
                        ptrFrame.refreshComplete();
                    }

                    // The result says whether the map had groups, and so whether there is anything
                    // to scroll to.
                    boolean hasData = updateVisibility(groups);// 是否有数据

                    // Scrolls to the top only when the presenter reports new items at position 0
                    // and the list is now showing data.
                    if (isInsertPosition0 && hasData && adapter != null) {// 需要置顶
                        adapter.animateToTop(recyclerView);
                    }
                }

                @Override
                public void onCanNotPullUp(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups) {
                    LogUtils.log(tag, "canNotPullUp");
                    if (ptrFrame != null) {
                        ptrFrame.refreshComplete();
                    }
                    updateVisibility(groups);
                }

                @Override
                public void onPullUpFailed(String errorMsg, LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups) {
                    LogUtils.log(tag, "pullUpFailed errorMsg=" + errorMsg);
                    if (ptrFrame != null) {
                        ptrFrame.refreshComplete();
                    }
                    updateVisibility(groups);
                }

                @Override
                public void onInsertSuccess(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups,
                                            int insertPosition) {
                    LogUtils.log(tag, "insertConferenceSuccess");

                    boolean hasData = updateVisibility(groups);// 是否有数据

                    // A negative position skips the scroll. For example, insertPosition 3 with
                    // data scrolls the list to item 3.
                    if (insertPosition > -1 && hasData && adapter != null) {
                        adapter.animateToPosition(recyclerView, insertPosition);
                    }
                }

                @Override
                public void onInsertFailed(String errorMsg) {
                    // A failed insert is only logged, and the list and its visibility stay as they
                    // were.
                    LogUtils.log(tag, "insertConferenceFailed errorMsg=" + errorMsg);
                }

                @Override
                public void onItemChanged(int position) {
                    LogUtils.log(tag, "notifyItemChanged position=" + position);
                    if (adapter != null) {
                        // A non-null payload makes RecyclerView use the payload overload of
                        // onBindViewHolder for a partial rebind, instead of treating the item as
                        // fully changed.
                        adapter.notifyItemChanged(position, new Object());
                    }
                }

            });
        }

        return conferencePresenter;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first. Registration happens before the views exist, which is why every handler goes
        // through getConferencePresenter rather than using view fields directly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onViewReady(view, savedInstanceState);

        initViews();

        bindClickListeners();

        // Loading comes last, so the callbacks find recyclerView, the empty view and ptrFrame
        // already set.
        loadConferences();
    }

    @Override
    protected void onLeftClick() {
        getPresenter().openSettings(getActivity());// 打开设置页面
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onViewReady; the check skips unregistering a fragment
        // that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //-------------------------EventBus------------------------------------------------------------------------------

    /**
     * 会议状态变化
     */
    public void onEventMainThread(ConfStateChangedEvent stateChangedEvent) {
        LogUtils.log(tag, "onEventMainThread EBConfStateChanged");
        // Only the id and new state are passed on; the presenter decides which callback redraws
        // the list.
        getConferencePresenter().updateConfState(stateChangedEvent.getConfId(), stateChangedEvent.getState());
    }

    /**
     * 插入新的会议到首页列表
     */
    public void onEventMainThread(InsertConferenceEvent addConferenceEvent) {
        LogUtils.log(tag, "onEventMainThread EBInsertConference");
        // The presenter reports the outcome through onInsertSuccess or onInsertFailed, which
        // scroll to the new row or only log the failure.
        getConferencePresenter().insertConference(addConferenceEvent.getConferencePojo());
    }


    /**
     * 刷新会议状态
     */
    public void onEventMainThread(HomeRefreshEvent confRefreshEvent) {
        LogUtils.log(tag, "onEventMainThread EBRefreshConfState");
        // Unlike loadConferences, this asks the presenter to refresh conference states.
        getConferencePresenter().refreshConfState(getActivity());
    }
}
