/*
 * Shows one department's member list on the contacts team screen and turns taps into actions.
 * addData feeds rows into the adapter, and inserts an invite row before the first user when the
 * viewer's role allows it. The adapter's TeamItemClickListener sends taps to the department jump,
 * the add-member screen or showUserDialog. showUserDialog compares the viewer's role in deptData
 * with the tapped user's role and activation status, then builds an action sheet whose items call
 * the admin and member presenters. deptData, parentId and tag are inherited from
 * BaseTeamMemberListFragment, and initView must run before addData because the adapter is attached
 * to the list view that initView finds.
 */
package com.nordevan.pellaro.fragment;

import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.team.MoveTeamMemberActivity;
import com.nordevan.pellaro.activity.team.TeamAddMemberActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.fragment.adapter.TeamMemberListAdapter;
import com.nordevan.pellaro.listener.team.TeamItemClickListener;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.model.team.TeamInviteMemberData;
import com.nordevan.pellaro.presenter.AdminPresenter;
import com.nordevan.pellaro.presenter.TeamAdminPresenter;
import com.nordevan.pellaro.presenter.DeptMemberPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :
 * 通讯录  团队成员列表
 *
 */
public class ContactsTeamMemberListFragment extends BaseTeamMemberListFragment {
    /**
     * Called when "Invite member" is chosen from the chart's title menu (jumpToAddMember); opens the
     * add-member screen with the codes of the user rows currently listed, or null when there are none.
     */
    @Override
    public void onPageShow() {
        // Unlike the adapter's invite handler, this does not copy the root team id and name into
        // deptData first, so the add-member screen gets whatever deptData already holds.
        TeamAddMemberActivity.start(getContext(), parentId, parentName,
                deptData, (ArrayList) getSelectedCodes());
    }

    /**
     * Found in initView; setupAdapter attaches the adapter to it, so it must be set before
     * setupAdapter runs.
     */
    XListView xListView;
    /**
     * Holds the mixed rows (departments, the invite row, users) that getSelectedCodes and
     * needsRefresh scan by type.
     */
    TeamMemberListAdapter adapter;
    /**
     * Department-level and team-level admin presenters are built on the first admin click by
     * initPresenters, not at startup.
     */
    private AdminPresenter deptAdminPresenter;
    private TeamAdminPresenter teamAdminPresenter;
    /**
     * Created in initPresenter and used by the remove and re-invite items; its callbacks close the
     * progress dialog.
     */
    private DeptMemberPresenter memberOperatePresenter;

    /**
     * Creates a fresh adapter on each call and routes row taps: the invite row to the add-member
     * screen, department rows to the jump listener, user rows to showUserDialog.
     */
    private void setupAdapter() {
        adapter = new TeamMemberListAdapter(getActivity());
        xListView.setAdapter(adapter);
        adapter.setTeamItemClickListener(new TeamItemClickListener() {
            @Override
            public void onInviteMemberClick() {
                // Copies the root team identity from the jump listener into deptData before
                // deptData goes to the add-member screen, together with the codes of users already
                // listed (null if none).
                deptData.setRootTeamId(jumpToNewPageListener.getRootTeamId());
                deptData.setRootTeamName(jumpToNewPageListener.getRootTeamName());
                TeamAddMemberActivity.start(getContext(), parentId, parentName,
                        deptData, (ArrayList) getSelectedCodes());
            }

            @Override
            public void onDeptClick(int position, DeptSelfPojo data) {
                if (jumpToNewPageListener != null) {
                    jumpToNewPageListener.jumpToDept(data);
                }
            }

            @Override
            public void onUserClick(int position, UserInDeptPojo data) {
                showUserDialog(position, data);
            }
        });
    }

    /**
     * Called from an admin item's click handler right before a presenter is used. Both blocks are
     * gated on teamAdminPresenter being null, so the first call builds both presenters and later
     * calls reuse them. Every callback only closes the progress dialog opened by that click.
     */
    private void initPresenters() {
        if (teamAdminPresenter == null) {
            AdminPresenter.AdminPresenterCallback deptCallback = new AdminPresenter.AdminPresenterCallback() {
                @Override
                public void onSetAdminSuccess(String userCode) {
                    dismissProgressDialog();
                }

                @Override
                public void onSetAdminFailed(String err) {
                    dismissProgressDialog();
                }

                @Override
                public void onRemoveAdminFailed(String err) {
                    dismissProgressDialog();
                }

                @Override
                public void onRemoveAdminSuccess(String userCode) {
                    dismissProgressDialog();
                }
            };
            deptAdminPresenter = new AdminPresenter(deptCallback);
        }

        if (teamAdminPresenter == null) {
            TeamAdminPresenter.TeamAdminCallback callback = new TeamAdminPresenter.TeamAdminCallback() {
                @Override
                public void onTeamAdminFailed(List<String> err) {
                    dismissProgressDialog();
                }

                @Override
                public void onSetTeamAdminSuccess(String emptyUserCode) {
                    dismissProgressDialog();
                }

                @Override
                public void onRemoveTeamAdminSuccess(String userCode) {
                    dismissProgressDialog();
                }

                @Override
                public void onRemoveTeamAdminFailed(String err) {
                    dismissProgressDialog();
                }
            };
            teamAdminPresenter = new TeamAdminPresenter(callback);
        }
    }

    private TeamInviteMemberData createInviteItem(){
        return new TeamInviteMemberData();
    }

    /**
     * Walks the adapter rows in order and keeps only UserInDeptPojo codes, so [dept, invite, user
     * a, user b] yields [a, b]; returns null with no adapter or no rows, and an empty list when
     * rows exist but none are users.
     */
    private List<String> getSelectedCodes(){
        if(adapter == null){
            return null;
        }
        List<Object> data = adapter.getDataList();
        if(ListUtils.isNotEmpty(data)){
            int size = data == null ? 0 : data.size();
            List<String> codes = new ArrayList<>();
            for(int i = 0; i < size; i ++){
                Object obj = data.get(i);
                if(obj != null && obj instanceof UserInDeptPojo) {
                    codes.add(((UserInDeptPojo) obj).getCode());
                }
            }
            return codes;
        }
        return null;
    }

    /**
     * A null pojo or missing deptData only logs and returns, because both roles are needed below.
     */
    private void showUserDialog(int position, final UserInDeptPojo pojo) {
        if(pojo == null){
            LogUtils.i(tag,"showUserDialog:input is null>error!");
            return;
        }

        if (deptData == null) {
            LogUtils.i(tag, "showUserDialog:mTeamFragmentData is null>error!");
            return;
        }

        //当前用户角色>= 目标角色
        int otherRole = pojo.getRole();
        int myRole = deptData.getRole();

        // For another user, the viewer needs a nonzero role at least equal to the target's; for
        // the viewer's own row, a positive role. Otherwise the profile opens directly and no sheet
        // is built.
        boolean isClickOwnUser = (pojo.getCode().equals(SessionConfig.getUserCode(getContext())));
        if (!isClickOwnUser) {
            if (myRole < otherRole || myRole == 0) {
                LogUtils.i(tag, "showUserDialog:no permission!");
                openPersonageInfo(pojo);
                return;
            }
        } else {
            LogUtils.d(tag, "showUserDialog:click self!");
            if (myRole <= 0) {
                openPersonageInfo(pojo);
                return;
            }

        }
        // Items are added in a fixed order: profile, admin, move, re-invite, remove; admin,
        // re-invite and remove are skipped on the viewer's own row.
        ActionSheetDialog dialog = new ActionSheetDialog(getContext())
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(pojo.getUsername());
        addPersonInfoOption(pojo, dialog, myRole, otherRole);
        if (!isClickOwnUser) {
            addAdminOption(pojo, dialog, myRole, otherRole);
        }
        addMoveDeptOption(pojo, dialog, myRole, otherRole);
        if (!isClickOwnUser) {

            addReInviteOption(pojo, dialog, myRole, otherRole);
            addRemoveOption(pojo, dialog, myRole, otherRole);
        }

        // addMoveDeptOption always adds an item, so a count of 1 means only the move item exists,
        // as for an inactive self row; the profile then opens instead of a one-entry sheet.
        int count = dialog.getItemCount();
        if (count <= 1) {
            openPersonageInfo(pojo);
        } else {
            dialog.show();
        }
    }

    private void openPersonageInfo(UserInDeptPojo pojo){
        PersonageInfoActi.start(getActivity(), pojo.getCode(), pojo.getShowName(), pojo.getAvatar(), true);
    }
    /**
     * 添加个人资料选项
     */
    private void addPersonInfoOption(final UserInDeptPojo pojo,
                                     ActionSheetDialog dialog, int myRole, int otherRole) {
        LogUtils.i(tag, "addPersonInfoOption!");
        // Only activated users (status 1) get a profile item; for others, showUserDialog can still
        // fall back to openPersonageInfo when the sheet ends up with a single item.
        int activeStatus = pojo.getActivated();
        if (activeStatus != 1) {
            LogUtils.i(tag, "addPersonInfoOption:user is not active!");
            return;
        }
        dialog.addItem(getContext().getString(R.string.personage_info),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        openPersonageInfo(pojo);
                    }
                });
    }

    /**
     * In the current department the viewer's role must reach ROLE_TEAM_ADMIN to invite; elsewhere
     * any role above ROLE_NORMAL is enough. A non-null list is changed in place and returned, and
     * a null list is replaced by a new one-item list.
     */
    private List<Object> addInviteItem(List<Object> list) {
        // 加邀请成员Item

        // 是否需要加邀请成员入口
        boolean isNeedAddInviteItem = isCurrentDept() ? deptData.getRole() >= UserDeptRelate.ROLE_TEAM_ADMIN
                : deptData.getRole() > UserDeptRelate.ROLE_NORMAL;
        LogUtils.i(tag, "addDataItemInviteMember:isNeedAddInviteItem=" + isNeedAddInviteItem);
        if (!isNeedAddInviteItem) {
            return list;
        }
        // 找到用户第一次出现的位置,在这个位置插入邀请item
        List<Object> target;
        if (list == null) {
            target = new ArrayList<>();
            target.add(createInviteItem());
        } else {
            // Example: [dept A, dept B, user x] has its first user at index 2, so the list becomes
            // [A, B, invite, x]; with no user rows the invite goes last.
            int userIndex = 0;
            boolean hasUser = false;
            int size = list.size();

            for (int k = 0; k < size; k++) {
                Object obj = list.get(k);
                if (obj instanceof UserInDeptPojo) {
                    hasUser = true;
                    userIndex = k;
                    break;
                }
            }

            if (hasUser) {
                list.add(userIndex, createInviteItem());
            } else {
                list.add(createInviteItem());
            }

            target = list;
        }
        return target;
    }

    private void addAdminOption(final UserInDeptPojo pojo,
                                ActionSheetDialog dialog, int myRole, int otherRole) {
        LogUtils.i(tag, "addAdminOption!");
        // Read before the checks and captured by the click handler, where it chooses team-level or
        // department-level assignment for role 0.
        boolean isTeamFrag = isRootDept();
        // The item needs the team-control switch on, an activated target and canOperateAdmin; any
        // failed check adds nothing.
        if (!AppConfig.isTeamControlOpen()) {
            LogUtils.i(tag, "addAdminOption:control team is closed!");
            return;
        }
        int activeStatus = pojo.getActivated();
        if (activeStatus != 1) {
            LogUtils.i(tag, "addAdminOption:user is not active!");
            return;
        }
        if (!canOperateAdmin(pojo)) {
            LogUtils.d(tag, "addAdminOption:isCanOperateAdmin no permission to set admin>error!");
            return;
        }

        // Role 0 and roles below 5 keep the set-as-admin label; role 5 and up shows remove-admin.
        String showText = getContext().getString(R.string.set_as_admin);
        if (0 == otherRole) {
            showText = getContext().getString(R.string.set_as_admin);
        } else if (otherRole >= 5) {
            showText = getContext().getString(R.string.remove_admin);
        }

        dialog.addItem(showText,
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The progress dialog shown here is closed by the presenter callbacks
                        // built in initPresenters.
                        showProgressDialogIfAlive("");
                        initPresenters();
                        // Role 7 is tested before the general >= 5 branch, so it goes to
                        // team-level removal with the root team id rather than department-level
                        // removal; role 0 sets a team admin on the root dept and a department
                        // admin elsewhere.
                        if (otherRole == 0) {

                            if(!isTeamFrag){
                                deptAdminPresenter.setAdmin(getContext(), pojo.getDeptId(), pojo.getCode());

                            }else{
                                teamAdminPresenter.setTeamAdmin(getContext(),pojo.getDeptId(),pojo.getCode(),pojo.getDeptId());
                            }
                            // 设置管理员
                        } else if (otherRole == 7) {
                            teamAdminPresenter.removeTeamAdmin(getContext(), deptData.getRootTeamId(), pojo.getCode(), pojo.getDeptId());


                        } else if (otherRole >= 5) {
                            deptAdminPresenter.removeAdmin(getContext(), pojo.getDeptId(), pojo.getCode());
                            // 取消管理员
                        }
                    }
                });
        LogUtils.i(tag, "addAdminOption:added!");
    }

    /**
     * 判断是否可以设置或取消管理员权限
     */
    private boolean canOperateAdmin(UserInDeptPojo pojo) {
        int pojoRole = pojo.getRole(); // 目标user角色
        int myRole = deptData.getRole(); // 当前user角色

        // A higher viewer role always allows the change and a lower one always refuses it.
        if (myRole < pojoRole) {
            LogUtils.i(tag, "isCanOperateAdmin:no permission!");
            return false;
        } else if (myRole == pojoRole) {
            // On equal roles a team-admin target cannot be changed, a team-admin viewer can change
            // the target, and otherwise the target must sit deeper than the viewer: viewer depth 1
            // with target depth 3 gives true, with target depth 1 false.
            boolean pojoIsTeamAdmin = isTeamAdmin(pojo.getCode());
            boolean isTeamAdmin = isTeamAdmin(SessionConfig.getUserCode(getContext()));
            if (pojoIsTeamAdmin) {
                return false;
            } else if (isTeamAdmin) {
                return true;
            } else if (deptData.getRole_depth() >= pojo.getDepth()) {
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * 添加转入子团队的选项
     */
    private void addMoveDeptOption(final UserInDeptPojo pojo,
                                   ActionSheetDialog dialog, int myRole, int otherRole) {
        LogUtils.i(tag, "moveDeptOption!");
        // Added with no role or activation check, so every sheet built by showUserDialog has at
        // least this item; the move screen gets the parent dept, parentId and the target's code.
        dialog.addItem(getContext().getString(R.string.change_subteam),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        MoveTeamMemberActivity.gotoMoveTeamMember(getContext(), getParentDept(),
                                parentId, pojo.getCode());
                    }
                });
        LogUtils.i(tag, "moveDeptOption:added!");
    }

    private void addRemoveOption(final UserInDeptPojo pojo, ActionSheetDialog dialog, int myRole,
                                 int otherRole) {
        LogUtils.i(tag, "removeOption!");

        String showText = getContext().getString(R.string.team_member_move_out);
        int activeStatus = pojo.getActivated();
        // Removal needs a strictly higher role than the target. The label is remove-member only
        // for status 0 and move-out for status 1, 2 or any other value.
        if (myRole <= otherRole) {
            LogUtils.i(tag, "removeOption:can't remove ! myrole=" + myRole + " other role=" + otherRole);

        } else {
            if (activeStatus == 0) {
                showText = getContext().getString(R.string.remove_team_member);
            } else if (2 == activeStatus) {
                showText = getContext().getString(R.string.team_member_move_out);
            }

            dialog.addItem(1 == activeStatus ?
                            getContext().getString(R.string.team_member_move_out) : showText,
                    ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // No progress dialog is opened here; memberOperatePresenter must
                            // already exist from initPresenter.
                            memberOperatePresenter.removeMember(getContext(), pojo.getCode(),
                                    parentId);
                        }
                    });
            LogUtils.i(tag, "removeOption:added!");
        }
    }

    private void addReInviteOption(final UserInDeptPojo user, ActionSheetDialog dialog, int myRole,
                                   int otherRole) {
        LogUtils.i(tag, "reInviteOption!");
        final int activated = user.getActivated();
        // Activated users get no re-invite item.
        if (1 == activated) {
            LogUtils.d(tag, "reInviteOption:user is avtive already!");
            return;
        }

        dialog.addItem(getContext().getString(R.string.reinvite_team_member),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        showProgressDialogIfAlive("");
                        // Status 0 re-invites an inactive user and status 2 re-invites one who has
                        // not agreed, both scoped to parentId.
                        if (activated == 0) {
                            memberOperatePresenter.reInviteInactive(getContext(), user.getCode(),
                                    parentId);
                        } else if (2 == activated) {
                            memberOperatePresenter.reInviteUnagreed(getContext(), user.getCode(),
                                    parentId);
                        }
                    }
                });
        LogUtils.i(tag, "reInviteOption:added!");
    }

    @Override
    public void initView() {
        super.initView();
        // The list view must be found before setupAdapter attaches the adapter to it.
        // Pull-to-refresh is on, load-more is off, and this fragment is the refresh listener.
        addContentView(R.layout.fragment_contacts_team_member_list);
        xListView = findView(R.id.xlv_team_list);
        emptyMsgView = findView(R.id.tv_team_msg_empty);
        xListView.setFooterDividersEnabled(false);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setTimeLinearLayout(View.GONE);
        setupAdapter();
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public String getOffset(){
        // Returns "1" when the viewer's role is above ROLE_NORMAL and "0" otherwise or when
        // deptData is missing, the same threshold addInviteItem uses outside the current
        // department.
        if(deptData == null){
            return "0";
        } else  {
            return deptData.getRole() > UserDeptRelate.ROLE_NORMAL ? "1" : "0";
        }
    }
    @Override
    public void initPresenter() {
        super.initPresenter();
        // Its callbacks close the progress dialog on every result, onInviteStart opens it with the
        // given message, and member load results are ignored.
        DeptMemberPresenter.DeptMemberCallback callback = new DeptMemberPresenter.DeptMemberCallback() {

            @Override
            public void onMemberUpdated() {
                dismissProgressDialog();
            }

            @Override
            public void onMemberLoaded(UserInDeptPojo user) {

            }

            @Override
            public void onMemberLoadFailed(String userCode) {

            }

            @Override
            public void onRemoveMemberSuccess() {
                dismissProgressDialog();
            }

            @Override
            public void onRemoveMemberFailed(String err) {
                dismissProgressDialog();
            }

            @Override
            public void onInviteSuccess() {
                dismissProgressDialog();
            }

            @Override
            public void onInviteFailed(String err) {
                dismissProgressDialog();
            }

            @Override
            public void onInactiveInviteFailed(String err) {
                dismissProgressDialog();
            }

            @Override
            public void onUnagreedInviteFailed(String err) {
                dismissProgressDialog();
            }

            @Override
            public void onInviteStart(String msg) {
                showProgressDialogIfAlive(msg);

            }
        };
        memberOperatePresenter = new DeptMemberPresenter(callback);

    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    TextView emptyMsgView;

    @Override
    public void addData(List<Object> list) {
        long t1 = System.currentTimeMillis();
        super.addData(list);
        // The invite row is inserted into the same list that reaches the adapter, so this runs
        // before the empty check. An empty list with invite rights becomes one invite row, while a
        // null list stays null because the list addInviteItem returns is not kept.
        addInviteItem(list);
        if (!ListUtils.isNotEmpty(list)) {
            emptyMsgView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        emptyMsgView.setVisibility(View.GONE);
        // A fallback for a null adapter; it needs xListView from initView.
        if (adapter == null) {
            setupAdapter();
        }
        LogUtils.i(tag, "ContactsTeamMemberListFragment:addData:");
        // Rows are replaced, not appended.
        adapter.clearData();
        adapter.addDataList(list);
        adapter.notifyDataSetChanged();
        long t2 = System.currentTimeMillis();
        //加载耗时行
        LogUtils.d(tag, "ContactsTeamMemberListFragment:addData:getDept time:" + (t2 - t1));
    }

    @Override
    public void onLoadFinished() {
        // Shows the last refresh time stored for this parentId and ends both the refresh and
        // load-more animations.
        xListView.setRefreshTime(RefreshTimeStore.getRefreshTime(getContext(),
                parentId));
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }


    @Override
    public boolean needsRefresh() {
        // True only when the logged-in user's code matches a user row; the scan runs from the end,
        // and the result is false when there is no adapter or no rows.
        if(adapter == null){
            return false;
        }
        List<Object> data = adapter.getDataList();
        if(!ListUtils.isNotEmpty(data)){
            return false;
        }
        String userCode = UserManager.getInstance().getLoginUserCode();
        int size = data == null ? 0 : data.size();
        for(int i = size - 1; i >= 0; i --){
            Object obj = data.get(i);
            if(obj != null && obj instanceof UserInDeptPojo) {
                if(userCode.equals(((UserInDeptPojo)obj).getCode())){
                    return true;
                }
            }
        }
        return false;
    }
}
