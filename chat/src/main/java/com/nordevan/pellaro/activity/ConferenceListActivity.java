/*
 * Lists active conferences loaded through a ConferencePresenter, which reports back through
 * showConferences and the ConCall info callbacks. The activity also listens to the adapter for
 * item clicks and leave clicks. onCreate creates the backing list and the presenter, shows a
 * loading page and requests the list; three event-bus handlers later trigger the same reload. The
 * adapter is built on the first result and after that is refreshed in place over the shared
 * conferences list. onResume and onPause tell ConferenceManager whether the list is on screen.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.conference.ConferenceAdapter;
import com.nordevan.pellaro.database.biz.pojo.ConferencePojo;
import com.nordevan.pellaro.event.GroupChangeEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.event.RefreshConCallEvent;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.nordevan.pellaro.presenter.conference.ConferencePresenter;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 活跃的Conference列表页面
 */
public class ConferenceListActivity extends BaseActivity implements
        ConferenceAdapter.ConferenceAdapterListener,
        ConferencePresenter.ConferencePresenterListener,
        XListView.XListViewListener {

    private XListView conferenceList;
    /**
     * The same list object is handed to the adapter, and showConferences only mutates it in place,
     * so the adapter sees new data without being rebuilt. Don't reassign it after onCreate.
     */
    private List<ConferencePojo> conferences;
    private ConferenceAdapter conferenceAdapter;
    private ConferencePresenter presenter;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ConferenceListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the returned intent be started from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void initViews() {
        setContentView(R.layout.activity_conference_list);
        setMidText(R.string.active_conference);
        conferenceList = (XListView) findViewById(R.id.xlv_conference_list);
        conferenceList.setFooterDividersEnabled(false);
        // Both gestures are disabled, so the onRefresh and onLoadMore callbacks below are left
        // empty.
        conferenceList.setPullRefreshEnable(false); // 下拉刷新
        conferenceList.setPullLoadEnable(false); // 上拉加载
        conferenceList.setXListViewListener(this);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Do Nothing
    }

    /**
     * 点击退出按钮
     *
     * @param position       点击索引位置
     * @param conferencePojo 数据源
     */
    @Override
    public void onLeaveClick(int position, ConferencePojo conferencePojo) {
        // A null item is logged and ignored rather than being passed to the presenter.
        if (conferencePojo == null) {
            LogUtils.log(TAG, "OnClickLeaveBtn conferencePojo->error");
            return;
        }
        if (presenter != null) {
            presenter.leaveConference(this, conferencePojo.getChatroomId());
        }
    }

    /**
     * 获取ConCall信息成功回调
     *
     * @param concallPojo Concall数据实体对象
     */
    @Override
    public void onConCallInfoSuccess(ConferencePojo concallPojo) {
        if (concallPojo == null) {
            LogUtils.log(TAG, "getConCallInfoSuccess concallPojo->error");
            return;
        }
        // Before the first showConferences the adapter is still null, so an info result arriving
        // that early is dropped.
        if (conferenceAdapter != null) {
            conferenceAdapter.updateConference(concallPojo);
        }
    }

    /**
     * 获取ConCall信息失败回调
     *
     * @param errorMessage 错误提示
     */
    @Override
    public void onConCallInfoError(String errorMessage) {
        LogUtils.log(TAG, "getConCallInfoError");
    }

    /**
     * 显示ConCall列表
     *
     * @param pojoList ConCall数据集合
     */
    @Override
    public void showConferences(List<ConferencePojo> pojoList) {
        // The dialog is dismissed before the null check, so it still closes when the method
        // returns early.
        dismissProgressDialog();
        if (pojoList == null) {
            LogUtils.log(TAG, "showConCallList pojoList->error");
            return;
        }
        // Clearing and then refilling keeps the list object the adapter holds. An empty result
        // leaves the list empty, and a null result leaves the previous contents untouched.
        conferences.clear();
        conferences.addAll(pojoList);

        // The first result creates the adapter, attaches it and registers this activity as its
        // listener; later results only call notifyDataSetChanged.
        if (conferenceAdapter == null) {
            conferenceAdapter = new ConferenceAdapter(this, conferenceList, conferences);
            conferenceList.setAdapter(conferenceAdapter);
            conferenceAdapter.setListener(this);
        } else {
            conferenceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Do Nothing
    }

    /**
     * 点击事件
     *
     * @param conferencePojo Conference数据实体对象
     */
    @Override
    public void onItemClick(ConferencePojo conferencePojo) {
        if (conferencePojo == null) {
            LogUtils.log(TAG, "OnItemClick conferencePojo->error");
            return;
        }
        ConferenceManager.getInstance().joinConference(this, conferencePojo.getChatroomId(), conferencePojo.getChatroomName(),
                conferencePojo.getConference(), false);
        // After the join is started this activity finishes, so this instance is no longer on the
        // back stack.
        finish();
    }

    @Override
    protected void clickBack() {
        // When no MainActivity is on the ActivityStack, back starts MainActivity on tab 0 and
        // closes this page, so back lands on the main screen. Otherwise the base back handling
        // runs.
        if (!ActivityStack.getInstance().isActivityExist(MainActivity.class)) {
            MainActivity.startMainTabDefault(this, 0);
            finish();
        } else {
            super.clickBack();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // The list must exist before loadConferences is called, because showConferences clears it.
        // initViews must already have run, because showConferences uses conferenceList.
        conferences = new ArrayList<>();
        presenter = new ConferencePresenter(this);
        showLoadingPager(getResources().getString(R.string.loading));
        presenter.loadConferences(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Event总线 消息卡片刷新的事件
     *
     * @param messageEvent MessageEvent
     */
    public void onEventMainThread(RefreshChatEvent messageEvent) {
        LogUtils.log(TAG, "onEventMainThread-->EBRefreshChatFragment deal message");
        // The event payload is not read; any chat refresh reloads the whole conference list.
        if (presenter != null) {
            presenter.loadConferences(false);
        }
    }

    /**
     * 刷新ConCall总线回调
     *
     * @param messageEvent consall event
     */
    public void onEventMainThread(RefreshConCallEvent messageEvent) {
        LogUtils.log(TAG, "onEventMainThread-->EBRefreshConCallListActivity ");
        if (presenter != null) {
            presenter.loadConferences(false);
        }
    }

    /**
     * 刷新群组成员
     *
     * @param groupChangeEvent 群组信息改变
     */
    public void onEventMainThread(GroupChangeEvent groupChangeEvent) {
        LogUtils.log(TAG, "EBRefreshGroupMember ");
        String groupId = groupChangeEvent.groupId;
        // StringUtils.isEmpty covers both null and "", so such events are ignored. Any non-empty
        // group id reloads every conference, not just that group.
        if (StringUtils.isEmpty(groupId)) {
            LogUtils.log(TAG, "EBRefreshGroupMember mGroupId->error");
            return;
        }
        if (presenter != null) {
            presenter.loadConferences(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared on pause and set on resume, so ConferenceManager sees the list as
        // showing only between onResume and onPause.
        ConferenceManager.getInstance().setConferenceListShowing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConferenceManager.getInstance().setConferenceListShowing(true);
    }
}
