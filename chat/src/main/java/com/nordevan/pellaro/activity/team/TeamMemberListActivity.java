/*
 * Member list screen for a team or one of its departments, shown in team mode on top of
 * BaseTeamMemberListActivity. gotoThisPage stores the department in a bundle and starts the
 * screen; initData fixes the mode before the base class loads. The right header button opens team
 * settings when the current department is the root team, else department settings. Event handlers
 * close the page, reload members or update the title when teams or departments change.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.event.DepartDisbandEvent;
import com.nordevan.pellaro.event.DisbandTeamEvent;
import com.nordevan.pellaro.event.EBMoveTeamMemberFinished;
import com.nordevan.pellaro.event.DeptNameChangedEvent;
import com.nordevan.pellaro.event.RefreshTeamDataEvent;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 团队成员列表页面（我的-团队名称）
 */
public class TeamMemberListActivity extends BaseTeamMemberListActivity {
    /**
     * 进入当前页面
     * @param c                 上下文
     * @param deptSelfPojo      从哪个部门跳转
     */
    public static void gotoThisPage(Context c, DeptSelfPojo deptSelfPojo) {
        // A null department is logged and the screen is not opened.
        if (deptSelfPojo == null) {
            LogUtils.e("TeamMemberListActivity", "gotoThisPage data is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        // putSerializable requires DeptSelfPojo to be Serializable; the receiving screen reads it
        // back under this key.
        bundle.putSerializable("parent_deep_info", deptSelfPojo);
        ActivityUtils.startActivity(c, TeamMemberListActivity.class, bundle);
    }

    @Override
    public void initViews() {
        super.initViews();
        setRightTvBackground(R.drawable.ic_group_setting);
        teamNameScrollCopy.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Set before super.initData so the base class loads with team mode already in effect.
        currentMode = MODE_TEAM;
        super.initData();
    }

    @Override
    protected void clickBack() {
        super.clickBack();
    }

    @Override
    public void closeAll() {
        super.closeAll();
        // If the main screen is no longer on the back stack, it is restarted on tab 1 and every
        // other activity is finished, so closing lands the user there instead of leaving the app.
        if (!mActiMgr.hasActivity(MainActivity.class)) {
            MainActivity.startMainTab(this, 1);
            mActiMgr.finishAllExcept(MainActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rightLayout) {
            // Both ids are needed to tell a root team from a subdepartment.
            if (StringUtils.isEmpty(deptId) || StringUtils.isEmpty(rootTeamId)) {
                LogUtils.e(TAG, "onClick->rightLayout:mTeamId is null>error!");
                return;
            }
            // The current department being the root team means team settings; any other department
            // opens department settings with its name.
            if (deptId.equals(rootTeamId)) {
                TeamSettingActivity.startTeamSetting(this, rootTeamId);
            } else {
                DepartmentSettingActivity.start(this, deptId, deptName);
            }
        }
    }

    // 当前部门被解散时退出该页面并更新
    public void onEventMainThread(DepartDisbandEvent event) {
        if (StringUtils.isEmpty(event.depId)) {
            LogUtils.e(TAG, "onEventMainThread:EBDisbandDepartment->event.depId is null>error!");
            return;
        }
        // Only the disbanding of the department shown here closes the page; other departments are
        // ignored.
        if (deptId.equals(event.depId)) {
            goBack();
            checkUpdateTeamMember();
        }
    }

    // 解散团队后关闭当前页面
    public void onEventMainThread(DisbandTeamEvent event) {
        LogUtils.d(TAG, "onEventMainThread-->EBDisbandTeam");
        finish();
    }

    public void onEventMainThread(EBMoveTeamMemberFinished event) {
        checkUpdateTeamMember();
    }

    //团队名称或部门名称变化后，更改该团队或部门的标题
    public void onEventMainThread(DeptNameChangedEvent event) {
        // Events for any other department fall through to the error log, even though they are
        // expected whenever a different team is renamed.
        if (null != event.deptId && event.deptId.equals(deptId)) {
            setMidText(event.name);
            hasTeamName(event.name);
        }else {
            LogUtils.e(TAG, "onEventMainThread:EBRefreshTeamName->event.mDeptId error!");
        }
    }

    public void onEventMainThread(RefreshTeamDataEvent event) {
        // Reloads members after a generic team-data change, the same as after a member move.
        checkUpdateTeamMember();
    }
}
