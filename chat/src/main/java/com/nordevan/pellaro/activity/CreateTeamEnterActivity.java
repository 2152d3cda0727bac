/*
 * Entry screen that offers to create a team, open pending invitations, skip to the main page or
 * switch account. start records the time in SessionConfig before launching. onCreate builds the
 * views, creates the invite presenter and its callback, wires the clicks, then initialises calls,
 * pulls push data and loads invites. The callback counts invites with state 0 and shows the
 * invitation entry only when that count is above zero. An ApplyFriendRefreshEvent asks the
 * presenter to refresh the invites.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.team.CreateTeamActivity;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.sync.DataSyncHelper;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.event.ApplyFriendRefreshEvent;
import com.nordevan.pellaro.manager.CallManager;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.InviteListPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.AvatarUrlUtil;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

public class CreateTeamEnterActivity extends KeyBoardControlActi {
    private TextView createTeamView;
    private TextView invitationView;
    private TextView skipView, switchAccountView;
    private InviteListPresenter requestPresenter;

    private InviteListPresenter.CreateTeamRequestCallback requestCallback;

    /**
     * 更新邀请按钮的可见性
     *
     * @param newRequestNumber 待处理的邀请数量
     */
    private void updateInvitationBadge(int newRequestNumber) {
        // The count is worked out in the request callback. For example, invite states 0, 1, 0 give
        // 2, so the view is shown; an empty or null list gives 0, so it is GONE.
        if (newRequestNumber > 0) {
            invitationView.setVisibility(View.VISIBLE);
        } else {
            invitationView.setVisibility(View.GONE);
        }
    }

    /**
     * 启动创建团队入口页面
     *
     * @param fromContext 发起者
     */
    public static void start(Context fromContext) {
        // The time is recorded only when the page is opened through this method, before the
        // activity starts.
        SessionConfig.setCreateTeamEnterTime(System.currentTimeMillis());
        ActivityUtils.startActivity(fromContext, CreateTeamEnterActivity.class);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        setTitleBarVisiable(View.GONE);
        setContentView(R.layout.page_create_team_enter);
        createTeamView = (TextView) findViewById(R.id.id_tv_create_team);
        invitationView = (TextView) findViewById(R.id.id_tv_invitation);
        skipView = (TextView) findViewById(R.id.id_tv_skip);
        switchAccountView = (TextView) findViewById(R.id.id_tv_switch_account);
    }

    private void createRequestCallback() {
        requestCallback = new InviteListPresenter.CreateTeamRequestCallback() {
            @Override
            public void onSuccess(List<Invite> pojoList) {
                LogUtils.log(TAG, "showNewRequest:callback");
                int newRequestNumber = 0;
                // A null list and null entries add nothing to the count.
                if (pojoList != null) {
                    for (int i = 0; i < pojoList.size(); i++) {
                        // 状态为0的邀请为待处理
                        if (pojoList.get(i) != null && pojoList.get(i).getState() == 0) {
                            newRequestNumber++;
                        }
                    }
                }
                updateInvitationBadge(newRequestNumber);
            }

            @Override
            public void onError(String errorMessage) {
            }
        };
        // The presenter is created here, so this must run before initData calls loadInvites on it.
        requestPresenter = new InviteListPresenter(requestCallback);
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        createTeamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateTeamActivity.start(CreateTeamEnterActivity.this);
            }
        });
        invitationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyFriendActi.start(CreateTeamEnterActivity.this, 1);
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMainOrSelectUser();
            }
        });
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics are reset before the account switch. An empty Bundle is passed, so no
                // extra data travels with the switch.
                AnalyticsUtils.reset();
                AvatarUrlUtil.switchAccount(CreateTeamEnterActivity.this, new Bundle());
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Using the application context keeps the CallManager singleton from holding a reference
        // to this activity.
        CallManager.getInstance().init(getApplicationContext());
        LogUtils.log(TAG, "initData:doGetPushData get-data-except-id");
        DataSyncHelper.doGetPushData(this);
        requestPresenter.loadInvites();
    }

    /**
     * 跳转到MainActivity或选择分享用户的清单
     */
    public void goToMainOrSelectUser() {
        //进行分享时，跳转到选择分享用户的清单，否则跳转到主页面
        ChatSettingsManager.ShareData share = ChatSettingsManager.getInstance().getShareData();
        LogUtils.log(TAG, "goToMainOrSelectUserActivity share->" + share);
        // Without share data, MainActivity is started and this page stays open. With share data,
        // the share user picker opens and this page finishes.
        if (share == null) {
            ActivityUtils.startActivity(this, MainActivity.class);
        } else {
            SelectUserActivity.launch(this, null, CommitPresenter.FROM_SHARE);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the views must exist before listeners are bound, and the presenter
        // must exist before initData uses it.
        initViews();
        createRequestCallback();
        bindListeners();
        initData();
    }

    public void onEventMainThread(ApplyFriendRefreshEvent event) {
        LogUtils.log(TAG, "EBRefreshApplyFriend");
        // The null check covers an event that arrives before createRequestCallback has assigned
        // the presenter.
        if (requestPresenter != null) {
            requestPresenter.refreshInvites();
        }
    }
}
