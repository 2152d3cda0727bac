/*
 * Shows one department's sub-teams and members in a pull-to-refresh list, and offers actions on a
 * tapped member that depend on the viewer's role. The base class loads the rows and passes them to
 * addData, which builds the adapter on the first non-empty result and wires its item and member
 * listeners. A member tap opens an action sheet whose admin, move, reinvite and remove options are
 * gated by comparing the viewer's role in deptData with the target's role. The presenters built in
 * initPresenter report back through callbacks that close the progress dialog, and some of them
 * post EventBus events so other screens refresh. The refresh time is saved on load-more and read
 * back under the same key when loading finishes.
 */
package com.nordevan.pellaro.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.team.CreateDepartmentActivity;
import com.nordevan.pellaro.activity.team.MoveTeamMemberActivity;
import com.nordevan.pellaro.activity.team.TeamAddMemberActivity;
import com.nordevan.pellaro.activity.team.UserInDepartmentInfoActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.DeptExitEvent;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.fragment.adapter.MyTeamMemberAdapter;
import com.nordevan.pellaro.listener.adapter.DeptItemListener;
import com.nordevan.pellaro.presenter.AdminPresenter;
import com.nordevan.pellaro.presenter.DeptExitPresenter;
import com.nordevan.pellaro.presenter.InviteUserPresenter;
import com.nordevan.pellaro.presenter.DeptMemberPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * description : 团队成员列表
 */

public class TeamMemberListFragment extends BaseTeamMemberListFragment {
    /**
     * The list is set up in initView with pull-to-refresh on and load-more off, and this fragment
     * is its listener.
     */
    XListView listView;
    /**
     * Built lazily by addData on the first non-empty data and then reused; getUserCodes treats
     * null as "no members yet".
     */
    MyTeamMemberAdapter adapter;
    /**
     * Set by loadData and read by addData to log how long a load took.
     */
    long loadStartTime;
    private LinearLayout memberBarLayout;
    private TextView addMemberButton;
    private TextView addSubTeamButton;
    private TextView emptyMsgView;
    /**
     * Set-admin and cancel-admin calls; a success posts EBRefreshDepartList for parentId.
     */
    private AdminPresenter adminPresenter;
    private DeptMemberPresenter memberPresenter;
    /**
     * Invite callbacks; a success shows a dialog, and that dialog closes the progress dialog.
     */
    private InviteUserPresenter userPresenter;
    /**
     * Team-exit calls; a success posts DeptExitEvent.
     */
    private DeptExitPresenter teamPresenter;

    /**
     * Returns the fixed offset "1" on every request.
     */
    @Override
    public String getOffset() {
        return "1";
    }

    @Override
    public void onLoadMore() {
        // Stores the current time under "team_member_list_refresh_time" before delegating, so
        // onLoadFinished can show it.
        saveRefreshTime();
        super.onLoadMore();
    }

    @Override
    public void onLoadFinished() {
        // Reads back the value written by saveRefreshTime under the same key. Both indicators are
        // stopped, because the code does not track whether a refresh or a load-more was running.
        listView.setRefreshTime(
                RefreshTimeStore.getRefreshTime(getContext(), "team_member_list_refresh_time"));
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Replaces the whole list with the new rows. On empty input it shows the empty message, clears
     * any existing adapter and returns. On non-empty input it hides the message, builds the
     * adapter once with deptData and the team admin ids, then refills it. Those two values are
     * captured only when the adapter is first built.
     */
    @Override
    public void addData(List<Object> datas) {
        super.addData(datas);
        if (!ListUtils.isNotEmpty(datas)) {
            emptyMsgView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        emptyMsgView.setVisibility(View.GONE);
        // The adapter and its listeners are created only once; later calls just replace the
        // contents.
        if (adapter == null) {
            adapter = new MyTeamMemberAdapter(getActivity(), deptData, getTeamAdminIds());
            initAdapterListeners();
        }
        LogUtils.info(tag, "TeamMemberListFragment:addData:");
        // Clears before addAll so repeated loads don't append duplicate rows.
        adapter.clear();
        adapter.addAll(datas);
        // The adapter is set again on every non-empty load, even when it is the same instance.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Elapsed time since loadData. If loadStartTime was never set it is still 0, and the
        // logged value is the full current epoch time in milliseconds.
        long loadEndTime = System.currentTimeMillis();
        LogUtils.debug(tag, "getLocalTeamMemberList:addData time:" + (loadEndTime - loadStartTime));
    }

    @Override
    public void initView() {
        super.initView();
        addContentView(R.layout.fragment_team_member_list);
        setRightBackground(R.drawable.icon_generalsetting);
        setMidText(parentName);
        listView = findView(R.id.xlv_team_list);
        addMemberButton = findView(R.id.id_tv_add_team_member);
        addSubTeamButton = findView(R.id.id_tv_add_sub_team);
        memberBarLayout = findView(R.id.id_ll_team_member_bar);
        emptyMsgView = findView(R.id.tv_team_msg_empty);
        listView.setFooterDividersEnabled(false);
        // Pull-to-refresh is the only reload gesture here. Load-more is turned off, so onLoadMore
        // runs only if the base class calls it.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setTimeLinearLayout(View.GONE);
        //super admin or admin can add member.
        if (isCurrentDept() ? deptData.getRole() >= UserDeptRelate.ROLE_TEAM_ADMIN : deptData.getRole() > UserDeptRelate.ROLE_NORMAL) {
            // Reached in the current department when the viewer's role is at least
            // ROLE_TEAM_ADMIN, and elsewhere when it is above ROLE_NORMAL. The bar holds the
            // add-member and add-sub-team buttons.
            memberBarLayout.setVisibility(View.VISIBLE);
        } else {
            memberBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        // Marks the start of a load so addData can log the duration.
        loadStartTime = System.currentTimeMillis();
        super.loadData();
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // Each admin callback closes the progress dialog opened when the admin item was tapped.
        AdminPresenter.AdminPresenterCallback adminPresenterCallback = new AdminPresenter.AdminPresenterCallback() {
            @Override
            public void onSetAdminSucc(String msg) {
                // Posts EBRefreshDepartList with parentId so this department's list reloads with
                // the new admin state; the cancel-success path does the same.
                dismissProgressDialog();
                //刷新列表
                EventBus.getDefault().post(new EBRefreshDepartList(parentId));
            }

            @Override
            public void onSetAdminFailed(String msg) {
                dismissProgressDialog();
            }

            @Override
            public void onCancelAdminSucc(String msg) {
                dismissProgressDialog();
                //刷新列表
                EventBus.getDefault().post(new EBRefreshDepartList(parentId));
            }

            @Override
            public void onCancelAdminFailed(String msg) {
                dismissProgressDialog();
            }
        };
        adminPresenter = new AdminPresenter(adminPresenterCallback);

        // Most callbacks only close the progress dialog. The two get-member callbacks do nothing,
        // and a successful removal does not reload the list here.
        DeptMemberPresenter.DeptMemberCallback callback = new DeptMemberPresenter.DeptMemberCallback() {
            @Override
            public void onShowProgress(String msg) {
                showProgressDialogIfAlive(msg);
            }

            @Override
            public void onRemoveMemberSucc() {
                dismissProgressDialog();
            }

            @Override
            public void onGetMemberFailed(String error) {

            }

            @Override
            public void onReinviteInactiveSucc() {
                dismissProgressDialog();
            }

            @Override
            public void onRemoveMemberFailed(String error) {
                dismissProgressDialog();
            }

            @Override
            public void onReinviteWaitingSucc() {
                dismissProgressDialog();
            }

            @Override
            public void onReinviteInactiveFailed(String error) {
                dismissProgressDialog();
            }

            @Override
            public void onReinviteWaitingFailed(String error) {
                dismissProgressDialog();
            }

            @Override
            public void onGetMemberSucc(UserInDeptPojo deptPojo) {

            }

            @Override
            public void onOperateFailed(String error) {
                dismissProgressDialog();
            }
        };
        memberPresenter = new DeptMemberPresenter(callback);

        InviteUserPresenter.InviteUserCallback inviteCallback = new InviteUserPresenter.InviteUserCallback() {
            @Override
            public void onInviteFailed(String errorCode) {
                // The error code is shown to the user as-is.
                showToast(errorCode);
                dismissProgressDialog();
            }

            @Override
            public void onInviteSucc(User user) {
                // The progress dialog is left open here and closed only when the user taps OK in
                // the success dialog.
                showInviteSuccessDialog();
            }
        };
        userPresenter = new InviteUserPresenter(inviteCallback);
        DeptExitPresenter.DeptExitCallback exitCallback = new DeptExitPresenter.DeptExitCallback() {
            @Override
            public void onShowProgress(String msg) {
                showProgressDialogIfAlive(msg);
            }

            @Override
            public void onExitSucc(String msg) {
                dismissProgressDialog();
                // Posts DeptExitEvent so other listeners can react to the exit.
                EventBus.getDefault().post(new DeptExitEvent());
            }

            @Override
            public void onExitFailed(String msg) {
                dismissProgressDialog();
            }
        };
        teamPresenter = new DeptExitPresenter(exitCallback);
    }

    /**
     * 添加成员、添加子团队按钮的点击监听
     */
    @Override
    public void initListeners() {
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the root team id and name from jumpToNewPageListener onto deptData before
                // starting, so the add-member page receives them inside deptData.
                deptData.setRootTeamId(jumpToNewPageListener.getRootTeamId());
                deptData.setRootTeamName(jumpToNewPageListener.getRootTeamName());
                // The current member codes are passed along; this is null when no adapter exists
                // or it has no rows.
                TeamAddMemberActivity.start(getContext(), parentId, parentName, deptData,
                        (ArrayList) getUserCodes());
            }
        });
        addSubTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens department creation under parentId.
                CreateDepartmentActivity.start(getActivity(), parentId, parentName);
            }
        });
    }

    /**
     * 分页数据加载完成后，初始化相关监听
     */
    private void initAdapterListeners() {
        //给适配器设置监听
        adapter.setItemListener(new DeptItemListener() {
            @Override
            public void onDeptItemClick(int position, DeptSelfPojo data) {
                // Opens a sub-department only when a navigation listener is attached.
                if (jumpToNewPageListener != null) {
                    jumpToNewPageListener.jumpToNewPage(data);
                }
            }

            // A tap on a user row opens the member info page with the member's own dept id and
            // role, plus the root team id from jumpToNewPageListener.
            @Override
            public void onUserItemClick(int position, UserInDeptPojo data) {
                //跳转
                UserInDepartmentInfoActivity
                        .start(getActivity(),
                                data.getDeptId(),
                                parentName,
                                data.getCode(),
                                data.getRole(),
                                jumpToNewPageListener.getRootTeamId()
                        );
            }
        });
        // This is a separate member-click hook from onUserItemClick; it opens the role-gated
        // action sheet.
        adapter.setOnMemberClickListener(new MyTeamMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(int position, UserInDeptPojo deptPojo) {
                showUserDialog(position, deptPojo);
            }
        });
    }

    /**
     * 获取当前部门成员编号列表
     */
    private List<String> getUserCodes() {
        // Returns null rather than an empty list when there is no adapter or no data. Department
        // rows are skipped, so only UserInDeptPojo codes are collected. Example: rows [dept, user
        // "a", user "b"] give ["a","b"].
        if (adapter == null) {
            return null;
        }
        List<Object> datas = adapter.getData();
        if (!ListUtils.isNotEmpty(datas)) {
            return null;
        }
        int length = 0;
        if (datas != null) {
            length = datas.size();
        }
        List<String> codeList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            Object object = datas.get(i);
            if (object != null && object instanceof UserInDeptPojo) {
                codeList.add(((UserInDeptPojo) object).getCode());
            }
        }
        return codeList;
    }

    /**
     * 邀请成功弹框
     */
    private void showInviteSuccessDialog() {
        final CommonDialog dialog = new CommonDialog(getContext()).builder()
                .setMessage(getString(R.string.invite_success_notice));
        dialog.setIcon(R.drawable.icon_invite_success);
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closes the progress dialog opened when the invite started, together with this
                // dialog.
                dismissProgressDialog();
            }
        });

        // Shows the dialog only if it is not already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void saveRefreshTime() {
        // The local time is stored as text in the pattern yyyy-MM-dd HH:mm:ss, using the device's
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        RefreshTimeStore
                .saveRefreshTime(getActivity(), "team_member_list_refresh_time",
                        format.format(new Date()));
    }

    private void showUserDialog(final int position, final UserInDeptPojo data) {
        // Nothing opens if either the tapped member or the viewer's department data is missing.
        if (data == null) {
            LogUtils.info(tag, "showUserDialog:input is null>error!");
            return;
        }
        if (deptData == null) {
            LogUtils.info(tag, "showUserDialog:mTeamFragmentData is null>error!");
            return;
        }
        final int otherRole = data.getRole();
        final int role = deptData.getRole();
        // Decides whether the tap is on the signed-in user, by comparing the member code with the
        // session user code.
        boolean isClickSelf = data.getCode().equals(SessionConfig.getUserCode(getContext()));
        //非sa, admin,不能点击非本人用户
        if (!isClickSelf) {
            // The viewer may act on another member only if their numeric role is not lower.
            // Example: viewer 5 and target 0 continue; viewer 0 and target 5 return with no sheet.
            if (role < otherRole) {
                LogUtils.info(tag, "showUserDialog:no permission!");
                return;
            }
        } else {
            LogUtils.debug(tag, "showUserDialog:click self!");
        }
        ActionSheetDialog dialog = new ActionSheetDialog(getContext()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(data.getUsername());

        // Tapping yourself shows a sheet with only the title. For others, options are added in
        // this order: admin, move, reinvite, remove. Each helper may skip adding its item.
        if (!isClickSelf) {
            //设置管理员
            addAdminOption(data, dialog, role, otherRole);

            //调整部门
            addMoveDeptOption(data, dialog, role, otherRole);

            //重新向用户发送邀请
            addReinviteOption(data, dialog, role, otherRole);

            //移除用户
            addRemoveOption(data, dialog, role, otherRole);
        }

        dialog.show();
    }

    private void showMoveAdminRootDialog(final UserInDeptPojo data) {
        StringBuilder msg = new StringBuilder();
        msg.append(getResources().getString(R.string.general_dept_sure_move_admin_root_user));
        msg.append(" ");
        // Builds the title as the confirm text, a space, the user name and "?". The name is left
        // out when it is null.
        if (data.getUsername() != null) {
            msg.append(data.getUsername());
        }
        msg.append("?");
        ActionSheetDialog dialog = new ActionSheetDialog(getContext()).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle(msg.toString());
        // Confirming opens the move page with the same arguments as the direct move path, so this
        // sheet only adds a confirmation step.
        dialog.addItem(getResources().getString(R.string.general_dept_sure_exit_yes),
                ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        //转移根部门管理员
                        MoveTeamMemberActivity.gotoMoveTeamMember(getContext(),
                                getParentDept(),
                                parentId, data.getCode());
                    }
                });
        dialog
                .show();
    }

    /**
     * 添加设置管理员选项
     */
    private void addAdminOption(final UserInDeptPojo data, ActionSheetDialog dialog, int role, final int otherRole) {
        LogUtils.info(tag, "addAdminOption!");
        // No admin item is added when the viewed department is both the root and the current one,
        // when the control-team switch is off, when the target is not activated (activated != 1),
        // or when canOperateAdmin refuses.
        if (isRootDept() && isCurrentDept()) {
            LogUtils.info(tag, "addAdminOption:root team not allow to operate admin!");
            return;
        }
        if (!AppConfig.isControlTeamOpen()) {
            LogUtils.info(tag, "addAdminOption:control team is closed!");
            return;
        }
        if (data.getActivated() != 1) {
            LogUtils.info(tag, "addAdminOption:user is not active!");
            return;
        }

        if (!canOperateAdmin(data)) {
            LogUtils.debug(tag, "addAdminOption:isCanOperateAdmin no permission to set admin>error!");
            return;
        }
        // The label defaults to set-as-admin; a target role of 5 switches it to remove-admin.
        String adminTitle = getContext().getString(R.string.set_as_admin);
        if (otherRole == 0) {
            adminTitle = getContext().getString(R.string.set_as_admin);
        } else if (otherRole == 5) {
            adminTitle = getContext().getString(R.string.remove_admin);
        }
        dialog.addItem(adminTitle, ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // A progress dialog is shown only for roles 0 and 5, the two cases that
                        // start a presenter call, so each dialog has a callback that closes it.
                        if (otherRole == 0 || otherRole == 5) {
                            showProgressDialogIfAlive("");
                        }
                        if (otherRole == 0) {
                            //设置管理员
                            adminPresenter.setAdmin(getContext(), data.getDeptId(),
                                    data.getCode()
                            );
                        } else if (otherRole == 5) {
                            //取消设置管理员
                            adminPresenter.cancelAdmin(getContext(), data.getDeptId(),
                                    data.getCode()
                            );
                        }
                    }
                });
        LogUtils.info(tag, "addAdminOption:added!");
    }

    /**
     * 添加调整部门选项
     */
    private void addMoveDeptOption(final UserInDeptPojo data, ActionSheetDialog dialog, int role, final int otherRole) {
        LogUtils.info(tag, "moveDeptOption!");

        // The move item is added for every member other than the viewer.
        dialog.addItem(getContext().getString(R.string.change_subteam),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        //移除根部门用户
                        if (isCurrentDept() && otherRole > 0) {
                            // In the current department, a target with role above 0 first gets a
                            // confirmation sheet instead of going straight to the move page.
                            LogUtils.info(tag, "removeOption:current is root team and other is otherRole:" + otherRole);
                            showMoveAdminRootDialog(data);
                            return;
                        }
                        MoveTeamMemberActivity.gotoMoveTeamMember(getContext(),
                                getParentDept(),
                                parentId,
                                data
                                        .getCode());

                    }
                });
        LogUtils.info(tag, "moveDeptOption:added!");
    }


    /**
     * 判断自己能否操作/修改/去除其管理员身份
     *
     * @return isCanOperateAdmin
     */
    private boolean canOperateAdmin(UserInDeptPojo otherData) {
        // Note the naming: role holds the target's role and otherRole holds the viewer's role from
        // deptData.
        int role = otherData.getRole();
        int otherRole = deptData.getRole();
        // A viewer with a lower role cannot change the target's admin state; a higher role falls
        // through to return true.
        if (otherRole < role) {
            LogUtils.info(tag, "isCanOperateAdmin:no permission!");
            return false;
        } else {
            // With equal roles, a target that is a team admin is refused. Otherwise a viewer who
            // is a team admin is allowed. Failing both, the viewer needs a smaller depth. Example:
            // depths 1 and 2 give true; depths 2 and 2 give false.
            if (otherRole == role) {
                boolean isTargetOwner = isTeamAdmin(otherData.getCode());
                boolean isSelfOwner = isTeamAdmin(SessionConfig.getUserCode(getContext()));
                if (isTargetOwner) {
                    return false;
                } else {
                    if (isSelfOwner) {
                        return true;
                    } else {
                        int role_depth1 = deptData.getRole_depth();
                        int role_depth2 = otherData.getDepth();
                        if (role_depth1 < role_depth2) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 去除用户
     */
    private void addRemoveOption(final UserInDeptPojo data, ActionSheetDialog dialog, int role, final int otherRole) {
        LogUtils.info(tag, "removeOption!");
        // The label is the remove-team-member text when activated is 0, and the move-out text for
        // 1, 2 or any other value.
        String removeTitle = getContext().getString(R.string.team_member_move_out);
        int activated = data.getActivated();
        if (activated == 0) {
            removeTitle = getContext().getString(R.string.remove_team_member);
        } else if (2 == activated) {
            //状态为waiting          移除引导请求指令（取消邀请）
            removeTitle = getContext().getString(R.string.team_member_move_out);
        }
        dialog.addItem(1 == activated ?
                        getContext().getString(R.string.team_member_move_out) : removeTitle,
                ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Removal starts at once on tap, with no confirmation step.
                        memberPresenter.removeMember(getContext(), data.getCode(),
                                parentId);
                    }
                });
        LogUtils.info(tag, "removeOption:added!");
    }

    /**
     * 重新邀请
     */
    private void addReinviteOption(final UserInDeptPojo data, ActionSheetDialog dialog, int role, final int otherRole) {
        LogUtils.info(tag, "reinvateOption!");
        final int activated = data.getActivated();
        // Already activated members (activated 1) get no reinvite item.
        if (1 == activated) {
            LogUtils.debug(tag, "reinvateOption:user is avtive already!");
            return;
        }
        dialog.addItem(getContext().getString(R.string.reinvite_team_member),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // Activated 0 goes to reinviteInactiveMember and activated 2 goes to
                        // reinviteWaitingMember.
                        showProgressDialogIfAlive("");
                        //未激活者
                        if (activated == 0) {
                            memberPresenter.reinviteInactiveMember(getContext(), data.getCode(),
                                    parentId);
                        } else if (2 == activated) {
                            //等待加入者
                            memberPresenter.reinviteWaitingMember(getContext(), data.getCode(),
                                    parentId);
                        }
                    }
                });
        LogUtils.info(tag, "reinvateOption:added!");
    }


}
