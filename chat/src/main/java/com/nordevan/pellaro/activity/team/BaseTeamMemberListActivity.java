/*
 * Browses a department tree as a stack of member-list fragments, with a breadcrumb of team names
 * above them. Reading the intent bundle sets the root and current department. Each jumpToNewDept
 * call builds a fragment for currentMode and derives the child's viewable level, role and role
 * depth from the current department. It then pushes that fragment and appends a crumb. Crumbs
 * alternate name and divider, so a click on crumb index i pops back to fragment i/2 and restores
 * deptName, deptId and currentDeptInfo from that fragment. Fragments call back through a listener
 * to open deeper departments and report loaded data, while EventBus events refresh admin data and
 * company authorization.
 */
package com.nordevan.pellaro.activity.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupBiz;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.event.EBRefreshShowTeamSubDept;
import com.nordevan.pellaro.event.EBRefreshTeamMemberFinished;
import com.nordevan.pellaro.fragment.BaseTeamMemberListFragment;
import com.nordevan.pellaro.fragment.ContactsTeamMemberListFragment;
import com.nordevan.pellaro.fragment.MoveTeamMemberFragment;
import com.nordevan.pellaro.fragment.SelectTeamMemberListFragment;
import com.nordevan.pellaro.fragment.TeamMemberListFragment;
import com.nordevan.pellaro.fragment.TeamViewerFragment;
import com.nordevan.pellaro.presenter.CompanyPresenter;
import com.nordevan.pellaro.presenter.DeptChangePresenter;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.FragmentNavigator;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.TextListLinearView;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Function: Team member list with navigation through the team levels
 */
public class BaseTeamMemberListActivity extends KeyBoardControlActi {

    /**
     * Mode constants choose which fragment class jumpToNewDept creates for every level; the
     * constructor starts currentMode at MODE_CONTACTS.
     */
    public static int MODE_CONTACTS = 1;
    public static int MODE_TEAM = 2;
    public static int MODE_SELECT = 3;
    public static int MODE_MOVE = 4;
    public static int MODE_VIEWER = 5;
    /**
     * The viewable contacts text.
     */
    protected TextView viewableContactsText;
    /**
     * The team name scroll view.
     */
    protected HorizontalScrollView teamNameScroll;
    /**
     * The team name list.
     */
    protected TextListLinearView teamNameList;
    /**
     * Holds the fragment stack; fragment position n matches the name crumb at child index 2n in
     * teamNameList.
     */
    protected FragmentNavigator fragmentSwitchUtil;
    /**
     * Second reference to the team name scroll view.
     */
    protected HorizontalScrollView teamNameScrollCopy;

    /**
     * Shortcut to the department's group chat; its visibility and click handler are set only in
     * refreshGroupEntrance.
     */
    protected ImageView groupEntrance;

    /**
     * The Root team id.
     */
     public String rootTeamId;
    /**
     * The Root team name.
     */
     public String rootTeamName;


    /**
     * The Dept name.
     */
    public String deptName;
    /**
     * The Dept id .
     */
    public String deptId;

    /**
     * The current dept.(team being browsed at present)
     */
    public DeptSelfPojo currentDeptInfo;

    /**
     * The root team's DeptSelfPojo
     */
    public DeptSelfPojo rootTeamInfo;
    /**
     * 刷新团队成员列表
     */
    public CompanyPresenter singleTeamMemberPresenter;
    public int currentMode;
    /**
     * refreshGroupEntrance does nothing while this is false, and the constructor starts it as
     * false.
     */
    protected boolean ready;
    private DeptChangePresenter deptPresenter;
    private List<String> adminIdList;
    /**
     * Lets onResume skip the refresh on the first resume, because onCreate has just loaded the
     * first fragment.
     */
    boolean firstResume;

    public BaseTeamMemberListActivity() {
        ready = false;
        currentMode = MODE_CONTACTS;
        firstResume = true;
    }


    /**
     * Apply text style.
     *
     * @param tv the tv
     */
    private void applyTextStyle(TextView tv) {
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        tv.setTextColor(getResources().getColor(R.color.text_black));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
    }

    /**
     * Sets the color of the last team name: black when highlighted, otherwise the group color.
     *
     * @param isHighlight the is highlight
     */
    private void setTeamNameHighlight(boolean isHighlight) {
        if (isHighlight) {
            teamNameList.setLastTextColor(getResources().getColor(R.color.text_black));
        } else {
            teamNameList.setLastTextColor(getResources().getColor(R.color.add_groups_color));
        }
    }

    //团队名称
    private void appendTeamName(final String teamName) {
        // Every name after the first is preceded by a divider view, which keeps names at even
        // child indices and dividers at odd ones; jumpToIndex and goBack depend on that layout.
        TextView tv = new TextView(this);
        tv.setText(teamName);
        applyTextStyle(tv);

        if (teamNameList.getChildCount() > 0) {
            // 上一个取消高亮
            setTeamNameHighlight(false);

            TextView divTv = new TextView(this);
            String divStr = getResources().getString(R.string.contacts_team_member_div);
            divTv.setText(divStr);
            applyTextStyle(divTv);

            // An empty last view counts as a hidden crumb, so the new divider is hidden as well
            // instead of appearing after a blank entry.
            TextView lastDivTv = (TextView) teamNameList.getChildAt(teamNameList.getChildCount() - 1);
            if (lastDivTv != null
                    && TextUtils.isEmpty(lastDivTv.getText())) {
                // 已被隐藏
                LogUtils.i(TAG, "addName 隐藏 > 符号");
                divTv.setVisibility(View.GONE);
            }

            teamNameList.addTextView(divTv);

        }

        teamNameList.addTextView(tv);

        // 新添加的字体为高亮
        setTeamNameHighlight(true);

        // 显示最后一个,并偏移
        teamNameScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                teamNameScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 20);


    }


    /**
     * Click to switch the corresponding page.
     */
    private void bindListListener() {
        teamNameList.setListener(new TextListLinearView.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position is the child index in teamNameList, dividers included, so
                // jumpToIndex must filter out divider clicks.
                jumpToIndex(position);
            }
        });
    }

    private void initPresenters() {

        // Both callbacks only post EBRefreshTeamMemberFinished; screens that subscribe to that
        // event update themselves.
        singleTeamMemberPresenter = new CompanyPresenter(new CompanyPresenter.SingleTeamMemberCallback() {
            @Override
            public void onTeamLoaded(String companyId) {
                // update ui by event bus
                EventBus.getDefault().post(new EBRefreshTeamMemberFinished());
            }

            @Override
            public void onTeamMembersLoaded(List<Object> memberList) {
                // update ui by event bus
                EventBus.getDefault().post(new EBRefreshTeamMemberFinished());
            }
        });

        deptPresenter = new DeptChangePresenter(new DeptChangePresenter.DeptPresenterCallback() {

        });
    }

    private void jumpToLastFragment() {
        // Reloads the members of the top fragment; used after a breadcrumb jump and on every
        // resume except the first.
        final Fragment fragment = fragmentSwitchUtil.getLastFragment();
        if (fragment == null) {
            LogUtils.e(TAG, "onJumpToOldFragment:last fragment is null>error!");
            return;
        }
        BaseTeamMemberListFragment baseTeamMemberListFragment = (BaseTeamMemberListFragment) fragment;
        baseTeamMemberListFragment.refreshMembers();

    }

    /**
     * Gets bundle data.
     */
    public void readBundleData() {
        // Without extras nothing is set, currentDeptInfo stays null, and the jump in initData
        // returns early without adding a fragment.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.e(TAG, "getBundleData:bundle is null>error!");
            return;
        }

        DeptSelfPojo deptSelfPojo = (DeptSelfPojo) bundle.getSerializable("parent_deep_info");
        // The root id and name are read before initParams, so values from the caller take priority
        // over the passed department's own id and name.
        rootTeamId = bundle.getString("parentId");
        rootTeamName = bundle.getString("parentName");
        initParams(deptSelfPojo);
    }


    /**
     * Jump to any level of nav fragment.
     *
     * @param index the index start at 0
     */
    public void jumpToIndex(int index) {
        // A negative index comes from goBack at the first level: one crumb gives 1 - 3 = -2, and
        // the whole screen closes.
        if (index < 0) {
            closeAll();
            LogUtils.e(TAG, "jumpToAppointIndex:index < 0");
            return;
        }

        // Odd indices are divider views, so a click on one changes nothing.
        if (index % 2 != 0) {
            LogUtils.i(TAG, "jumpToAppointIndex:click the '>' ! ");
            return;
        }

        // Name crumbs sit at even indices, so crumb 4 maps to fragment 2 in the navigator.
        fragmentSwitchUtil.backToIndex(index / 2);

        // Drops every crumb after the chosen name so the breadcrumb again ends on it, and the
        // re-highlight then applies to that name.
        teamNameList.removeChildrenFrom(index + 1);

        setTeamNameHighlight(true);

        Fragment fragment = fragmentSwitchUtil.getFragmentByIndex(index / 2);
        if (fragment == null) {
            LogUtils.e(TAG, "itemClick:mManagerUtil.getFragmentByIndex is null>error!");
            return;
        }

        BaseTeamMemberListFragment baseTeamMemberListFragment = (BaseTeamMemberListFragment) fragment;

        // Restored from the fragment because jumpToNewDept left these fields on the deepest
        // department, while each fragment keeps the department it was built for.
        deptName = baseTeamMemberListFragment.getParentName();
        deptId = baseTeamMemberListFragment.getParentId();
        currentDeptInfo = baseTeamMemberListFragment.getDeptData();

        refreshTitle();

        refreshGroupEntrance();
        jumpToLastFragment();
    }

    /**
     * 初始化参数
     *
     * @param deptSelfPojo The dept self pojo.
     */
    public void initParams(DeptSelfPojo deptSelfPojo) {
        LogUtils.i(TAG, "initParams");
        // A null department leaves every field unset, so later calls that need currentDeptInfo
        // return early.
        if (null == deptSelfPojo) {
            LogUtils.i(TAG, "initParams deptSelfPojo is null");
            return;
        }
        currentDeptInfo = deptSelfPojo;
        // Root and current point to the same object until the first jump to another department
        // replaces currentDeptInfo.
        rootTeamInfo = currentDeptInfo;
        //团队名称
        deptName = currentDeptInfo.getDeptName();
        //团队id
        deptId = currentDeptInfo.getDeptId();
        // 这里避免进入下级部门，保存不住整个通讯录的根目录 id
        if(StringUtils.isEmpty(rootTeamId)){
            rootTeamId = currentDeptInfo.getDeptId();
        }
        if(StringUtils.isEmpty(rootTeamName)){
            rootTeamName = currentDeptInfo.getDeptName();
        }
    }

    /**
     * Jump to new dept(done within the page)
     *
     * @param deptSelfPojo  the dept self pojo
     * @param isCleanBefore the clean before
     */
    public void jumpToNewDept(DeptSelfPojo deptSelfPojo, boolean isCleanBefore) {
        if (null == deptSelfPojo) {
            LogUtils.i(TAG, "jumpNew deptInfo is null");
            return;
        }

        BaseTeamMemberListFragment fragment = null;
        // Any mode outside the five constants leaves fragment null.
        if (currentMode == MODE_CONTACTS) {
            fragment = new ContactsTeamMemberListFragment();
        } else if (currentMode == MODE_TEAM) {
            fragment = new TeamMemberListFragment();
        } else if (currentMode == MODE_SELECT) {
            fragment = new SelectTeamMemberListFragment();
        } else if (currentMode == MODE_MOVE) {
            fragment = new MoveTeamMemberFragment();
        } else if (currentMode == MODE_VIEWER) {
            fragment = new TeamViewerFragment();
        }


        Bundle bundle = new Bundle();
        //此处是所在的部门名称
        bundle.putString("parentName", deptSelfPojo.getDeptName());
        //此处是所在的部门id
        bundle.putString("parentId", deptSelfPojo.getDeptId());

        // A root department (parent id "0") skips inheritance: it keeps its role only if it is at
        // least ROLE_TEAM_ADMIN, otherwise it drops to ROLE_NORMAL.
        if (!isRootDept(deptSelfPojo)) {
            if (currentDeptInfo == null || deptSelfPojo == null) {
                LogUtils.e(TAG, "jumpNew:mCurrentDeptInfo or deptInfo is null>error!");
                return;
            }

                /* 子部门的可见性 */
            // 如果角色不是查看者（这种角色没有可见联系人，可见层级的概念），就需要考虑可见性。
            if (currentMode != MODE_VIEWER) {
                // Visibility takes the larger of the child and current values, e.g. child 1 under
                // current 3 becomes 3; viewer mode keeps the child's own value.
                deptSelfPojo.setViewable(deptSelfPojo.getViewable() > currentDeptInfo.getViewable() ? deptSelfPojo.getViewable() : currentDeptInfo.getViewable());
            }

            // A child keeps its own role and role depth only when its role is higher than the
            // current one. Otherwise it takes both from the current department, e.g. current role
            // 2 and child role 1 gives the child role 2 with the current role depth.
            boolean isCurrentRole = false;
            // 角色逻辑，上级部长，下级组员。只能更大，不能更小
            if (deptSelfPojo.getRole() > currentDeptInfo.getRole()) {
                // 界面上角色到部门深度
                isCurrentRole = true;
            } else if (deptSelfPojo.getRole() != currentDeptInfo.getRole()) {
                deptSelfPojo.setRole(currentDeptInfo.getRole());
            }

            if (isCurrentRole) {
                // 别人的部门列表中, 是其在那个部门中可见的层级
                // 我的角色 对应的部门深度
            } else {
                deptSelfPojo.setRole_depth(currentDeptInfo.getRole_depth());

            }
        } else {
            //根目录
            deptSelfPojo.setRole(currentDeptInfo.getRole() >= UserDeptRelate.ROLE_TEAM_ADMIN ? currentDeptInfo.getRole() : UserDeptRelate.ROLE_NORMAL);
        }

        // The root id, root name and company authorization are copied from the department being
        // left, so every level carries the values set at the first level.
        deptSelfPojo.setRootTeamId(rootTeamId);
        deptSelfPojo.setRootTeamName(rootTeamName);
        deptSelfPojo.setCompany_auth(currentDeptInfo.getCompany_auth());


        deptName = deptSelfPojo.getDeptName();
        deptId = deptSelfPojo.getDeptId();
        // The new department becomes current before the bundle and the listener use it, so
        // getCurrentDeptId reports the new level.
        this.currentDeptInfo = deptSelfPojo;

        //请求数据
        bundle.putSerializable("team_fragment_data", currentDeptInfo);
        // The fragment receives its name, id and the adjusted department under
        // "team_fragment_data".
        fragment.setArguments(bundle);

        // 新添加的页面，要求具备更新事件到Activity
        fragment.setJumpToNewPageListener(new BaseTeamMemberListFragment.JumpToNewPageListener() {
            @Override
            public DeptSelfPojo getParentDept() {
                // Fragments get the root department here, not the department one level above them.
                return rootTeamInfo;
            }

            @Override
            public void jumpToNewPage(DeptSelfPojo deptSelfPojo) {
                // Both listener jumps route to jumpToDept, which always passes true for
                // isCleanBefore.
                jumpToDept(deptSelfPojo);
            }

            @Override
            public void jumpToDept(DeptSelfPojo deptSelfPojo) {
                BaseTeamMemberListActivity.this.jumpToDept(deptSelfPojo);
            }

            @Override
            public String getCurrentDeptId() {
                // Returns the activity's deptId at call time, which after further navigation can
                // belong to a different fragment than the caller.
                return deptId;
            }

            @Override
            public void onDataLoaded(String companyId, List<Object> memberList) {
                // Results for any department other than the current one are dropped, e.g. a late
                // load from a fragment that is no longer on top.
                if (!deptId.equals(companyId)) {
                    // 数据错误
                    return;
                }
                refreshGroupEntrance();
            }

            @Override
            public String getRootTeamId() {
                return rootTeamId;
            }

            @Override
            public String getRootTeamName() {
                return rootTeamName;
            }

            @Override
            public List<String> getTeamAdminIds() {
                return adminIdList;
            }
        });

        //添加新的fragment.
        fragmentSwitchUtil.addFragment(R.id.id_fl_team_member, fragment, isCleanBefore);

        //机构名称
        appendTeamName(deptSelfPojo.getDeptName());
        // The title follows deptName, which now holds the new department's name.
        refreshTitle();



    }

    /**
     * Sets the text of the last team name in the list.
     */
    public boolean hasTeamName(String teamName) {
        // Replaces the last crumb's text and returns whatever setLastViewText reports.
        return teamNameList.setLastViewText(teamName);
    }

    /**
     * Init customise views.
     */
    public void initViews() {
        setContentView(R.layout.page_contacts_team_member_list);

        viewableContactsText = (TextView) findViewById(R.id.tv_viewable_contacts);
        teamNameScroll = (HorizontalScrollView) findViewById(R.id.id_scr_team_name_list);
        teamNameList = (TextListLinearView) findViewById(R.id.id_ll_team_name_list);
        // Looked up with the same view id as teamNameScroll, so both fields reference one view.
        teamNameScrollCopy = (HorizontalScrollView) findViewById(R.id.id_scr_team_name_list);

        groupEntrance = (ImageView) findViewById(R.id.id_iv_team_group_entrance);

        setLeftRightCloseVisible(View.VISIBLE);
    }

    /**
     * Jump to dept.
     *
     * @param deptSelfPojo the dept self pojo
     */
    public void jumpToDept(DeptSelfPojo deptSelfPojo) {
        // Always passes true for isCleanBefore, so fragment pushes from listeners and from
        // initData behave alike.
        jumpToNewDept(deptSelfPojo, true);
    }

    /**
     * Init customise data.
     */
    public void initData() {
        // Created here, after initViews, because jumpToDept immediately adds a fragment through
        // it.
        fragmentSwitchUtil = new FragmentNavigator(this);

        jumpToDept(currentDeptInfo);

        refreshTeamAdminList();
    }

    /**
     * Is root dept boolean.
     *
     * @param deptSelfPojo the dept self pojo
     * @return the boolean
     */
    public boolean isRootDept(DeptSelfPojo deptSelfPojo) {
        if(deptSelfPojo == null) {
            return false;
        }
        // Parent id "0" marks the root; a null department is not root.
        return "0".equals(deptSelfPojo.getParentId()) ? true : false;
    }

    @Override
    protected void clickBack() {
        // Back steps up one breadcrumb level rather than closing the screen.
        goBack();
    }

    /**
     * 刷新团队群
     */
    protected void refreshGroupEntrance() {
        if (!ready) {
            return;
        }
        if (currentDeptInfo == null || groupEntrance == null) {
            return;
        }

        // A sub_group of 1 means the department has a group chat. The entrance shows for the root
        // department or when isMeInCurrentDept returns true, otherwise it is hidden.
        if (currentDeptInfo.getSub_group() == 1) {
            // 我在这个部门
            if (isRootDept(currentDeptInfo) || isMeInCurrentDept()) {
                groupEntrance.setVisibility(View.VISIBLE);
            } else {
                groupEntrance.setVisibility(View.GONE);
            }
            groupEntrance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeated quick taps are ignored so only one lookup and chat launch starts.
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    // The group is looked up on Task.BACKGROUND_EXECUTOR. The chat is then started in the
                    // continuation.
                    Task.call(new Callable<Group>() {
                        @Override
                        public Group call() {
                            // The database lookup runs on the background executor, keeping it off
                            // the UI thread.
                            GroupBiz groupBiz = DatabaseManager
                                    .getBiz(GroupBiz.class);
                            return groupBiz.getGroupById(currentDeptInfo.getGroup_id());
                        }
                    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Group, Object>() {
                        @Override
                        public Object then(Task<Group> task) {
                            // If the lookup failed or found no group, the chat still opens, with
                            // an empty name.
                            String groupName = (task.getResult() != null
                                    && task.getError() == null) ? task
                                    .getResult().getGroupName() : "";
                            // The continuation runs on UI_THREAD_EXECUTOR, so the activity is
                            // started from the main thread.
                            GroupChatActivity.start(BaseTeamMemberListActivity.this,
                                    1,
                                    currentDeptInfo.getGroup_id(),
                                    groupName,
                                    "");
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            });
        } else {
            groupEntrance.setVisibility(View.GONE);
        }
    }

    protected boolean isMeInCurrentDept() {
        Fragment fragment = fragmentSwitchUtil.getLastFragment();
        if (fragment == null) {
            LogUtils.e(TAG, "isMeInCurrentDept:last fragment is null>error!");
            return false;
        }
        BaseTeamMemberListFragment baseTeamMemberListFragment = (BaseTeamMemberListFragment) fragment;
        // Answers with the top fragment's needsRefresh result; with no top fragment the answer is
        // false.
        if (baseTeamMemberListFragment.needsRefresh()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * check update team member info
     */
    public void checkUpdateTeamMember() {
        if (singleTeamMemberPresenter == null || currentDeptInfo == null) {
            LogUtils.e(TAG, "checkUpdateTeamMember:mSingleTeamMemberPresenter or mCurrentDeptInfo is null>error!");
            return;
        }
        // Checks the members of the current department's root team, not of the current department;
        // results return through the callbacks as EBRefreshTeamMemberFinished.
        singleTeamMemberPresenter.checkTeamMember(currentDeptInfo.getRootTeamId());
    }

    /**
     * 更新团队管理员列表
     */
    public void refreshTeamAdminList() {
        if (rootTeamInfo == null) {
            LogUtils.e(TAG, "refreshTeamAdminList:mRootTeamInfo is null>error!");
            return;
        }

    }

    /**
     * Back to last level nav.
     */
    public void goBack() {
        // With crumbs laid out as name, divider, name, divider, name, a count of 5 gives index 2,
        // the previous name; a count of 1 gives -2, which closes everything.
        jumpToIndex(teamNameList.getCurrentChildCount() - 3);
    }

    /**
     * Back to first level nav.
     */
    public void closeAll() {
        // Calls the superclass back handling directly, because this class overrides clickBack to
        // go up one level, then clears the fragment stack.
        super.clickBack();
        fragmentSwitchUtil.clearAll();
    }

    /**
     * Refresh title.
     */
    public void refreshTitle() {
        // onTitleRefreshed is an empty hook here, called after every title change.
        setMidText(deptName);
        onTitleRefreshed();
    }

    public void onTitleRefreshed() {

    }

    protected void jumpToAddMember() {
        Fragment fragment = fragmentSwitchUtil.getLastFragment();
        if (fragment == null) {
            LogUtils.e(TAG, "jumpToAddMemberPage:last fragment is null>error!");
            return;
        }
        BaseTeamMemberListFragment baseTeamMemberListFragment = (BaseTeamMemberListFragment) fragment;
        // Calls onPageShow on the top fragment; nothing happens when the stack is empty.
        baseTeamMemberListFragment.onPageShow();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The close button leaves all levels at once, unlike back, which goes up one level.
        if (view.getId() == R.id.leftRightClose) {
            closeAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the bundle sets currentDeptInfo, views must exist before the listener
        // binds, and initData needs both to push the first fragment.
        readBundleData();
        initViews();
        bindListListener();
        initPresenters();
        initData();
    }

    /**
     * 刷新部门数据
     *
     * @param event the event
     */
    public void onEventMainThread(final EBRefreshDepartList event) {
        LogUtils.i(TAG, "onEventMainThread-->EBRefreshDepartList");
        if (StringUtils.isEmpty(event.deptId)) {
            LogUtils.i(TAG, "onEventMainThread-->EBRefreshDepartList:event.deptId is null>error!");
            return;
        }

        if (rootTeamInfo == null) {
            LogUtils.e(TAG, "onEventMainThread:EBRefreshDepartList:mRootTeamInfo is null>error!");
            return;
        }

        // Only changes to the root department refresh the admin list; events for other departments
        // are ignored.
        if (event.deptId.equals(rootTeamInfo.getDeptId())) {
            refreshTeamAdminList();
        }
    }

    public void onEventMainThread(final EBRefreshShowTeamSubDept event) {
        LogUtils.i(TAG, "onEventMainThread-->EBRefreshShowTeamSubDept");
        if (currentDeptInfo != null) {
            // Both are updated because later jumps copy company_auth from currentDeptInfo; at the
            // first level they are the same object.
            currentDeptInfo.setCompany_auth(event.getCompanyAuth());
        }
        if (rootTeamInfo != null) {
            rootTeamInfo.setCompany_auth(event.getCompanyAuth());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes reload the top fragment's members, since data may have changed while
        // another screen was in front.
        if (firstResume) {
            firstResume = false;
        } else {
            jumpToLastFragment();
        }
    }

}
