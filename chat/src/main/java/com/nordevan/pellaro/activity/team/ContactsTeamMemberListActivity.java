/*
 * Runs the base breadcrumb screen in contacts mode and adds a "more" action sheet, opened from the
 * right title button, whose items depend on whether the top level is the root team and on the
 * current dept's role. Event bus handlers keep the screen in step with server changes. Disband and
 * exit events close it or step it back a level, a rename relabels it, and a group-created event
 * sets the sub-group flag and loads team info through a presenter built on first use. Its success
 * callback copies the group fields into the current dept, and into the root info at the root
 * level, then refreshes the group entrance. All handlers read deptId, deptName, rootTeamId and
 * currentDeptInfo, which the base class keeps pointed at the page on top.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.DepartDisbandEvent;
import com.nordevan.pellaro.event.DeptExitEvent;
import com.nordevan.pellaro.event.DeptNameChangedEvent;
import com.nordevan.pellaro.event.DisbandTeamEvent;
import com.nordevan.pellaro.event.LocalTeamListRefreshEvent;
import com.nordevan.pellaro.event.RefreshTeamDataEvent;
import com.nordevan.pellaro.event.team.TeamCreateGroupRefreshEvent;
import com.nordevan.pellaro.presenter.TeamInfoPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

/**
 * Function: Entrance to team member list (organisation structure)
 */
public class ContactsTeamMemberListActivity extends BaseTeamMemberListActivity {

    /**
     * Stays null until the first group-created event for the current dept reaches
     * initTeamInfoPresenter.
     */
    private TeamInfoPresenter teamInfoPresenter;


    /**
     * Instantiates a new Contacts team member list activity.
     */
    public ContactsTeamMemberListActivity() {
    }

    /**
     * The entry for all contacts activity
     */
    public static void launch(Context context, DeptSelfPojo deptSelfPojo) {
        Bundle bundle = new Bundle();
        // Only the dept is passed, so the root id and name fall back to this dept's own.
        bundle.putSerializable("parent_deep_info", deptSelfPojo);
        ActivityUtils.startActivity(context,
                ContactsTeamMemberListActivity.class,
                bundle);
    }


    /**
     * Add the "Invite member" options in the pop-up
     */
    private void addInviteItem(ActionSheetDialog dialog) {
        // The item hands off to the top page through jumpToAddMember, which calls its onPageShow.
        // If no page exists, nothing happens beyond a log line.
        dialog.addSheetItem(getResources()
                        .getString(R.string.invite_member),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        jumpToAddMember();
                    }
                });
    }

    private void addTeamProfileItem(ActionSheetDialog dialog) {
        dialog.addSheetItem(getResources().getString(R.string.team_profile),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Passes the dept now on top and whether the top page reports true from
                        // needsRefresh, as read through isMeInCurrentDept.
                        DepartmentInfoActivity.start(ContactsTeamMemberListActivity.this,
                                deptId,
                                isMeInCurrentDept());
                    }
                });
    }

    private void addOrgProfileItem(ActionSheetDialog dialog) {
        dialog.addSheetItem(getResources().getString(R.string.org_profile),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Uses rootTeamId. This item is added only at the root level, where deptId
                        // equals it.
                        GeneralTeamInfoActivity.start(ContactsTeamMemberListActivity.this, rootTeamId);
                    }
                });
    }

    private void addSubTeamItem(ActionSheetDialog dialog) {
        dialog.addSheetItem(getResources().getString(R.string.add_sub_team),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The new sub-team goes under the dept on top, using the deptId and
                        // deptName that jumpToNewDept or jumpToIndex last set.
                        CreateDepartmentActivity.start(ContactsTeamMemberListActivity.this, deptId, deptName);
                    }
                });
    }

    private void addTeamSettingItem(ActionSheetDialog dialog) {
        dialog.addSheetItem(getResources().getString(R.string.team_setting),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        DepartmentSettingActivity.start(ContactsTeamMemberListActivity.this, deptId, deptName);
                    }
                });
    }

    private void addOrgSettingItem(ActionSheetDialog dialog) {
        dialog.addSheetItem(getResources().getString(R.string.org_setting),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Like the org profile item, this one is added only at the root level, so
                        // rootTeamId and deptId are the same dept.
                        TeamSettingActivity.startTeamSetting(ContactsTeamMemberListActivity.this, rootTeamId);
                    }
                });
    }

    private void initTeamInfoPresenter() {
        // Created at most once and then reused.
        if (teamInfoPresenter != null) {
            return;
        }
        teamInfoPresenter = new TeamInfoPresenter(new TeamInfoPresenter.DeptInfoCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(DeptSelfPojo deptInfo) {
                // Only the group flag and group id are taken from the fetched info. Role,
                // visibility and the other fields that jumpToNewDept set on currentDeptInfo stay
                // as they were.
                if (deptInfo != null) {
                    currentDeptInfo.setSub_group(deptInfo.getSub_group());
                    currentDeptInfo.setGroup_id(deptInfo.getGroup_id());
                }
                // 根团队
                if (deptInfo != null && isRootDept(currentDeptInfo) && rootTeamInfo != null) {
                    LogUtils.i(TAG, "getTeamInfoSuccess:current is root team!");
                    // The root info is updated only while the root dept (parent id "0") is on top,
                    // so both infos then hold the same group fields. Other screens are told
                    // through the local team list refresh event.
                    rootTeamInfo.setSub_group(deptInfo.getSub_group());
                    rootTeamInfo.setGroup_id(deptInfo.getGroup_id());
                    EventBus.getDefault().post(new LocalTeamListRefreshEvent());
                }
                // Runs even when deptInfo is null, so the entrance still reflects the sub_group
                // value the event set earlier. It does nothing until ready is true, which initData
                // sets.
                refreshGroupEntrance();
            }

            @Override
            public void onFailed(String result) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }


    private void showMoreDialog() {

        ActionSheetDialog dialog = new ActionSheetDialog(this)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        boolean hasProfile = false;
        boolean isInnerMemberActionAuth = false;
        // The root level needs role 7 or more for member actions and shows org items. Sub-levels
        // need any role above 0 and show team items.
        if (deptId != null && deptId.equals(rootTeamId)) {
            isInnerMemberActionAuth = currentDeptInfo.getRole() >= UserDeptRelate.ROLE_TEAM_ADMIN;
            hasProfile = true;
        } else {
            isInnerMemberActionAuth = currentDeptInfo.getRole() > UserDeptRelate.ROLE_NORMAL;
        }

        // Invite goes first. Then the profile item. Then add-sub-team and settings, which appear
        // only with member-action rights.
        if (isInnerMemberActionAuth) {
            addInviteItem(dialog);
        }

        // Trace: at the root with a normal role, the sheet holds only the org profile item. At a
        // sub-level with a role above normal, it holds invite, team profile, add sub team and team
        // setting.
        if (hasProfile) {
            addOrgProfileItem(dialog);
        } else {
            addTeamProfileItem(dialog);
        }
        if (isInnerMemberActionAuth) {
            addSubTeamItem(dialog);
            if (hasProfile) {
                addOrgSettingItem(dialog);
            } else {
                addTeamSettingItem(dialog);
            }
        }

        dialog.show();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Shows the more icon in the right title area. Taps there reach onClick below as
        // rightLayout and open the sheet.
        setRightTvBackground(R.drawable.icon_more);
    }

    @Override
    public void initData() {
        // Both must be set before super.initData, which builds the first fragment from currentMode
        // and may refresh the group entrance.
        ready = true;
        // 必须在 super 之前
        currentMode = MODE_CONTACTS;
        super.initData();

    }

    @Override
    public void onTitleRefreshed() {
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, so a tap on leftRightClose closes the whole screen before
        // the rightLayout check.
        super.onClick(view);
        if (view.getId() == R.id.rightLayout) {
            showMoreDialog();
        }
    }




    /**
     * 部门解散事件
     *
     * @param event the event
     */
    public void onEventMainThread(final DepartDisbandEvent event) {
        if (StringUtils.isEmpty(event.depId)) {
            LogUtils.e(TAG, "onEventMainThread:EBDisbandDepartment->event.depId is null>error!");
            return;
        }

        // When the dept being viewed is disbanded, go up one level and then ask for fresh member
        // data.
        if (deptId.equals(event.depId)) {
            // Steps back to the previous breadcrumb name. If the disbanded dept is the only level,
            // the index comes out negative and the screen closes instead. The update that follows
            // uses the root team id stored on whatever dept is then current.
            goBack();
            // 删除后，立即拉取最新数据
            checkUpdateTeamMember();
        }
    }

    /**
     * 解散团队事件监听
     */
    public void onEventMainThread(DisbandTeamEvent event) {
        LogUtils.i(TAG, "onEventMainThread-->EBDisbandTeam");
        // The event's content is not checked here, so a team disband ends this screen whichever
        // dept is being shown.
        finish();
    }

    /**
     * 退出团队
     */
    public void onEventMainThread(DeptExitEvent event) {
        LogUtils.i(TAG, "onEventMainThread-->EBExitTeam");
        // As with a team disband, an exit event ends the screen without checking which dept it
        // concerns.
        finish();
    }

    /**
     * 刷新团队名称
     */
    public void onEventMainThread(DeptNameChangedEvent event) {
        // Only a rename of the dept now shown changes the title and the last breadcrumb name.
        if (event.deptId == null || !event.deptId.equals(deptId)) {
            LogUtils.e(TAG, "onEventMainThread:EBRefreshTeamName->event.mDeptId error!");
            return;
        }
        setMidText(event.deptName);
        // The last breadcrumb name belongs to the dept on top, because jumpToNewDept appends one
        // name for each page it adds.
        hasTeamName(event.deptName);
    }

    /**
     * 刷新团队信息
     */
    public void onEventMainThread(RefreshTeamDataEvent event) {
        // The member check goes out for the root team id on the current dept. Results come back as
        // EBRefreshTeamMemberFinished events posted by the base class callbacks.
        checkUpdateTeamMember();
    }

    public void onEventMainThread(final TeamCreateGroupRefreshEvent event) {
        LogUtils.i(TAG, "onEventMainThread-->EBRefreshTeamCreateGroup:"
                + event.getDeptId() + " createGroup:" + event.getSubGroup());
        if (currentDeptInfo == null) {
            LogUtils.e(TAG, "onEventMainThread-->EBRefreshTeamCreateGroup:mCurrentDeptInfo is null>error!");
            return;
        }
        // Events for any other dept are ignored, including a dept shown at an earlier breadcrumb
        // level.
        if (!currentDeptInfo.getDeptId().equals(event.getDeptId())) {
            LogUtils.e(TAG, "onEventMainThread-->EBRefreshTeamCreateGroup:not current dept!");
            return;
        }
        // The flag is set locally right away. The full team info is then fetched to get the group
        // id and refresh the entrance.
        currentDeptInfo.setSub_group(event.getSubGroup());
        initTeamInfoPresenter();
        // The result arrives in onSuccess above. onFailed and onError are empty, so on failure
        // only the locally set flag remains.
        teamInfoPresenter.loadTeamInfo(currentDeptInfo.getDeptId());
    }

}
