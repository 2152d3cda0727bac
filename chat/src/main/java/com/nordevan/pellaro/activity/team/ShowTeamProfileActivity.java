/*
 * Shows a team's company name, avatar, description and name from a department record passed in the
 * extras, and lets the user ask to join. onCreate reads the extras, builds the join presenter,
 * then the views, and then fills them. The join tap sends the signed-in user's code, the
 * department id and the admin code to the presenter. Success toasts and closes the page; failure
 * leaves it open with no message.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.presenter.JoinTeamPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 显示团队信息，并可申请加入团队
 */
public class ShowTeamProfileActivity extends KeyBoardControlActi {

    private DeptSelfPojo deptInfo;
    private TextView companyNameView;
    private Button joinButton;
    private TextView descriptionView;
    private String adminCode;
    private AvatarImageView teamHeadView;
    private TextView departTeamNameView;

    /**
     * 获取传入的项
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.e("ShowTeamProfileActivity", "getIntentData:bundle is null>error!");
            return;
        }
        // Under "parentId" the extras hold the whole department record, not an id, matching what
        // start writes; the admin code is kept unchanged for the join request.
        deptInfo = (DeptSelfPojo) bundle.getSerializable("parentId");
        adminCode = bundle.getString("admin_code");
    }

    public static void start(Context context, DeptSelfPojo deptInfo,String adminCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("parentId", deptInfo);
        bundle.putString("admin_code",adminCode);
        ActivityUtils.startActivity(context, ShowTeamProfileActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getIntentData();
        // The presenter is created before the views so it exists by the time the join button wired
        // in initViews can be tapped.
        initPresenter();
        initViews();
        loadData();
    }

    private void initPresenter() {
        JoinTeamPresenter.JoinTeamCallback callback = new JoinTeamPresenter.JoinTeamCallback() {

            @Override
            public void onApplySuccess() {
                toast(getString(R.string.send_apply_team_success));
                finish();
            }

            @Override
            public void onApplyFailed() {

            }

        };
        joinPresenter = new JoinTeamPresenter(callback);
    }

    private void initViews() {
        setMidText(R.string.department_member_info_title);
        setContentView(R.layout.page_show_team_profile);
        joinButton = (Button) findViewById(R.id.id_bt_general_dept_join);
        descriptionView = (TextView) findViewById(R.id.description);
        departTeamNameView = (TextView) findViewById(R.id.depart_team_name);
        companyNameView = (TextView) findViewById(R.id.id_tv_general_dept_name);
        teamHeadView = (AvatarImageView) findViewById(R.id.id_rv_team_head);
        joinButton.setOnClickListener(ShowTeamProfileActivity.this);
    }

    private void loadData() {
        showData();
    }


    private void showData() {
        if (deptInfo == null) {
            LogUtils.e("ShowTeamProfileActivity", "showData:mDeptInfo is null>error!");
            return;
        }
        // The company name is checked only for null, while avatar and description also skip empty
        // strings. Any skipped field keeps its layout default, including the avatar view's own
        // image.
        if (deptInfo.getCompanyname() != null) {
            companyNameView.setText(deptInfo.getCompanyname());
        }
        if (!StringUtils.isEmpty(deptInfo.getAvatar())) {
            AvatarLoader.loadAvatarWithDefault(teamHeadView, deptInfo.getAvatar(), R.drawable.ic_organization);
        }
        if (!StringUtils.isEmpty(deptInfo.getDescription())) {
            descriptionView.setText(deptInfo.getDescription());
        }
        if (deptInfo.getDeptName() != null) {
            // If team and company names match, or there is no company name, the team name is
            // shown once. Otherwise both are shown, for example "A | B".
            if (deptInfo.getCompanyname() == null || deptInfo.getDeptName().equals(deptInfo.getCompanyname())) {
                departTeamNameView.setText(deptInfo.getDeptName());
            } else {
                departTeamNameView.setText(deptInfo.getCompanyname() + " | " + deptInfo.getDeptName());
            }
        }
    }
    /**
     * Assigned in initPresenter during onCreate, before any click can arrive.
     */
    private JoinTeamPresenter joinPresenter;
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_bt_general_dept_join:
                LogUtils.d("ShowTeamProfileActivity", "join_team-->" + deptInfo.getDeptId()+"admincode:"+adminCode);
                // The request goes out only with a non-empty department id; otherwise the tap just
                // logs.
                if (!StringUtils.isEmpty(deptInfo.getDeptId())) {
                    joinPresenter.applyJoinTeam(SessionConfig.getUserCode(this), deptInfo.getDeptId(), adminCode);
                }
                break;
            default:
                break;
        }
    }
}
