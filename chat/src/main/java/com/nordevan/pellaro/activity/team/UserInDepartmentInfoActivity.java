/*
 * Shows one member of a department and offers per-team actions on that member, depending on the
 * signed-in user's role. onCreate reads the launch extras, binds the views, builds four presenters
 * and calls refreshView, which starts loading the viewer's team list and the member's details side
 * by side. showTeamData renders only after both loads have reported, filtering the member's teams
 * down to those the viewer also belongs to. Tapping a team builds an action sheet whose items call
 * the presenters; their callbacks dismiss progress, post EventBus events and reload. The avatar
 * flow runs from showAvatarOptions through PhotoPicker and onActivityResult to uploadAvatar and
 * the local database.
 */
package com.nordevan.pellaro.activity.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BasePersonTeamInfoActivity;
import com.nordevan.pellaro.activity.setting.UserInfoEditActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.ContactChangedEvent;
import com.nordevan.pellaro.event.DeptExitEvent;
import com.nordevan.pellaro.event.EBModifyUserInfo;
import com.nordevan.pellaro.event.EBMoveTeamMemberFinished;
import com.nordevan.pellaro.event.AvatarChangedEvent;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.DeptDao;
import com.nordevan.pellaro.database.biz.dao.UserInDeptDao;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.model.CompanyInfo;
import com.nordevan.pellaro.presenter.AdminPresenter;
import com.nordevan.pellaro.presenter.DeptListPresenter;
import com.nordevan.pellaro.presenter.DeptMemberPresenter;
import com.nordevan.pellaro.presenter.DeptExitPresenter;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 群成员信息详情界面
 */
public class UserInDepartmentInfoActivity extends BasePersonTeamInfoActivity {
    /**
     * Bundle keys written by start and read back by readIntentExtras; both sides must use these
     * same constants or the extras come back null.
     */
    public static String PARENT_ID = "parent_id";
    public static String PARENT_NAME = "parent_name";
    public static String USER_CODE = "user_code";
    public static String USER_ROLE = "user_role";
    public static String ROOT_TEAM_ID = "root_team_id";
    /**
     * View references filled in initViews; they stay null until onCreate has run it.
     */
    RelativeLayout logoLayout;
    RelativeLayout nameLayout;
    RelativeLayout phoneLayout;
    AvatarImageView avatarView;
    TextView nameText;
    TextView teamText;
    TextView phoneText;
    TextView emailText;
    TextView activeText;
    Button deleteButton;
    Button reinviteButton;
    String blank = "";
    /**
     * Member details from the latest onUserInfoLoaded; null until the first load returns, so click
     * handlers that read it check for null first.
     */
    UserInDeptPojo userInfo;
    /**
     * Loads member details and performs remove, reinvite and reactivate; results come back through
     * the callback built in initPresenters.
     */
    DeptMemberPresenter userInfoPresenter;
    private String parentId;
    private String parentName;
    private String userCode;
    private String userName;
    /**
     * Teams the signed-in user belongs to, delivered by DeptListPresenter; used both to filter the
     * member's team list and to look up the viewer's own role in showUserDialog.
     */
    private List<DeptSelfPojo> selfDepartmentList;
    /**
     * Readiness flags for the two parallel loads; showTeamData renders only when both are true, so
     * whichever load finishes second triggers the display.
     */
    private boolean teamListLoaded;
    private boolean userInfoLoaded;
    private AdminPresenter adminPresenter;
    private DeptListPresenter teamListPresenter;
    private DeptExitPresenter deptExitPresenter;
    /**
     * Avatar source sheet, built on the first showAvatarOptions call and reused afterwards.
     */
    private ActionSheetDialog actionSheet;
    /**
     * Records which picker was launched so onActivityResult can pass it to
     * PhotoPicker.handleActivityResult; 0 until a picker starts.
     */
    private int photoSource = 0;
    /**
     * Path of the cropped image, set in onActivityResult just before uploadAvatar reads it.
     */
    private String uploadFilePath;
    /**
     * Read from the USER_ROLE extra; Bundle.getInt yields 0 when the key is absent.
     */
    private int userRole;
    /**
     * Team id used by judgeRole to look up the viewer's own record in the local database.
     */
    private String rootTeamId;

    /**
     * 判断操作权限
     */
    private void judgeRole(int manage) {
        // Viewing one's own profile is detected by comparing the shown member's code with the
        // session user code; start refuses an empty code, so userCode is set when the screen is
        // opened through start.
        boolean isSelfOption = this.userCode.equals(SessionConfig.getUserCode(this));
        boolean canModify = false;
        // Only the self case sets canModify, so for any other member the avatar, name and phone
        // rows get no edit listeners.
        if (isSelfOption) {
            setRoleState(manage, false);
            canModify = true;
        } else {
            // 获取自己在目标群组中的信息
            DeptSelfPojo mySelfInfo = DatabaseManager.getDao(DeptDao.class).queryByDeptId(this.rootTeamId);
            if (mySelfInfo == null) {
                LogUtils.log(TAG, "judgeRole:deptSelfPojo is null>error!");
            } else {
                mySelfInfo.getRole();
            }
        }
        // Runs on every showUserInfo, so each reload re-attaches the listeners; setOnClickListener
        // replaces any earlier listener instead of stacking them.
        initModifyInfoListener(canModify);
    }

    private void setRoleState(int manage, boolean isHaveRoot) {
    }

    /**
     * 界面跳转
     */
    public static void start(Context context, String parentId, String parentName,
                             String companyUserCode, int userRole, String rootTeamId) {
        // Apache StringUtils.isEmpty is true for both null and "", so a missing parent id or user
        // code logs and opens nothing.
        if (StringUtils.isEmpty(parentId) || StringUtils.isEmpty(companyUserCode)) {
            LogUtils.log("UserInDepartmentInfoActivity", "gotoThisPage->input parentId or userCode is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(PARENT_ID, parentId);
        // Parent name is optional; when it is left out, readIntentExtras gets null and refreshView
        // leaves the team label untouched.
        if (parentName != null) {
            bundle.putString(PARENT_NAME, parentName);
        }
        bundle.putInt(USER_ROLE, userRole);
        bundle.putString(USER_CODE, companyUserCode);
        // Root team id is stored even when null; judgeRole then queries with a null id.
        bundle.putString(ROOT_TEAM_ID, rootTeamId);
        ActivityUtils.startActivity(context, UserInDepartmentInfoActivity.class, bundle);
    }

    /**
     * 更新界面
     */
    private void showUserInfo(UserInDeptPojo userInfo) {
        // On null nothing is shown and judgeRole is not reached, so the edit listeners stay
        // unbound.
        if (userInfo == null) {
            LogUtils.log(TAG, "showData:userInfo is null>error!");
            return;
        }
        showAvatar(userInfo);
        // Each field is overwritten only when present, so a missing value keeps the previous text.
        // The name is also cached in userName for dialog titles and the team viewer.
        if (userInfo.getUsername() != null) {
            this.userName = userInfo.getUsername();
            nameText.setText(userInfo.getUsername());
        }

        if (userInfo.getEmail() != null) {
            // The label shows the formatted value from getShowEmail/getShowPhone rather than the
            // raw field, which only decides whether the label is updated.
            emailText.setText(userInfo.getShowEmail(this));
        }
        if (userInfo.getTelephone() != null) {
            phoneText.setText(userInfo.getShowPhone(this));
        }
        // The member's activated value is handed to judgeRole, which decides whether the edit
        // listeners are attached.
        judgeRole(userInfo.getActivated());
    }

    /**
     * 显示移除确认框
     */
    private void showDeleteConfirm(final CompanyInfo companyInfo, String name) {
        // Title is the prompt, a space, the name and "?"; with a null name it ends in " ?", for
        // example "<prompt> ?".
        StringBuilder msg = new StringBuilder();
        msg.append(getResources().getString(R.string.general_dept_sure_remove_user));
        msg.append(" ");
        if (name != null) {
            msg.append(name);
        }
        msg.append("?");
        ActionSheetDialog dialog = new ActionSheetDialog(this).build()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle(msg.toString());
        // A single red confirm item; cancelling or touching outside just dismisses. Removal
        // targets the tapped team's dept id, not parentId, and its result arrives in
        // onRemoveSuccess or onRemoveFailed, which both dismiss the progress dialog.
        dialog.addItem(getString(R.string.general_dept_sure_exit_yes), ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        showProgressDialog(R.string.department_member_delete_ing);
                        userInfoPresenter.removeMember(UserInDepartmentInfoActivity.this, userCode, companyInfo.getDept_id());
                    }
                });
        dialog.show();
    }

    /**
     * 退群确认框
     */
    private void showExitConfirm(final String parentId, final String userCode) {
        // Same sheet pattern as the delete confirmation, with a fixed title and one red confirm
        // item.
        ActionSheetDialog dialog = new ActionSheetDialog(this).build()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle(getResources().getString(R.string.general_dept_sure_exit));
        dialog.addItem(getString(R.string.general_dept_sure_exit_yes), ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // The presenter is created in initPresenters during onCreate, so this
                        // guard only matters if a click arrives later than expected; the outcome
                        // lands in onExitSuccess or onExitFailed.
                        if (deptExitPresenter != null) {
                            showProgressDialog("");
                            deptExitPresenter.exitDept(UserInDepartmentInfoActivity.this,
                                    parentId, userCode);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Patches the cached member row for parentId and userCode. Only non-empty arguments overwrite
     * fields: uploadAvatar passes (url, null, null) and changes just the avatar, while an
     * EBModifyUserInfo event passes (null, name, phone).
     */
    private void updateLocalUserInfo(String avatar, String name, String phone) {
        UserInDeptDao userInDeptDao = DatabaseManager.getDao(UserInDeptDao.class);
        UserInDeptPojo userInDeptPojo = userInDeptDao.query(parentId, userCode);
        // Without a local row nothing is saved and no event is posted.
        if (userInDeptPojo == null) {
            LogUtils.log(TAG, "updateLocalUserfo:userInDeptPojo is null->parentId:" + parentId
                    + " userCode:" + userCode);
            return;
        }
        if (!StringUtils.isEmpty(avatar)) {
            userInDeptPojo.setAvatar(avatar);
        }
        if (!StringUtils.isEmpty(name)) {
            userInDeptPojo.setUsername(name);
        }
        if (!StringUtils.isEmpty(phone)) {
            userInDeptPojo.setTelephone(phone);
        }
        userInDeptDao.save(userInDeptPojo, false);
        // Posted after every save, including name-only or phone-only changes, so avatar listeners
        // also see those updates.
        EventBus.getDefault().post(new AvatarChangedEvent());
    }

    /**
     * 添加管理员操作
     */
    private boolean addAdminOption(final CompanyInfo companyInfo, ActionSheetDialog dialog,
                                   int role, final int type) {
        // Four gates run before any item is added: the app-wide flag, an active status, a manage
        // level of at least 2, and the team not being the company itself. Failing any of them
        // returns false and leaves the dialog unchanged, which showUserDialog uses to decide
        // whether to show the sheet.
        LogUtils.log(TAG, "addAdminOption!");
        if (!AppConfig.isAdminOptionEnabled()) {
            LogUtils.log(TAG, "addAdminOption:option closed>error!");
            return false;
        }
        //1：正常激活的员工
        if (companyInfo.getStatus() != 1) {
            LogUtils.log(TAG, "addAdminOption:user is not active!");
            return false;
        }
        if (companyInfo.getManage() < 2) {
            LogUtils.debug(TAG, "addAdminOption:no permission to set admin>error!");
            return false;
        }
        //如果是公司群，则不允许设置成员为管理员
        if (companyInfo.getCompany_id().equals(companyInfo.getDept_id())) {
            LogUtils.log(TAG, "addAdminOption:current is companyId>error!");
            return false;
        }
        //设置和取消管理员权限
        int titleId = R.string.set_as_admin;
        // The default title is replaced in every case that is kept; only the switch decides the
        // label.
        String title = getString(titleId);
        // The target's role picks the label: 0 gives "set as admin", 5 gives "remove admin", and
        // any other value, such as 10, returns false with no item added.
        switch (type) {
            case 0:
                titleId = R.string.set_as_admin;
                title = getString(titleId);
                break;
            case 5:
                titleId = R.string.remove_admin;
                title = getString(titleId);
                break;
            default:
                return false;
        }
        // The item is added only after every gate has passed, so the return value always matches
        // whether an item was added.
        dialog.addItem(title, ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        showProgressDialog("");
                        // type is captured as final, so the click runs the action chosen when the
                        // sheet was built. Both results reload the member through the admin
                        // callbacks.
                        if (type == 0) {
                            adminPresenter.setAdmin(UserInDepartmentInfoActivity.this,
                                    companyInfo.getDept_id(), userCode);
                        } else if (type == 5) {
                            adminPresenter.removeAdmin(UserInDepartmentInfoActivity.this,
                                    companyInfo.getDept_id(), userCode);
                        }
                    }
                });
        LogUtils.log(TAG, "addAdminOption:added!");
        return true;
    }

    /**
     * 转移部门操作
     */
    private boolean moveDeptOption(final CompanyInfo companyInfo, ActionSheetDialog dialog, int role,
                                   int type, DeptSelfPojo myTeamInfo) {
        // Adds the item and returns true without checks of its own; showUserDialog gates it for
        // the self case by selfRole >= 5 and does not gate it for other members.
        LogUtils.log(TAG, "moveDeptOption!");
        String name = getString(R.string.change_subteam);
        dialog.addItem(name,
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // At click time the viewer's record is looked up by the company id used as
                        // a dept key; if there is none, nothing opens.
                        DeptDao deptDao = DatabaseManager.getDao(DeptDao.class);
                        DeptSelfPojo deptSelfPojo = deptDao.queryByDeptId(companyInfo.getCompany_id());
                        if (deptSelfPojo == null) {
                            LogUtils.log(TAG, "change subTeam:teamPojo is null>error!");
                            return;
                        }
                        // The move screen reports completion through EBMoveTeamMemberFinished,
                        // which reloads the member here.
                        MoveTeamMemberActivity.gotoMoveTeamMember(UserInDepartmentInfoActivity.this,
                                deptSelfPojo, companyInfo.getDept_id(), userCode);
                    }
                });
        LogUtils.log(TAG, "moveDeptOption:added!");
        return true;
    }

    /**
     * 离开群组操作
     */
    private boolean leaveTeamOption(final CompanyInfo companyInfo, ActionSheetDialog dialog, int role, final int type) {
        // Needs the member details loaded and the leave feature enabled; otherwise it returns
        // false and adds nothing.
        if (userInfo == null) {
            LogUtils.log(TAG, "leaveTeamOption->name:mUserInfo is null>error!");
            return false;
        }
        if (!AppConfig.isLeaveTeamEnabled()) {
            return false;
        }
        String name = getResources().getString(R.string.my_profile_leave_subteam);
        // The item only opens the exit confirmation; the actual exit happens after a second tap
        // there.
        dialog.addItem(name, ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        showExitConfirm(companyInfo.getCompany_id(), companyInfo.getDept_id());
                    }
                });
        return true;
    }

    /**
     * 刷新页面
     */
    private void refreshView() {
        // Sets the label from the extras, then starts both loads. Their return order does not
        // matter because showTeamData waits for both flags. The flags are not cleared here, so
        // after the first full load each callback re-renders with the other side's last data.
        if (parentName != null) {
            teamText.setText(parentName);
        }
        teamListPresenter.loadTeamList();
        loadDepartmentData();
    }

    /**
     * 加载部门数据
     */
    private void loadDepartmentData() {
        // Reached from refreshView and from onExitSuccess; it currently reloads only the member
        // details.
        loadUserInfo();
    }

    /**
     * 绑定按钮监听
     */
    private void bindButtonListeners() {
        // The page-level reinvite uses parentId, while the sheet's reinvite item uses the tapped
        // team's dept id.
        reinviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userInfoPresenter.reinviteMember(UserInDepartmentInfoActivity.this, userCode, parentId);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(userCode) || StringUtils.isEmpty(parentId)) {
                    LogUtils.log(TAG, "mBtDelUser.setOnClickListener:userCode or parentId is null>error");
                    return;
                }

            }
        });
    }

    /**
     * 初始化逻辑
     */
    private void initPresenters() {
        // Most branches only dismiss the progress dialog; the loaded branch drives rendering.
        DeptMemberPresenter.DeptMemberCallback userInfoPresenterCallback = new DeptMemberPresenter.DeptMemberCallback() {
            @Override
            public void onLoadFinished() {
                dismissProgressDialog();
            }

            @Override
            public void onUserInfoLoaded(UserInDeptPojo userInfo) {
                // The field is set before showUserInfo so that the edit listeners attached through
                // judgeRole find userInfo non-null. The member's teams go into the inherited
                // userCompanyInfoList, which showTeamData filters in place.
                UserInDepartmentInfoActivity.this.userInfo = userInfo;
                showUserInfo(userInfo);
                userInfoLoaded = true;
                userCompanyInfoList = userInfo.getDept_array();
                showTeamData();
            }

            @Override
            public void onUserInfoFailed(String msg) {
            }

            @Override
            public void onReinviteFinished() {
                dismissProgressDialog();
            }

            @Override
            public void onRemoveSuccess(String msg) {
                dismissProgressDialog();
                finish();
                loadUserInfo();
            }

            @Override
            public void onReactivateFinished() {
                dismissProgressDialog();
            }

            @Override
            public void onRemoveFailed(String msg) {
                dismissProgressDialog();

            }

            @Override
            public void onReinviteFailed(String msg) {
                dismissProgressDialog();
            }

            @Override
            public void onReactivateFailed(String msg) {
                dismissProgressDialog();
            }

            @Override
            public void onShowProgress(String msg) {
                // Lets the presenter raise the progress dialog with its own message text.
                showProgressDialog(msg);
            }
        };
        userInfoPresenter = new DeptMemberPresenter(userInfoPresenterCallback);
        DeptListPresenter.DeptListCallback deptListCallback = new DeptListPresenter.DeptListCallback() {

            @Override
            public void onTeamListLoaded(List<DeptSelfPojo> userArray, int type) {
                // The flag is set before showTeamData so its gate passes when the member details
                // have already arrived.
                teamListLoaded = true;
                selfDepartmentList = userArray;
                showTeamData();
            }

            @Override
            public void onTeamListFailed(String msg) {
                LogUtils.debug(TAG, "showGetTeamListError:callback msg:" + msg);
                // Clearing the flag keeps showTeamData blocked until a later load succeeds.
                teamListLoaded = false;
            }

            @Override
            public void onSelfHidden(boolean isSelfHidden) {

            }
        };
        teamListPresenter = new DeptListPresenter(deptListCallback);
        AdminPresenter.AdminPresenterCallback adminPresenterCallback = new AdminPresenter.AdminPresenterCallback() {
            @Override
            public void onSetAdminSuccess(String msg) {
                dismissProgressDialog();
                // EBRefreshDepartList carries parentId for other screens, then this member is
                // reloaded to show the new role; the remove-admin branch below does the same.
                EventBus.getDefault().post(new EBRefreshDepartList(parentId));
                loadUserInfo();
            }

            @Override
            public void onSetAdminFailed(String msg) {
                dismissProgressDialog();
            }

            @Override
            public void onRemoveAdminSuccess(String msg) {
                dismissProgressDialog();
                EventBus.getDefault().post(new EBRefreshDepartList(parentId));
                loadUserInfo();
            }

            @Override
            public void onRemoveAdminFailed(String msg) {
                dismissProgressDialog();
            }

        };
        adminPresenter = new AdminPresenter(adminPresenterCallback);
        DeptExitPresenter.DeptExitCallback deptExitCallback = new DeptExitPresenter.DeptExitCallback() {
            @Override
            public void onExitSuccess(String msg) {
                dismissProgressDialog();
                // The DeptExitEvent posted here is the same type handled by
                // onEventMainThread(DeptExitEvent) below, which triggers a full refreshView
                // whenever it is delivered to this screen.
                EventBus.getDefault().post(new DeptExitEvent());
                loadDepartmentData();
            }

            @Override
            public void onExitFailed(String msg) {
                dismissProgressDialog();
            }

            @Override
            public void onShowProgress(String msg) {
                showProgressDialog(msg);
            }
        };
        // All four presenters are released in onDestroy.
        deptExitPresenter = new DeptExitPresenter(deptExitCallback);
    }

    /**
     * 读取UserInfo信息
     */
    private void loadUserInfo() {
        // Every reload path (admin change, move finished, remove) funnels through here; the result
        // arrives in onUserInfoLoaded.
        userInfoPresenter.loadUserInfo(this, parentId, userCode, 0, true);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setMidText(R.string.department_member_info_title);
        setContentView(R.layout.page_department_user_info);
        logoLayout = findViewById(R.id.id_rl_set_logo);
        nameLayout = findViewById(R.id.id_rl_create_member_name);
        phoneLayout = findViewById(R.id.rl_create_member_phone);
        avatarView = findViewById(R.id.id_rv_department_user_head);
        nameText = findViewById(R.id.id_tv_dept_user_name);
        activeText = findViewById(R.id.id_tv_is_active);
        emailText = findViewById(R.id.id_tv_dept_user_email);
        phoneText = findViewById(R.id.id_tv_dept_user_phone);
        teamText = findViewById(R.id.id_tv_dept_user_team);
        reinviteButton = findViewById(R.id.id_bt_dept_user_reinvite);
        deleteButton = findViewById(R.id.id_bt_dept_user_delete);
        // companyListLayout and userCompanyInfoList are not declared in this class; they are
        // inherited from BasePersonTeamInfoActivity.
        companyListLayout = findViewById(R.id.ll_my_profile_team_list);
    }

    /**
     * 界面展示
     */
    private void showTeamData() {
        // Both loads must have reported; a failed team list keeps this blocked.
        if (!teamListLoaded || !userInfoLoaded) {
            LogUtils.log(TAG, "showTeamData:departmentList  data not return both>error!");
            return;
        }
        // If either list is empty nothing is rendered, and the company list keeps whatever it
        // showed before.
        if (!ListUtils.isNotEmpty(userCompanyInfoList)) {
            LogUtils.log(TAG, "showTeamData:departmentList is null>error!");
            return;
        }
        if (!ListUtils.isNotEmpty(selfDepartmentList)) {
            LogUtils.log(TAG, "showTeamData: mSelfDepartmentList is null>error!");
            return;
        }
        // Drops entries whose first data item has an empty company id, or whose company is not in
        // the viewer's own team list. After a remove, i-- makes the next pass check the element
        // that slid into slot i. For example, in [A, B(empty), C], removing B at i=1 sets i to 0,
        // and the next pass checks C at index 1. Entries with null or empty data are kept unchanged.
        for (int i = 0; i < userCompanyInfoList.size(); i++) {
            if (userCompanyInfoList.get(i).getData() != null && !userCompanyInfoList.get(i).getData().isEmpty()
                    && userCompanyInfoList.get(i).getData().get(0) != null) {
                if (StringUtils.isEmpty(userCompanyInfoList.get(i).getData().get(0).getCompany_id())) {
                    userCompanyInfoList.remove(i);
                    i--;
                } else {
                    boolean isSelfContain = false;
                    // Scans the whole viewer list without breaking early, skipping entries with an
                    // empty dept id. For example, if the member has teams [X, Y] and the viewer
                    // has [X], Y is removed and only X is shown.
                    for (int j = 0; j < selfDepartmentList.size(); j++) {
                        if (StringUtils.isEmpty(selfDepartmentList.get(j).getDeptId())) {
                            continue;
                        }
                        if (selfDepartmentList.get(j).getDeptId().equals(userCompanyInfoList.get(i).getData().get(0).getCompany_id())) {
                            isSelfContain = true;
                        }
                    }
                    if (!isSelfContain) {
                        //该部门不再自己的部门列表中，不显示
                        userCompanyInfoList.remove(i);
                        i--;
                    }
                }
            }
        }
        // Hands the filtered list to the inherited renderer.
        showCompanyList(true);
    }

    /**
     * 展示修改头像的界面
     */
    private void showAvatarOptions() {
        // The labels are read on every call, but they are used only when the sheet is first built.
        final String takePhotoText = getString(R.string.take_photo);
        final String choosePhotoText = getString(R.string.get_pic_from_album);
        if (actionSheet == null) {
            actionSheet = new ActionSheetDialog(this)
                    .build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(takePhotoText, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int position) {
                                    LogUtils.debug(TAG, "onClick takePhoto");
                                    // The camera opens only after the permission callback grants
                                    // access; a refusal shows a toast and leaves photoSource
                                    // unchanged.
                                    PermissionUtils.requestCameraPermission(UserInDepartmentInfoActivity.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public void gotPermissions() {
                                            PhotoPicker.getInstance().takePhoto(UserInDepartmentInfoActivity.this, 2, true);
                                            // onActivityResult later passes this value to
                                            // handleActivityResult, so it must match the picker
                                            // just launched.
                                            photoSource = PhotoPicker.SOURCE_CAMERA;
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> permissionList) {
                                            toast(R.string.no_camera_permission);
                                        }

                                        @Override
                                        public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                                            return false;
                                        }
                                    });
                                }
                            })
                    .addItem(choosePhotoText, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int position) {
                                    LogUtils.debug(TAG, "onClick album");
                                    // The album path mirrors the camera path, but asks for storage
                                    // permission and records SOURCE_ALBUM.
                                    PermissionUtils.requestStoragePermission(UserInDepartmentInfoActivity.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public void gotPermissions() {
                                            PhotoPicker.getInstance().pickFromAlbum(UserInDepartmentInfoActivity.this, 1, true);
                                            photoSource = PhotoPicker.SOURCE_ALBUM;
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> permissionList) {
                                            toast(R.string.no_file_read_permission);
                                        }

                                        @Override
                                        public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                                            return false;
                                        }
                                    });
                                }
                            });
        }
        actionSheet.show();
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // Shows progress, then uploads the file at uploadFilePath for userCode. A null response
        // shows a failure toast; a null payload or empty URL only logs and keeps the old avatar.
        showProgressDialog(R.string.upload_head_img_ing);
        File file = new File(uploadFilePath);
        PasswordApi.uploadUserAvatar(userCode, file, new ApiCallback<BaseEntity<ReplaceHead>>(this, true, false) {

            @Override
            public void onSuccess(BaseEntity<ReplaceHead> data) {
                super.onSuccess(data);
                dismissProgressDialog();
                if (data == null) {
                    UserInDepartmentInfoActivity.this.toast(R.string.self_head_modify_fail);
                    return;
                }
                ReplaceHead replaceHead = data.getPayload();
                if (replaceHead == null) {
                    LogUtils.log("NetworkCallback", "uploadPic->modifyDeptLogo->onSuccess: replaceHead is null>error!");
                    return;
                }
                String url = replaceHead.getUrl();
                if (StringUtils.isEmpty(url)) {
                    LogUtils.log("NetworkCallback", "uploadPic->modifyDeptLogo->onSuccess: url is null>error!");
                    return;
                }
                // userInfo is non-null here: the avatar row's listener is attached only through
                // showUserInfo, which runs after onUserInfoLoaded has set the field.
                userInfo.setAvatar(url);
                showAvatar(userInfo);
                // Memory, the view and the local row are all updated, so other screens learn of
                // the change through the AvatarChangedEvent posted there.
                updateLocalUserInfo(url, null, null);
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onViewableContactsClick(CompanyInfo companyInfo) {
        // Opens the team viewer scoped to the tapped company, passing this member's code and
        // cached name.
        TeamViewerActivity.startTeamViewer(this, companyInfo.getCompany_id(), userCode, userName);
    }

    @Override
    public void onCompanyClick(CompanyInfo companyInfo, int role) {
        // role comes from the base class for the tapped team and is the target's role that the
        // option methods compare against.
        showUserDialog(companyInfo, role);
    }

    /**
     * 根据不同的权限显示不同类型的弹出框
     */
    private void showUserDialog(CompanyInfo companyInfo, int role) {
        // Needs the tapped team, the loaded member and the viewer's own record for that company;
        // missing any of them logs and shows nothing.
        if (companyInfo == null) {
            LogUtils.log(TAG, "showUserDialog:input is null>error!");
            return;
        }
        if (userInfo == null) {
            LogUtils.log(TAG, "showUserDialog:mUserInfo is null>error!");
            return;
        }
        DeptSelfPojo myTeamInfo = getMyAppointTeamInfo(companyInfo.getCompany_id());
        if (myTeamInfo == null) {
            LogUtils.log(TAG, "showUserDialog:myTeamInfo is null>error!");
            return;
        }
        // selfRole is the viewer's role in that company; the option methods compare it against the
        // target's role.
        int selfRole = myTeamInfo.getRole();
        ActionSheetDialog dialog = new ActionSheetDialog(this).build()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle(userName);
        boolean hasItem = false;
        // For another member, a team with viewable 0 stops before any sheet is built.
        if (!userInfo.getCode().equals(SessionConfig.getUserCode(this))) {
            if (companyInfo.getViewable() == 0) {
                LogUtils.debug(TAG, "showUserDialog:no permission to operate>error!");
                return;
            }
            boolean hasHeader = addAdminOption(companyInfo, dialog, selfRole, role);
            hasHeader |= moveDeptOption(companyInfo, dialog, selfRole, role, myTeamInfo);
            hasHeader |= reinviteOption(companyInfo, dialog, selfRole, role);
            // Non-short-circuit | makes every option method run and add its item; with || the
            // later options would be skipped once one returned true.
            hasItem = removeOption(companyInfo, dialog, selfRole, role) | hasHeader;

        } else {
            List<CompanyInfo> selfCompanyInfos = findCompanyList(companyInfo.getCompany_id());
            boolean hasHeader = false;
            //有管理权限
            if (selfRole >= 5) {
                hasHeader = moveDeptOption(companyInfo, dialog, selfRole, role, myTeamInfo);
            }
            // Leaving is blocked when the team lookup fails, or when the viewer has fewer than two
            // entries for the company and role is 10. For example, one entry with role 10 gives no
            // leave item, while one entry with role 5 offers it.
            if (selfCompanyInfos == null || (selfCompanyInfos.size() < 2 && role == 10)) {
                LogUtils.log(TAG, "onTeamItemClick:owner can't backout!");
            } else {
                hasHeader = leaveTeamOption(companyInfo, dialog, selfRole, role) | hasHeader;
            }
            hasItem = hasHeader;
        }
        // An empty sheet is never shown.
        if (hasItem) {
            dialog.show();
        }
    }

    /**
     * 显示头像
     */
    private void showAvatar(UserInDeptPojo userInfo) {
        // The placeholder color is derived from the member's code, so it stays the same for that
        // member across reloads.
        int color = AvatarLoader.getAvatarColor(VanishApplication.getInstance(), userInfo.getCode());
        AvatarLoader.loadAvatar(VanishApplication.getInstance(), avatarView, userInfo.getAvatar(),
                userInfo.getUsername(), color);
    }

    /**
     * 修改个人信息
     */
    private void initModifyInfoListener(boolean viewable) {
        // When false, the rows stay unclickable; for the self case it is true.
        if (!viewable) {
            LogUtils.debug(TAG, "initModifyInfoListener:can't modify info!");
            return;
        }
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarOptions();
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    LogUtils.log(TAG, "mRlUseName.click:mUserInfo is null>error!");
                    return;
                }
                // Mode 1 edits the name; the phone row below uses mode 2 with the current
                // telephone.
                UserInfoEditActivity.start(UserInDepartmentInfoActivity.this, userCode,
                        userInfo.getUsername(), 1);
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    LogUtils.log(TAG, "mRlUseName.click:mUserInfo is null>error!");
                    return;
                }
                UserInfoEditActivity.start(UserInDepartmentInfoActivity.this, userCode,
                        userInfo.getTelephone(), 2);
            }
        });
    }

    /**
     * 从自己所在的群组中获取对应团队信息
     */
    private DeptSelfPojo getMyAppointTeamInfo(String deptId) {
        // A linear search returning the first team whose dept id equals deptId, or null; deptId
        // must be non-null because equals is called on it.
        if (!ListUtils.isNotEmpty(selfDepartmentList)) {
            LogUtils.log(TAG, "getMyAppointTeamInfo:mSelfDepartmentList is null>error!");
            return null;
        }
        for (int i = 0; i < selfDepartmentList.size(); i++) {
            if (deptId.equals(selfDepartmentList.get(i).getDeptId())) {
                return selfDepartmentList.get(i);
            }
        }
        return null;
    }

    /**
     * 显示成员移除操作
     */
    private boolean removeOption(final CompanyInfo companyInfo, ActionSheetDialog dialog, int role, final int type) {
        // The viewer's role must be strictly greater than the target's: selfRole 10 against type 5
        // adds the item, while 5 against 5 does not.
        LogUtils.log(TAG, "removeOption!");
        String name = getString(R.string.team_member_move_out);
        int status = companyInfo.getStatus();
        //有移除群员的权限
        if (role <= type) {
            LogUtils.debug(TAG, "removeOption:no permission to set admin>error!");
            return false;
        }
        // Label by status: 0 uses the remove text, 1 and 2 use the move-out text, and any other
        // status keeps the move-out default.
        if (status == 0) {
            name = getString(R.string.remove_team_member);
        } else if (2 == status) {
            name = getString(R.string.team_member_move_out);
        }
        String contentText = name;
        if (1 == status) {
            contentText = getString(R.string.team_member_move_out);
        }

        dialog.addItem(contentText,
                ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // The item only opens the confirmation; removal starts from there.
                        showDeleteConfirm(companyInfo, userName);

                    }
                });
        LogUtils.log(TAG, "removeOption:added!");
        return true;
    }

    /**
     * 显示重新邀请/激活操作
     */
    private boolean reinviteOption(final CompanyInfo companyInfo, ActionSheetDialog dialog, int role, final int type) {
        // Uses the same strict role gate as removeOption and skips members whose status is 1.
        LogUtils.log(TAG, "reinvateOption!");
        final int status = companyInfo.getStatus();
        //有管理设置权限
        if (role <= type) {
            LogUtils.debug(TAG, "reinvateOption:no permission to set admin>error!");
            return false;
        }
        if (1 == status) {
            LogUtils.debug(TAG, "reinvateOption:user is avtive already!");
            return false;
        }
        dialog.addItem(getString(R.string.reinvite_team_member),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        showProgressDialog("");
                        // Status 0 reinvites and status 2 reactivates, both in the tapped team;
                        // each result comes back through the member callback, which dismisses
                        // progress.
                        if (status == 0) {
                            userInfoPresenter.reinviteMember(UserInDepartmentInfoActivity.this,
                                    userCode, companyInfo.getDept_id());
                        } else if (2 == status) {
                            userInfoPresenter.reactivateMember(UserInDepartmentInfoActivity.this, userCode, companyInfo.getDept_id());
                        }
                    }
                });
        LogUtils.log(TAG, "reinvateOption:added!");
        return true;
    }

    /**
     * 读取意图携带的参数
     */
    private void readIntentExtras() {
        // start always supplies this bundle; a missing PARENT_NAME or ROOT_TEAM_ID key yields
        // null.
        Bundle bundle = getIntent().getExtras();
        parentId = bundle.getString(PARENT_ID);
        parentName = bundle.getString(PARENT_NAME);
        userCode = bundle.getString(USER_CODE);
        rootTeamId = bundle.getString(ROOT_TEAM_ID);
        userRole = bundle.getInt(USER_ROLE);
    }

    @Override
    public boolean isUserShown() {
        // These three overrides answer questions from the base class; isSelfHidden is true only
        // when the page shows the signed-in user.
        return true;
    }

    @Override
    public boolean canShowViewableContacts() {
        return AppConfig.isViewableContactsEnabled();
    }

    @Override
    public boolean isSelfHidden() {
        return userCode != null && userCode.equals(SessionConfig.getUserCode(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded together with the recorded photoSource; the callback
        // stores the produced path and starts the upload immediately.
        PhotoPicker.getInstance().handleActivityResult(photoSource, 160, 160, this, requestCode, resultCode, data,
                new PhotoPicker.PhotoResultCallback() {
                    @Override
                    public void onResult(PhotoPicker.PhotoResult photoResult) {
                        uploadFilePath = photoResult.getPath();
                        uploadAvatar();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before listeners are bound, and the presenters must
        // exist before refreshView calls them.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        bindButtonListeners();
        initPresenters();
        refreshView();
    }

    @Override
    protected void onDestroy() {
        // Releases each presenter that was created.
        super.onDestroy();
        if (userInfoPresenter != null) {
            userInfoPresenter.destroy();
        }
        if (teamListPresenter != null) {
            teamListPresenter.destroy();
        }
        if (adminPresenter != null) {
            adminPresenter.destroy();
        }
        if (deptExitPresenter != null) {
            deptExitPresenter.destroy();
        }
    }

    /**
     * A contact change or team exit triggers a full reload of both lists.
     */
    public void onEventMainThread(ContactChangedEvent event) {
        refreshView();
    }

    public void onEventMainThread(DeptExitEvent event) {
        refreshView();
    }

    /**
     * 个人信息更新
     */
    public void onEventMainThread(EBModifyUserInfo event) {
        // Events for other members are ignored. userCode must be non-null here because equals is
        // called on it.
        if (!userCode.equals(event.code)) {
            LogUtils.log(TAG, "onEventMainThread:EBModifyUserInfo->code is not match");
            return;
        }
        // Each field present in the event updates the label, the in-memory copy if loaded, and
        // then the local row through updateLocalUserInfo.
        if (event.username != null) {
            nameText.setText(event.username);
            if (userInfo != null) {
                userInfo.setUsername(event.username);
            }
        }
        if (event.telephone != null) {
            phoneText.setText(event.telephone);
            if (userInfo != null) {
                userInfo.setTelephone(event.telephone);
            }
        }
        updateLocalUserInfo(null, event.username, event.telephone);
    }

    /**
     * 群切换结束
     */
    public void onEventMainThread(EBMoveTeamMemberFinished finishedEvent) {
        // After a move only the member details are reloaded; the viewer's team list is left as it
        // was.
        LogUtils.debug(TAG, "onEventMainThread-->EBMoveTeamMemberFinished");
        loadUserInfo();
    }
}
