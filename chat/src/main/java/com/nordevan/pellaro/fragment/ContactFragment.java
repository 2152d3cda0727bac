/*
 * Drives the contacts screen: a pull-to-refresh list of users whose header rows lead to search,
 * friend requests, groups, adding contacts, creating an organization and a list of departments.
 * onViewReady builds the views, then the presenters, and starts loading only if a session exists.
 * Presenter callbacks fill the shared contactUsers list and the company adapter, and update the
 * unread-request badge and the invite controls. EventBus handlers run on the main thread and
 * re-trigger these loads; a local contact reload that arrives while the fragment is paused is held
 * in pendingRefresh until onResume. onDestroy unregisters from EventBus and then releases the
 * user-list and team-list presenters.
 */
package com.nordevan.pellaro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ApplyFriendActi;
import com.nordevan.pellaro.activity.GroupListActivity;
import com.nordevan.pellaro.activity.InviteNewUserActi;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.contacts.AddContactsActivity;
import com.nordevan.pellaro.activity.search.BaseSearchActivity;
import com.nordevan.pellaro.activity.team.ContactsTeamMemberListActivity;
import com.nordevan.pellaro.activity.team.CreateTeamActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.EBInviteFriendToggle;
import com.nordevan.pellaro.event.ApplyFriendRefreshEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.event.ContactListRefreshEvent;
import com.nordevan.pellaro.event.LocalTeamListRefreshEvent;
import com.nordevan.pellaro.event.EBRefreshShowTeamSubDept;
import com.nordevan.pellaro.event.RefreshTeamListEvent;
import com.nordevan.pellaro.event.ApplyListChangedEvent;
import com.nordevan.pellaro.event.ContactListChangedEvent;
import com.nordevan.pellaro.event.ChangeTeamOwnerEvent;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.fragment.adapter.CompanyAdapter;
import com.nordevan.pellaro.fragment.adapter.ContactAdapter;
import com.nordevan.pellaro.manager.LoadingManager;
import com.nordevan.pellaro.presenter.InviteEnabledPresenter;
import com.nordevan.pellaro.presenter.FriendOperatePresenter;
import com.nordevan.pellaro.presenter.DeptListPresenter;
import com.nordevan.pellaro.presenter.TeamMemberPresenter;
import com.nordevan.pellaro.presenter.UnreadApplyPresenter;
import com.nordevan.pellaro.presenter.UserListPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.ContactPopupMenu;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.nordevan.pellaro.view.contract.wight.SideBar;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 描述:通讯录
 *
 */
public class ContactFragment extends BaseFragment implements XListView.XListViewListener {
    /**
     * Letter index at the list edge; it writes the touched letter into pinyinText and scrolls
     * contactListView to that letter's section.
     */
    private SideBar sideBar;
    private TextView pinyinText;
    private XListView contactListView = null;
    private ContactAdapter contactAdapter;
    private CompanyAdapter companyAdapter;
    /**
     * Backing data for ContactAdapter and for row clicks. Each user-list result clears and refills
     * it in place rather than replacing it, so the list object handed to the adapter at
     * construction stays the one being updated.
     */
    private List<User> contactUsers = new ArrayList<>();
    private boolean firstLoad = true;
    /**
     * True between onResume and onPause; decides whether a local contact reload runs at once or is
     * deferred.
     */
    private boolean resumed = false;
    /**
     * Set when a local contact reload is requested while paused; onResume runs it and
     * refreshRecentMsg clears it.
     */
    private boolean pendingRefresh = false;
    private UserListPresenter contactListPresenter;
    private UserListPresenter.ContactListListener contactListListener;
    private DeptListPresenter teamListPresenter; // 获取群组列表(部门、组织)
    private DeptListPresenter.DeptListCallback teamListListener; // 获取群组列表回调接口
    private UnreadApplyPresenter.UnreadCountPresenter unreadCountPresenter; //未处理的好友申请的数量
    private FriendOperatePresenter friendOperatePresenter;
    private RelativeLayout searchLayout; //搜索的布局
    private RelativeLayout applyFriendLayout;
    private RelativeLayout groupLayout; //群组布局
    private RelativeLayout addContactsLayout; // 添加联系人布局
    private View belowAddContactLine; // 添加联系人下方的线
    private ListView companyListView; //企业
    private TextView unreadBadge;
    private ContactPopupMenu inviteMenu; // 邀请菜单
    /**
     * Also controls the add-contacts header row, the right title button and whether the loading
     * animation on that button is started.
     */
    private boolean inviteEnabled; // 是否显示邀请
    /**
     * Created lazily by getLoadingManager on rightLayout, so callers go through that method rather
     * than this field.
     */
    private LoadingManager loadingManager;

    private TeamMemberPresenter teamMemberPresenter; //检测群成员变化
    private View aboveCompanyLine;

    private RelativeLayout createOrgLayout; // 创建公司布局
    private View aboveCreateOrgLine;
    private InviteEnabledPresenter createOrgPresenter;
    boolean hasLoaded = false;
    boolean shouldRefreshOnShow = false;


    /**
     * 删除好友前，将好友进行二次确认提醒
     *
     * @param code 好友的code
     */
    private void showConfirmDeleteFavoriteDialog(final String code) {
        // Reached from isUserInTeam after a user row is clicked; an empty code logs and shows no
        // dialog.
        LogUtils.log(tag, "showConfirmDeleteFavoriteDialog code->" + code);
        if (TextUtils.isEmpty(code)) {
            LogUtils.log(tag, "showConfirmDeleteFavoriteDialog code is null");
            return;
        }
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
        actionSheetDialog.setTitle(getActivity().getString(R.string.are_you_sure_to_delete_this_friend));//标题
        actionSheetDialog.addSheetItem(getActivity().getString(R.string.yes),
                ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.OnItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // The outcome comes back through onDeleteFriendSuccess or
                        // onDeleteFriendFailed, each of which shows a toast and dismisses the
                        // progress dialog.
                        friendOperatePresenter.deleteFriend(code, 0);
                    }
                });
        actionSheetDialog.show();
    }

    /**
     * 设置所有部门
     *
     * @param companyList 所有部门信息
     */
    private void showCompanyList(List<DeptSelfPojo> companyList) {
        // A null or empty list leaves the divider above the company list as the caller set it
        // (showTeamList hides it first), while a non-empty list shows it.
        if (!ListUtils.isNotEmpty(companyList)) {
            LogUtils.log(tag, "setCompanyAdapter:companyList is null>error!");
        } else {
            aboveCompanyLine.setVisibility(View.VISIBLE);
        }
        // The adapter is built once and the click listener is attached right after construction,
        // because initCompanyAdapter dereferences companyAdapter; later results only go through
        // setData.
        if (companyAdapter == null) {
            companyAdapter = new CompanyAdapter(getActivity(), companyList);
            initCompanyAdapter();
            companyListView.setAdapter(companyAdapter);
        } else {
            LogUtils.log(tag, "CompanyAdapter notifyDataSetChanged");
            companyAdapter.setData(companyList);
        }
    }

    /**
     * Shows or hides the create-organization row and its divider together; each view is
     * null-checked, so a call before initHeaderView has found them is skipped.
     */
    private void setCreateOrgVisible(boolean isVisible) {
        if (createOrgLayout != null) {
            createOrgLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (aboveCreateOrgLine != null) {
            aboveCreateOrgLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must run after initViews, because the callbacks here touch views found there, and before
     * loadData, which calls these presenters.
     */
    private void initPresenters() {
        contactListListener = new UserListPresenter.ContactListListener() {
            @Override
            public void getUserListError(String msg) {
                LogUtils.log(tag, "getUserListError:callback->msg:" + msg);
                showToast(msg);
                dismissProgressDialog();
                // The adapter is still refreshed on error, so it gets created on the first load
                // even with no data, and finishRefresh stops the pull indicator.
                refreshContactAdapter();
                finishRefresh();
            }

            @Override
            public void showUserList(List<User> userList) {
                LogUtils.log(tag, "showUserList:callback");
                dismissProgressDialog();
                // The list is cleared before the null check, so a null result empties the
                // displayed contacts instead of keeping the previous ones.
                contactUsers.clear();
                if (userList == null) {
                    LogUtils.logError(tag, "showUserList:userList>error!");
                    refreshContactAdapter();
                    finishRefresh();
                    return;
                }
                contactUsers.addAll(userList);
                refreshContactAdapter();
                finishRefresh();
                //刷新一次会话列表
                EventBus.getDefault().post(new RefreshChatEvent());
            }
        };
        contactListPresenter = new UserListPresenter(contactListListener);
        teamListListener = new DeptListPresenter.DeptListCallback() {
            @Override
            public void showGetTeamListError(String msg) {
                LogUtils.log(tag, "showGetTeamListError:callback msg:" + msg);
            }

            @Override
            public void showTeamList(List<DeptSelfPojo> departmentList, int teamSize) {
                // A null department list is replaced with an empty one so the size log and
                // showCompanyList always get a list; the empty case only logs.
                if (!ListUtils.isNotEmpty(departmentList)) {
                    LogUtils.log(tag, "showTeamList.callback:departmentList is null>error!");
                    LogUtils.log(tag, "showTeamList team is empty ，but not goto CreateTeamEnterActivity");
                    if (departmentList == null) {
                        departmentList = new ArrayList<>();
                    }
                }
                LogUtils.log(tag, "showTeamList.callback:departmentList.size:" + departmentList.size());
                // The divider is hidden first and showCompanyList turns it back on only for a
                // non-empty list, e.g. 0 departments leaves it GONE and 3 departments make it
                // VISIBLE.
                aboveCompanyLine.setVisibility(View.GONE);
                showCompanyList(departmentList);
                //刷新一次会话列表
                EventBus.getDefault().post(new RefreshChatEvent());
            }

            @Override
            public void showCreateMyOrganization(boolean isShow) {
                LogUtils.log(tag, "showCreateMyOrganization isShow=" + isShow);
                setCreateOrgVisible(isShow);
            }
        };
        teamListPresenter = new DeptListPresenter(teamListListener);
        // Built with a null callback; onResume only asks it to check for team member changes.
        teamMemberPresenter = new TeamMemberPresenter(null);
    }

    private void setInviteEnabled(boolean isEnable) {
        // Only stores the flag; callers follow it with the update methods so the views change, as
        // onInviteEnabledResult and the toggle event handler do.
        inviteEnabled = isEnable;
    }

    /**
     * 释放Presenter
     */
    private void releasePresenters() {
        if (contactListPresenter != null) {
            contactListPresenter.release();
        }
        if (teamListPresenter != null) {
            teamListPresenter.release();
        }
    }

    /**
     * 初始界面
     */
    private void initViews() {
        setMidTextRes(R.string.contact);
        setRightBackground(R.drawable.butn_invite);
        addContentView(R.layout.fragment_contact);
        setLeftVisibility(View.GONE);
        contactListView = findView(R.id.lv_contact);
        // Pull-to-refresh is enabled and load-more disabled, so onRefresh is the only XListView
        // callback that does work.
        contactListView.setFooterDividersEnabled(false);
        contactListView.setPullRefreshEnable(true);
        contactListView.setPullLoadEnable(false);
        contactListView.setXListViewListener(this);
        // contactListView has to be found before this call, since the header is attached to it
        // there.
        initHeaderView();
        sideBar = findView(R.id.sidrbar);
        pinyinText = findView(R.id.tv_pinyin);
        sideBar.setTextView(pinyinText);
        //字母索引触摸事件
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (contactAdapter != null) {
                    // The first character of the touched string is the section key; a result of -1
                    // means no contact falls under that letter and the list does not move.
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    LogUtils.log(tag, "onTouchingLetterChanged position =" + position);
                    if (position != -1) {
                        // The adapter position is offset by two rows to get the list row, e.g.
                        // adapter position 5 selects row 7.
                        contactListView.setSelection(position + 2);
                    }
                }
            }
        });
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows report id -1 through ListView's header wrapper, so taps on the
                // header area return here and are left to the header views' own click listeners.
                if (id <= -1) {
                    return;
                }
                // The item id is used directly as an index into contactUsers.
                User targetInfo = contactUsers.get((int) id);
                if (targetInfo == null) {
                    LogUtils.logError(tag, "mContactListView->onItemClick:userInfo is null>error!");
                    return;
                }
                PersonageInfoActi.start(getActivity(), targetInfo.getCode(), targetInfo.getShowName(), targetInfo.getAvatar(), true);
            }
        });
        // Does nothing while inviteEnabled is false, e.g. before the invite check started in
        // loadData has answered.
        updateInviteLoading();
    }

    /**
     * 更新邀请loading状态
     */
    private void updateInviteLoading() {
        // Only starts the animation; it is stopped through finish in onClick or pause in
        // onHiddenChanged.
        if (inviteEnabled) {
            getLoadingManager().start();
        }
    }

    /**
     * Creating on first use lets onHiddenChanged and onClick call the manager even when
     * updateInviteLoading never started it.
     */
    private LoadingManager getLoadingManager() {
        if (loadingManager == null) {
            loadingManager = new LoadingManager(1, rightLayout);
        }
        return loadingManager;
    }

    /**
     * 初始化头部
     */
    private void initHeaderView() {
        // Inflated with no parent and then attached as a list header, so these rows scroll
        // together with the contacts.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_contact_head, null);
        searchLayout = headerView.findViewById(R.id.layout_search);
        // Header rows send their clicks to this fragment's onClick, which dispatches on the view
        // id.
        searchLayout.setOnClickListener(this);
        applyFriendLayout = headerView.findViewById(R.id.layout_apply_friend);
        applyFriendLayout.setOnClickListener(this);
        groupLayout = headerView.findViewById(R.id.layout_group);
        groupLayout.setOnClickListener(this);
        addContactsLayout = headerView.findViewById(R.id.layout_add_contacts);
        belowAddContactLine = headerView.findViewById(R.id.line_below_add_contact);
        aboveCompanyLine = headerView.findViewById(R.id.line_above_company);
        addContactsLayout.setOnClickListener(this);
        unreadBadge = headerView.findViewById(R.id.tv_badge);
        companyListView = headerView.findViewById(R.id.listview_company);
        // The header is attached here, before refreshContactAdapter sets any adapter on the list.
        contactListView.addHeaderView(headerView, null, true);
        contactListView.setHeaderDividersEnabled(false);
        createOrgLayout = headerView.findViewById(R.id.layout_create_my_org);
        aboveCreateOrgLine = headerView.findViewById(R.id.line_above_create_my_org);
        createOrgLayout.setOnClickListener(this);

    }

    private void updateAddContactsVisibility() {
        // The row and its divider share one visibility value, so they appear or vanish together.
        int visibility = inviteEnabled ? View.VISIBLE : View.GONE;
        addContactsLayout.setVisibility(visibility);
        belowAddContactLine.setVisibility(visibility);
    }

    private void loadData() {
        // The progress dialog is dismissed by either user-list callback, not by the team, unread
        // or invite loads.
        showProgressDialogRes(R.string.get_company_ing);
        //显示联系人列表
        contactListPresenter.loadUserList();
        loadUnreadCount();
        if (AppConfig.isTeamEnabled()) {
            // Without teams enabled in AppConfig, showTeamList and showCreateMyOrganization are
            // not triggered from here.
            teamListPresenter.loadTeamList();
        }
        // A new InviteEnabledPresenter is created on every loadData call. Only the latest one delivers to
        // this fragment's callback.
        initCreateOrgPresenter();
        createOrgPresenter.checkInviteEnabled();
    }

    private void initCreateOrgPresenter() {
        // Each result stores the flag, then refreshes the add-contacts row, the right title button
        // and the loading animation, the same sequence as the EBInviteFriendToggle handler.
        createOrgPresenter = new InviteEnabledPresenter(new InviteEnabledPresenter.AdminCallback() {

            @Override
            public void onInviteEnabledResult(boolean isEnabled) {
                setInviteEnabled(isEnabled);
                updateAddContactsVisibility();
                updateInviteLayoutVisibility();
                updateInviteLoading();
            }
        });
    }

    private void updateInviteLayoutVisibility() {
        setRightVisibility(inviteEnabled ? View.VISIBLE : View.GONE);
    }

    private void refreshContactAdapter() {
        // The first call builds the adapter and wires friend operations to it; later calls only
        // notify, relying on contactUsers having been refilled in place.
        if (contactAdapter == null) {
            if (contactUsers != null) {
                contactAdapter = new ContactAdapter(getActivity(), contactUsers);
                initFriendOperatePresenter();
                contactListView.setAdapter(contactAdapter);
            }
        } else {
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化好友操作
     */
    private void initFriendOperatePresenter() {
        // Generic failures and results are ignored; only the delete outcomes and the
        // team-membership answer act.
        FriendOperatePresenter.FriendOperateListener operateListener = new FriendOperatePresenter.FriendOperateListener() {
            @Override
            public void onOperateFailed(String msg) {

            }

            @Override
            public void onDeleteFriendSuccess(String targetCode, int code) {
                showToast(getResources().getString(R.string.contacts_del_success));
                dismissProgressDialog();
            }

            @Override
            public void onOperateResult(String targetCode, String result) {

            }

            @Override
            public void isUserInTeam(String code, boolean isIn) {
                LogUtils.log(tag, "isUserInTeam code->" + code + ",isIn->" + isIn);
                // The confirm dialog opens whatever isIn is; the value is only logged.
                showConfirmDeleteFavoriteDialog(code);
            }

            @Override
            public void onDeleteFriendFailed(String targetCode, int errorCode) {
                showToast(getResources().getString(R.string.network_failed));
                dismissProgressDialog();
            }
        };
        friendOperatePresenter = new FriendOperatePresenter(operateListener);
        contactAdapter.setOnUserClickListener(new ContactAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(int position, User user) {
                // A user row click starts the chain: membership check, then the isUserInTeam
                // callback, then the confirm dialog, then deleteFriend.
                friendOperatePresenter.checkUserInTeam(user.getCode());
            }
        });
    }

    /**
     * 初始化企业(部门、组织)的适配器
     */
    private void initCompanyAdapter() {
        companyAdapter.setOnDeptClickListener(new CompanyAdapter.OnDeptClickListener() {
            @Override
            public void onDeptClick(int pos, DeptSelfPojo dept) {
                // Each department row opens its member list, passing the whole DeptSelfPojo.
                ContactsTeamMemberListActivity.launch(getActivity(), dept);

            }
        });
    }

    private void refreshRecentMsg() {
        if (contactListPresenter == null) {
            LogUtils.logError(tag, "refreshRecentMsg:mRecentMsgPresenter is null>error");
            return;
        }
        // The flag is cleared before reloading, so a deferred reload runs once per request.
        pendingRefresh = false;
        contactListPresenter.reloadUserList(true);
    }

    /**
     * 保存刷新时间
     */
    private void saveRefreshTime() {
        // Format and key must match what finishRefresh reads back; the time is stored when a pull
        // starts, not when it finishes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        RefreshTimeStore.saveRefreshTime(getActivity(), "contact_fragment_refresh_time",
                format.format(new Date()));
    }

    /**
     * 完成刷新
     */
    private void finishRefresh() {
        // Shows the stored time and stops both pull animations; called on success, on error and
        // when no session exists.
        contactListView.setRefreshTime(RefreshTimeStore.getRefreshTime(getActivity(), "contact_fragment_refresh_time"));
        contactListView.stopRefresh();
        contactListView.stopLoadMore();
    }


    /**
     * 更新未读申请数
     */
    private void updateBadge(int badge) {
        // A count of 0 hides the badge; any other count shows it.
        if (badge == 0) {
            unreadBadge.setVisibility(View.GONE);
        } else {
            unreadBadge.setVisibility(View.VISIBLE);
            String badgeText = badge + "";
            // Counts of 100 or more collapse to a fixed text, e.g. 42 shows 42 and 150 shows 99+.
            if (badge >= 100) {
                badgeText = "99+";
            }
            unreadBadge.setText(badgeText);

        }
    }

    private void loadUnreadCount() {
        // The presenter is created once and reused; each call starts a new count load whose result
        // goes to updateBadge.
        if (unreadCountPresenter == null) {
            unreadCountPresenter = new UnreadApplyPresenter.UnreadCountPresenter(new UnreadApplyPresenter.UnreadCountPresenter.UnreadCountCallback() {
                @Override
                public void onUnreadCount(int unreadApplyCount) {
                    updateBadge(unreadApplyCount);
                }
            });
        }
        unreadCountPresenter.loadUnreadCount();
    }

    @Override
    public void onRefresh() {
        // The refresh time is saved before the login check, so even a pull while logged out
        // updates it.
        saveRefreshTime();
        if (SessionConfig.hasLogin(getActivity().getApplicationContext())) {
            //获取好友列表
            contactListPresenter.refreshUserList(true);
            //请求群分组
            if (AppConfig.isTeamEnabled()) {
                teamListPresenter.requestTeamList();
            }
        } else {
            // Without a session nothing is requested, so the pull indicator has to be stopped
            // here.
            finishRefresh();
        }
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // 注册事件订阅
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Views are set up before presenters, since presenter callbacks use the views, and data
        // loads only with a session.
        initViews();
        initPresenters();
        //如果已经登录
        if (SessionConfig.hasLogin(getActivity().getApplicationContext())) {
            loadData();
        } else {
            LogUtils.logError(tag, "onCreate:hasLogin is false>error!");
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_invite_new_user:
                inviteMenu.dismiss();
                LogUtils.log(tag, "layout_invite_new_user");
                ActivityUtils.startActivity(getActivity(), InviteNewUserActi.class);
                break;
            case R.id.layout_apply_friend:
                ApplyFriendActi.start(getActivity(), 2);
                break;
            case R.id.rightLayout:
            case R.id.layout_add_contacts:
                // The title button and the add-contacts row share this branch: the loading
                // animation is finished, visibility is re-applied from inviteEnabled, then the
                // add-contacts screen opens and an analytics event is logged.
                getLoadingManager().finish();
                updateAddContactsVisibility();
                updateInviteLayoutVisibility();
                AddContactsActivity.start(getContext());
                AnalyticsUtils.logEvent("cInvite2");
                break;
            case R.id.layout_search:
                LogUtils.log(tag, "click search layout");
                BaseSearchActivity.start(getContext());
                AnalyticsUtils.logEvent("cSearch2");
                break;
            case R.id.layout_group:
                LogUtils.log(tag, "click group layout");
                GroupListActivity.start(getActivity());
                AnalyticsUtils.logEvent("cGroups");
                break;
            case R.id.layout_create_my_org:
                CreateTeamActivity.start(getActivity());
                break;
            default:

                break;
        }
    }


    @Override
    public void onDestroy() {
        // Unregistering comes before releasePresenters, so no event handler can reach a released
        // presenter through this fragment.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        releasePresenters();
    }


    /**
     * 邀请用户Toggle
     */
    public void onEventMainThread(EBInviteFriendToggle event) {
        LogUtils.log(tag, "onEventMainThread-->EBInviteFriendToggle");
        // Same update sequence as onInviteEnabledResult, driven by the event's flag instead of the
        // presenter.
        setInviteEnabled(event.isEnabled());
        updateAddContactsVisibility();
        updateInviteLayoutVisibility();
        updateInviteLoading();
    }


    /**
     * 添加申请列表
     */
    public void onEventMainThread(ApplyFriendRefreshEvent event) {
        LogUtils.log(tag, "EBRefreshApplyFriend");
        // Friend-request changes only reload the badge count.
        loadUnreadCount();
    }

    /**
     * 刷新列表
     */
    public void onEventMainThread(ContactListRefreshEvent event) {
        LogUtils.log(tag, "EBRefreshContactList");
        // Runs the full pull-to-refresh path, including saving the refresh time, without a pull
        // gesture.
        this.onRefresh();
    }

    /**
     * 刷新本地组织
     */
    public void onEventMainThread(LocalTeamListRefreshEvent event) {
        LogUtils.log(tag, "onEventMainThread-->EBRefreshLocalTeamList");
        // Results of the local reload arrive in showTeamList like any other team-list load.
        if (teamListPresenter != null) {
            teamListPresenter.reloadLocalTeamList();
        }
    }

    /**
     * 刷新群之间的层级关系
     */
    public void onEventMainThread(EBRefreshShowTeamSubDept event) {
        LogUtils.log(tag, "onEventMainThread-->EBRefreshShowTeamSubDept");
        // Same local team-list reload as for LocalTeamListRefreshEvent.
        if (teamListPresenter != null) {
            teamListPresenter.reloadLocalTeamList();
        }
    }

    public void onEventMainThread(RefreshTeamListEvent event) {
        LogUtils.log(tag, "onEventMainThread-->EBRefreshTeamList");
        //请求群分组
        if (teamListPresenter != null) {
            // Uses requestTeamList, the same call onRefresh makes, with results again arriving in
            // showTeamList.
            teamListPresenter.requestTeamList();
        }
    }

    public void onEventMainThread(ApplyListChangedEvent event) {
        LogUtils.log(tag, "EBRefreshUnReadApplyFriend");
        // Same badge reload as for ApplyFriendRefreshEvent.
        loadUnreadCount();
    }

    public void onEventMainThread(ContactListChangedEvent event) {
        LogUtils.log(tag, "onEventMainThread-->RefreshCustomContact");
        if (contactListPresenter != null) {
            // Three cases: refreshFromServer calls refreshUserList at once even while paused;
            // otherwise a resumed fragment reloads now and a paused one sets pendingRefresh for
            // onResume.
            if (event.refreshFromServer) {
                contactListPresenter.refreshUserList(true);
            } else if (resumed) {
                refreshRecentMsg();
            } else {
                pendingRefresh = true;
            }
        }
    }


    public void onEventMainThread(ChangeTeamOwnerEvent event) {
        LogUtils.log(tag, "onEventMainThread-->EBChangeTeamOwner");
        //请求群分组
        if (teamListPresenter != null) {
            // An owner change requests the team list the same way as RefreshTeamListEvent.
            teamListPresenter.requestTeamList();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding pauses the title button animation; showing again restarts it only if invite
            // is enabled.
            getLoadingManager().pause();
        }else{
            updateInviteLoading();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that ContactListChangedEvent defers local reloads until the next onResume.
        resumed = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // This runs the local contact reload that was deferred by ContactListChangedEvent while the
        // fragment was paused.
        if (pendingRefresh) {
            refreshRecentMsg();
        }
        LogUtils.log(tag, "----onResume----");
        // Team member changes are checked on every resume while a session exists.
        if (SessionConfig.hasLogin(getActivity().getApplicationContext())) {
            LogUtils.log(tag, "onResume:checkUpdataTeamMember");
            if (teamListPresenter != null) {
                teamMemberPresenter.checkUpdateTeamMember();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
