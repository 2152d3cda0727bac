/*
 * Lists the teams the current member can manage, in a pull-to-refresh list with paging turned off.
 * onCreate builds the views, creates ManagerableTeamPresenter with a callback and starts the first
 * load behind a progress dialog. A pull gesture stores the current time and asks the presenter to
 * refresh. Success and failure both close the progress dialog and stop the refresh indicator,
 * showing the stored time. Success then replaces the list contents, or shows the empty view when
 * the list is null or empty.
 */
package com.nordevan.pellaro.activity.team;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.ManagerableTeamListAdapter;
import com.nordevan.pellaro.model.ManagerableTeamMember;
import com.nordevan.pellaro.presenter.ManagerableTeamPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 成员可管理的团队列表页面
 */
public class ManagerableTeamListActivity extends BaseActivity implements XListView.XListViewListener {

    ManagerableTeamListAdapter adapter;
    XListView listView;
    TextView emptyView;

    private ManagerableTeamPresenter presenter;

    /**
     * 显示团队列表
     *
     * @param managerables 可管理的团队列表
     */
    private void showTeams(List<ManagerableTeamMember> managerables) {
        // For a null or empty result, the empty view is shown and any existing adapter is cleared.
        // The adapter is created on the first non-empty result, and each result replaces the
        // previous contents rather than appending to them.
        if (!ListUtils.isNotEmpty(managerables)) {
            emptyView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
            return;
        } else {
            emptyView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new ManagerableTeamListAdapter(this);
                listView.setAdapter(adapter);
            }
            adapter.clearData();
            adapter.addData(managerables);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        setMidText(R.string.select_a_team);
        setContentView(R.layout.page_managerable_team_list);
        listView = (XListView) findViewById(R.id.xlv_manageable_team_list);
        emptyView = (TextView) findViewById(R.id.tv_manageable_team_list_empty);
        listView.setFooterDividersEnabled(false);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
    }

    private void initData() {
    }

    private void initPresenter() {
        ManagerableTeamPresenter.ManagerableTeamCallback teamCallback = new ManagerableTeamPresenter.ManagerableTeamCallback() {
            @Override
            public void onLoadFailed(String msg) {
                dismissProgressDialog();
                finishRefresh();
                toast(msg);
            }

            @Override
            public void onLoadSuccess(List<ManagerableTeamMember> teams) {
                dismissProgressDialog();
                finishRefresh();
                showTeams(teams);
            }
        };

        presenter = new ManagerableTeamPresenter(teamCallback);
    }

    private void loadTeams() {
        showProgressDialog(getResources().getString(R.string.loading));
        presenter.loadTeams();
    }

    /**
     * 保存刷新时间
     */
    private void saveRefreshTime() {
        // Saved under "team_list_refresh_time", the same key finishRefresh reads back, so the two
        // strings must match.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());    //设置日期格式
        RefreshTimeStore.saveRefreshTime(this, "team_list_refresh_time", df.format(new Date()));
    }

    private void finishRefresh() {
        String refreshTime = RefreshTimeStore.getRefreshTime(this,
                "team_list_refresh_time");
        listView.setRefreshTime(refreshTime);
        // Stops both the pull-to-refresh and the load-more indicators.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initPresenter();
        loadTeams();
    }

    @Override
    public void onRefresh() {
        // The time is saved before the request, so the label shows when the pull started, whatever
        // the outcome.
        saveRefreshTime();
        presenter.refreshTeams();
    }

    /**
     * Left empty because setPullLoadEnable(false) turns paging off.
     */
    @Override
    public void onLoadMore() {
    }
}
