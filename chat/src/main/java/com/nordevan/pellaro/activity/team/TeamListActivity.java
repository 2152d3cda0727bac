/*
 * Shows the signed-in user's teams in a pull-to-refresh list, a hint for pending team invitations,
 * and a create-team entry gated by an authorization check. onCreate builds the views, binds
 * clicks, creates three presenters, then starts loading; presenters must exist before loadData or
 * the later event handlers use them. Each presenter reports back through an anonymous callback
 * that updates the list, the invite hint or navigation. Team-list and invite callbacks call
 * finishLoading to stop the pull spinner and show the stored refresh time. onEventMainThread
 * handlers reload invitations or the team list when other screens post changes.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ApplyFriendActi;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.adapter.TeamListAdapter;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.event.ApplyFriendRefreshEvent;
import com.nordevan.pellaro.event.LocalTeamListRefreshEvent;
import com.nordevan.pellaro.event.RefreshTeamListEvent;
import com.nordevan.pellaro.event.ChangeTeamOwnerEvent;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.presenter.InviteListPresenter;
import com.nordevan.pellaro.presenter.TeamCreateAuthPresenter;
import com.nordevan.pellaro.presenter.TeamListPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取团队列表页
 */

public class TeamListActivity extends KeyBoardControlActi implements XListView.XListViewListener {
    /**
     * team list ui
     */
    XListView listView;
    /**
     * 用户新请求提示.
     */
    TextView newTeamRequestView;

    /**
     * 创建团队
     */
    TextView createNewButton;

    /**
     * 空视图
     */
    TextView emptyView;

    /**
     * Created lazily on the first non-empty result, so it stays null while every load has returned
     * nothing.
     */
    private TeamListAdapter adapter;
    private TeamListPresenter teamListPresenter;
    private InviteListPresenter inviteListPresenter;
    private TeamCreateAuthPresenter createTeamAuthPresenter;

    /**
     * 显示团队列表
     */
    private void showTeamList(List<DeptSelfPojo> mList) {
        // A null or empty list shows the empty view and wipes any existing rows so teams from an
        // earlier load do not linger.
        if (!ListUtils.isNotEmpty(mList)) {
            emptyView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        emptyView.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new TeamListAdapter(this);
            listView.setAdapter(adapter);
        }
        // Clear then add replaces the whole contents on every load instead of appending.
        adapter.clear();
        adapter.addData(mList);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        setMidText(R.string.mine_my_teams);
        setContentView(R.layout.page_my_team_list);
        listView = (XListView) findViewById(R.id.xlv_team_list);
        newTeamRequestView = (TextView) findViewById(R.id.id_tv_new_team_request);
        createNewButton = (TextView) findViewById(R.id.id_bt_create_new);
        emptyView = (TextView) findViewById(R.id.tv_team_list_empty);
        listView.setFooterDividersEnabled(false);
        // 允许下拉刷新
        listView.setPullRefreshEnable(true);
        // 禁止加载更多
        listView.setPullLoadEnable(false);
        // 设置下拉刷新监听
        listView.setXListViewListener(this);
    }

    private void bindClickListeners()
    {
        createNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the four auth callbacks dismisses this dialog, so every outcome of the
                // check closes it.
                showProgressDialog(getResources().getString(R.string.requesting_data));
                createTeamAuthPresenter.checkCreateAuth();
            }
        });
        newTeamRequestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyFriendActi.start(TeamListActivity.this, 2);
            }
        });
    }

    private void initPresenters() {
        TeamListPresenter.TeamListCallback teamListCallback = new TeamListPresenter.TeamListCallback() {
            @Override
            public void onSuccess(List<DeptSelfPojo> teamList, int teamType) {
                dismissProgressDialog();
                finishLoading();
                //显示列表
                showTeamList(teamList);
            }

            @Override
            public void onFailure(String requestFailedHint) {
                dismissProgressDialog();
                finishLoading();
                toast(requestFailedHint);
            }
        };
        teamListPresenter = new TeamListPresenter(teamListCallback);

        InviteListPresenter.CreateTeamRequestCallback inviteListCallback = new InviteListPresenter.CreateTeamRequestCallback() {

            @Override
            public void onSuccess(List<Invite> inviteList) {
                //显示新请求提示
                LogUtils.d(TAG, "showNewRequest:callback");
                // Counts pending invitations: state 0, invitee code different from the current
                // user's code, and invitee type 1 or 2. For three invites (state 0 type 1 for
                // someone else, state 1, state 0 addressed to this user) the count is 1 and the
                // hint shows.
                int count = 0;
                if (inviteList != null) {
                    for (int i = 0; i < inviteList.size(); i++) {
                        Invite info = inviteList.get(i);
                        if (info != null) {
                            int state = info.getState();
                            String inviteeCode = info.getInviteeCode();
                            int inviteeType = info.getInviteeType();
                            // Read once per invite inside the loop; equals is called on this
                            // value, so it must be non-null whenever the list has a non-null
                            // invite.
                            String myUcode = UserConfig.getUserCode(TeamListActivity.this);
                            if (state == 0 && (!myUcode.equals(inviteeCode)) && (inviteeType == 1 || inviteeType == 2))
                            {
                                count++;
                            }
                        }
                    }
                }
                TextView tv = newTeamRequestView;
                if (count > 0) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
                // Called here too because either presenter may be the one answering a pull
                // refresh.
                finishLoading();
            }

            @Override
            public void onFailure(String code) {
                // On failure the hint keeps whatever visibility it had before.
                finishLoading();
            }
        };
        inviteListPresenter = new InviteListPresenter(inviteListCallback);

        TeamCreateAuthPresenter.TeamCreateAuthCallback createTeamAuthCallback = new TeamCreateAuthPresenter.TeamCreateAuthCallback() {
            @Override
            public void onHasAuth() {
                LogUtils.d(TAG, "hasAuth");
                dismissProgressDialog();
                CreateTeamActivity.start(TeamListActivity.this);
            }

            @Override
            public void onErrorTipMsg(String msg) {
                LogUtils.d(TAG, "ErrorTipMsg msg = " + msg);
                dismissProgressDialog();
                if (!StringUtils.isEmpty(msg)) {
                    toast(msg);
                }
            }

            @Override
            public void onNoAuth() {
                // No message is shown when authorization is missing; only the dialog closes.
                LogUtils.d(TAG, "NoAuth");
                dismissProgressDialog();
            }

            @Override
            public void onErrorTipUrl(String url) {
                LogUtils.d(TAG, "ErrorTipUrl url = " + url);
                dismissProgressDialog();
                if (!StringUtils.isEmpty(url)) {
                    // A null title is passed; the browser opens only when the URL is non-empty.
                    Intent inteW = BrowserWithVideoActivity.getIntent(TeamListActivity.this, null, url);
                    startActivity(inteW);
                }
            }
        };
        createTeamAuthPresenter = new TeamCreateAuthPresenter(createTeamAuthCallback);
    }

    private void loadData()
    {
        // Only the team-list callbacks dismiss this dialog; the invite request does not.
        showProgressDialog(getResources().getString(R.string.loading));
        //显示团队列表
        teamListPresenter.loadTeamList();
        // 显示新团队邀请
        inviteListPresenter.loadInviteList();
        //隐藏创建团队按钮
        hideCreateButton();
    }

    /**
     * 隐藏新建按钮
     */
    private void hideCreateButton() {
        createNewButton.setVisibility(View.GONE);
    }

    /**
     * 保存刷新时间
     */
    private void saveRefreshTime() {
        // Must match the key read in finishLoading, or the header would never show the saved time.
        final String RefreshTimeTag="team_list_refresh_time";
        // Formats the current moment as year-month-day and 24-hour time in the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = format.format(new Date());
        RefreshTimeStore.saveRefreshTime(this, RefreshTimeTag, time);
    }

    private void finishLoading() {
        final String RefreshTimeTag="team_list_refresh_time";
        // Shows the time saved at the start of the latest pull refresh, or whatever the store
        // returns if none was saved.
        listView.setRefreshTime(RefreshTimeStore.getRefreshTime(this, RefreshTimeTag));
        listView.stopRefresh();
        listView.stopLoadMore();
    }



    /**
     * xlistview接口方法，下拉刷新
     */
    @Override
    public void onRefresh() {
        // The time is saved before the request, so it records when the refresh began, whether or
        // not it succeeds.
        saveRefreshTime();
        // A pull refresh re-requests only the team list; the invite hint is not reloaded here.
        teamListPresenter.requestTeamList();
    }

    /**
     * xlistview接口方法，加载更多
     */
    @Override
    public void onLoadMore() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindClickListeners();
        initPresenters();
        // Order matters: views first (callbacks touch them), then click bindings, then presenters
        // that loadData calls.
        loadData();
    }

    public void onEventMainThread(ApplyFriendRefreshEvent event)
    {
        LogUtils.d(TAG, "onEventMainThread:EBRefreshApplyFriend");
        // Null checks guard against an event arriving before initPresenters has run.
        if (inviteListPresenter != null) {
            inviteListPresenter.loadInviteList();
        }
    }

    public void onEventMainThread(LocalTeamListRefreshEvent event)
    {
        LogUtils.d(TAG, "onEventMainThread-->EBRefreshLocalTeamList");
        if (teamListPresenter != null) {
            // Reloads from the local source rather than issuing a request, for changes already
            // stored on the device.
            teamListPresenter.loadLocalTeamList();
        }
    }

    public void onEventMainThread(RefreshTeamListEvent event)
    {
        LogUtils.d(TAG, "onEventMainThread-->EBRefreshTeamList");
        if (teamListPresenter != null)
        {
            teamListPresenter.requestTeamList();
        }
    }

    /**
     * 更换创建者事件
     */
    public void onEventMainThread(ChangeTeamOwnerEvent event)
    {
        LogUtils.d(TAG, "onEventMainThread-->EBChangeTeamOwner");
        if (teamListPresenter != null)
        {
            // An owner change refetches the whole list, the same as a RefreshTeamListEvent.
            teamListPresenter.requestTeamList();
        }
    }
}
