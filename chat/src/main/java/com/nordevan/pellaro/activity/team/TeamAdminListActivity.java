/*
 * Lists a team's administrators, as passed in the launch bundle, and removes admins through
 * TeamAdminPresenter. When allowed, it opens member selection to appoint new admins. start refuses
 * to launch without a team id and a non-empty list. onCreate reads the bundle, builds the list
 * view, then fills MemberAdapter from adminList. A removal or an AdminListEvent changes the local
 * list, redraws it and sets dataChanged; pressing back then posts refresh events for the team and
 * its department list.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.adapter.MemberAdapter;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.DeptDao;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.event.AdminListEvent;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.event.RefreshTeamEvent;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.TeamAdminPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 管理员列表
 */
public class TeamAdminListActivity extends BaseActivity {

    /**
     * Receives the removal results that keep adminList and the list view in step.
     */
    private TeamAdminPresenter adminPresenter;
    /**
     * The empty defaults are overwritten from the bundle and may become null there.
     */
    private String teamId = "";
    private String teamName = "";
    XListView listView;
    MemberAdapter adapter;
    /**
     * Controls both the "add admin" title text and the mode MemberAdapter is built with.
     */
    private boolean showAdd = false;
    /**
     * Once set, clickBack posts the refresh events so other screens reload.
     */
    private boolean dataChanged;
    /**
     * The list shown on screen: removeAdmin changes it in place, and an AdminListEvent replaces
     * it.
     */
    private ArrayList<UserInDeptPojo> adminList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle must be read first, because initView builds the title from teamName and
        // showAdd.
        initIntentData();
        initView();
        initExtra();
        initPresenter();
        loadAdminList();
    }

    private void initIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.error(TAG, "initIntentData:bundle is null>error!");
            return;
        }
        teamId = bundle.getString("team_id");
        teamName = bundle.getString("team_name");
        adminList = (ArrayList<UserInDeptPojo>) bundle.getSerializable("team_admin_list");
        showAdd = bundle.getBoolean("is_show_add");

    }

    public static void start(Context context, String teamId, String teamName,
                             ArrayList<UserInDeptPojo> adminList, boolean showAdd) {
        // Nothing launches when the team id is empty or the admin list is null or empty.
        if (StringUtils.isEmpty(teamId) || !ListUtils.isNotEmpty(adminList)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("team_id", teamId);
        params.putString("team_name", teamName);
        params.putSerializable("team_admin_list", adminList);
        params.putBoolean("is_show_add", showAdd);
        ActivityUtils.startActivity(context, TeamAdminListActivity.class, params);
    }

    /**
     * Removes the first entry with a matching code. Breaking right after the removal stops the
     * for-each loop before it would step over the changed list. An unknown code leaves the list as
     * it was.
     */
    private void removeAdmin(String code) {
        if (!ListUtils.isNotEmpty(adminList)) {
            LogUtils.error(TAG, "removeUser:");
            return;
        }
        for (UserInDeptPojo pojo : adminList) {
            if (pojo.getCode().equals(code)) {
                adminList.remove(pojo);
                break;
            }
        }
    }

    private void refreshList(List<UserInDeptPojo> list) {
        // The adapter is built once, on the first refresh, so the showAdd value at that moment is
        // fixed for it.
        if (adapter == null) {
            adapter = new MemberAdapter(this, showAdd);
            setAdapterListener();
            listView.setAdapter(adapter);
        }
        // The entry for the logged-in user gets the locally stored user name, which also changes
        // that object inside adminList.
        for (UserInDeptPojo pojo : list) {
            if (pojo.getCode().equals(UserConfig.getUserCode(VanishApplication.getAppContext()))) {
                pojo.setUsername(UserConfig.getUserName(VanishApplication.getAppContext()));
            }
        }
        // Clearing and then adding replaces the whole contents each time, instead of merging.
        adapter.clearData();
        adapter.addData(list);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        // A null name would otherwise show as the text "null" in the title.
        if (teamName == null) {
            teamName = "";
        }
        setMidText(teamName + " " + getResources().getString(R.string.admin_list_title));
        // Only sets the label; the rightLayout case in onClick does not check showAdd.
        if (showAdd) {
            setRightTvText(R.string.admin_list_add_admin);
        }
        setContentView(R.layout.page_team_admin_list);
        listView = findViewById(R.id.xlv_team_admin_list);
        TextView emptyView = findViewById(R.id.tv_team_admin_list_empty);
        listView.setFooterDividersEnabled(false);
        // Both pull gestures are off, because the list comes from the bundle and events, not from
        // paging.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // The empty view appears when the adapter has no rows, for example after the last admin is
        // removed.
        listView.setEmptyView(emptyView);
    }

    /**
     * 初始化附加数据
     */
    private void initExtra() {
    }

    /**
     * 初始化相关工具
     */
    private void initPresenter() {
        TeamAdminPresenter.TeamAdminCallback teamAdminCallback
                = new TeamAdminPresenter.TeamAdminCallback() {
            @Override
            public void onLoaded(List<String> adminList) {

            }

            @Override
            public void onLoadFailed(String id) {
                dismissProgressDialog();
            }

            @Override
            public void onRemoved(String userCode) {
                dismissProgressDialog();
                // The list is changed locally from the returned code instead of being reloaded.
                dataChanged = true;
                removeAdmin(userCode);
                refreshList(adminList);
            }

            @Override
            public void onRemoveFailed(String userCode) {
                dismissProgressDialog();
            }
        };
        adminPresenter = new TeamAdminPresenter(teamAdminCallback);
    }

    private void loadAdminList() {
        refreshList(adminList);
    }

    /**
     * 设置adapter回调
     */
    private void setAdapterListener() {
        adapter.setMemberActionListener(new MemberAdapter.MemberActionListener() {
            @Override
            public void onItemClick(int position, UserInDeptPojo user) {
                PersonageInfoActi.start(TeamAdminListActivity.this, user.getCode(), user.getUsername(), teamId);
            }

            @Override
            public void onRemoveClick(int position, UserInDeptPojo user) {
                // The request is sent before the dialog opens; every removal callback dismisses
                // the dialog.
                adminPresenter.requestRemoveAdmin(TeamAdminListActivity.this, teamId, user.getCode());
                showProgressDialog(R.string.remove_admining);
            }
        });
    }

    @Override
    protected void clickBack() {
        // The refresh events are posted only when something changed while this screen was open.
        super.clickBack();
        if (dataChanged) {
            EventBus.getDefault().post(new RefreshTeamEvent());
            EventBus.getDefault().post(new EBRefreshDepartList(teamId));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                Bundle bundle = new Bundle();
                bundle.putString("parentId", teamId);
                List<String> selectList = new ArrayList<>();
                // The current user's code comes first, followed by every other admin code. For
                // current user U and admins U, A and B, the list is [U, A, B].
                selectList.add(UserConfig.getUserCode(v.getContext()));
                if (ListUtils.isNotEmpty(adminList)) {
                    for (UserInDeptPojo pojo : adminList) {
                        if (!pojo.getCode().equals(UserConfig.getUserCode(v.getContext()))) {
                            selectList.add(pojo.getCode());
                        }
                    }
                }
                // The team record is read from the local database; if it is missing, no selection
                // screen opens.
                DeptSelfPojo teamPojo = DatabaseManager.getDao(DeptDao.class).getDeptById(teamId);
                if (teamPojo == null) {
                    LogUtils.error(TAG, "add admin click:teamPojo is null>error!");
                    return;
                }
                // The selection runs in team-admin mode with this team and the codes collected
                // above.
                SelectTeamMemberActivity.startSelect(this, bundle, CommitPresenter.FROM_TEAM_ADMIN, teamPojo, selectList);
                break;
        }
    }

    /**
     * EventBus 事件操作
     * ================Start
     */
    public void onEventMainThread(AdminListEvent event) {
        LogUtils.info(TAG, "onEventMainThread-->EBRefreshTeamAdminList");
        // A null list becomes empty, so the screen then shows its empty view.
        ArrayList<UserInDeptPojo> tempAdminList = event.getAdminList();
        if (tempAdminList == null) {
            LogUtils.error(TAG, "onEventMainThread:EBRefreshTeamAdminList:tempAdminList is null>error!");
            tempAdminList = new ArrayList<>();
        }
        this.adminList = tempAdminList;
        loadAdminList();
        // The flag is set so that going back makes the team and department screens refresh.
        dataChanged = true;
    }
    /**
     * ================End
     * EventBus 事件操作
     */

}
