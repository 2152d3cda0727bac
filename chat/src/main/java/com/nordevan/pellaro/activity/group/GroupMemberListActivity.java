/*
 * Shows one group's members as a sorted, letter-indexed and searchable list, and lets the current
 * user open a member's profile, change admin roles, hand over ownership or remove members,
 * according to their own level and the permission object passed at launch. start packs the launch
 * arguments into a Bundle. onCreate unpacks them, builds the views, then asks GroupMemberPresenter
 * for the members, whose results arrive through onMemberListLoaded. That callback sorts on a
 * background thread and refills groupUserRelateList on the UI thread. That shared master list is
 * what filtering, the add-member picker and ownership transfer read. Role changes and removals go
 * through GroupApi, update local storage in the background, then reload the list, either directly
 * or through EventBus events that the onEventMainThread handlers filter by group code.
 */
package com.nordevan.pellaro.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.adapter.group.member.GroupMemberAdapter;
import com.nordevan.pellaro.cache.GroupMemberManager;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.impl.GroupUserRelateDao;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.event.AdminLevelEvent;
import com.nordevan.pellaro.event.GroupCateEvent;
import com.nordevan.pellaro.event.GroupChangeEvent;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.GroupMemberPresenter;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Conference;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.RecyclerItemDivider;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;
import com.nordevan.pellaro.view.contract.wight.SideBar;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述:群成员列表
 *
 */

public class GroupMemberListActivity
        extends KeyBoardControlActi
        implements GroupMemberAdapter.OnMemberClickListener, GroupMemberPresenter.GroupMemberView {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ClearEditText filterEditText;
    private SideBar sideBar;
    private ActionSheetDialog actionSheetDialog;
    private GroupMemberAdapter adapter;
    /**
     * Member last tapped in onItemClick. The role, transfer and delete actions read it again when
     * their item is clicked, so they act on whoever is selected at that moment, not at menu build
     * time.
     */
    private GroupUserRelate selectedRelate;
    /**
     * Group code from the launch bundle. It keys the API calls, the database rows, the member
     * cache and the event filtering in the three event handlers.
     */
    private String remoteCode;
    /**
     * The current user's own level in this group, compared with Group.MEMBER, Group.ADMIN and
     * Group.SUPER_ADMIN to choose menu items. It changes after an ownership transfer or an
     * AdminLevelEvent about this user.
     */
    private int adminLevel;
    /**
     * Group category from the launch bundle, replaced when a GroupCateEvent for this group
     * arrives.
     */
    private int groupCate;
    /**
     * Member count passed at launch, shown in the title only until the first load finishes.
     */
    private int memberCount;
    /**
     * Permission flags from the launch bundle. A null value is treated as full permission, both
     * for the add button and for the manage menu.
     */
    private Group.GroupActionAuth groupActionAuth;
    private GroupMemberPresenter presenter;
    private TextView pinyinView;
    private List<GroupUserRelate> groupUserRelateList = new ArrayList<GroupUserRelate>();   //所有此群有关联的联系人

    /**
     * 加载参数
     */
    private void loadArguments() {
        // getExtras can be null when the screen is started without extras. Every field then keeps
        // its default: null code, 0 levels and counts, and null permissions.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            remoteCode = bundle.getString("remote_code");
            // A missing int key reads as 0, so an absent admin_level counts as the lowest level
            // checked in this class.
            adminLevel = bundle.getInt("admin_level");
            groupCate = bundle.getInt("group_cate");
            memberCount = bundle.getInt("group_member_count");
            // A null value or one of another type leaves groupActionAuth null, which later grants
            // every action.
            Object object = bundle.getSerializable("group_action_auth");
            if (object != null && object instanceof Group.GroupActionAuth) {
                groupActionAuth = (Group.GroupActionAuth) object;
            }
        }
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // The title starts with the member count passed in at launch. onMemberListLoaded later
        // replaces it with the size of the loaded list.
        setMidText(getString(R.string.group_bar_member), memberCount);
        setContentView(R.layout.page_group_member_list);
        emptyView = (TextView) findViewById(R.id.tv_no_result);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        pinyinView = (TextView) findViewById(R.id.tv_pinyin);
        // The sidebar shows the touched letter in this view while the user drags along it.
        sideBar.setTextView(pinyinView);
        // Maps a touched sidebar letter to an adapter position and scrolls so that row sits at the
        // top with no offset.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override public void onTouchingLetterChanged(String s) {
                // The adapter exists only after the first load finishes, so touches made before
                // then do nothing.
                if (adapter != null) {
                    int position;
                    // This sidebar entry always jumps to the very top of the list instead of to a
                    // letter section.
                    if ("\u2605".equals(s)) {
                        LinearLayoutManager layoutManager =
                                (LinearLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(0, 0);
                        return;
                    } else if (adapter.getLetterPositions().containsKey(s)) {
                        // First the adapter's cached letter-to-position map is tried. Only letters
                        // absent from it fall through to the slower lookup below.
                        position = adapter.getLetterPositions().get(s);
                        LogUtils.info(TAG, "onTouchingLetterChanged position = " + position);
                    } else {
                        // A result of -1 or below means no row matches the letter, so the list is
                        // not moved.
                        position = adapter.getPositionForLetter(s);
                        if (position <= -1) {
                            return;
                        }
                    }
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        initRecyclerView();
        initFilterEdit();
    }

    /**
     * 初始化列表空布局的显示
     *
     * @param list 数据源
     */
    private void updateEmptyView(List<GroupUserRelate> list) {
        // The empty view follows whatever list is shown, so a search with no matches also shows
        // it.
        if (!ListUtils.isNotEmpty(list)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The sidebar listener casts this manager to LinearLayoutManager, so any replacement must
        // remain a subclass of it.
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        // The list's own size never depends on its contents, so item changes do not force a full
        // relayout.
        recyclerView.setHasFixedSize(true);
        // Draws the divider drawable between rows.
        recyclerView.addItemDecoration(
                new RecyclerItemDivider(this, 1,
                        R.drawable.divider_recycler));
    }

    /**
     * 设置管理员
     *
     * @param memberCode 成员数据
     * @param level 成员角色
     */
    private void setMemberAdmin(final String memberCode, final int level) {
        // The progress dialog is closed in both the success and the failure path below.
        showProgressDialog(getString(R.string.set_group_admin_ing));
        // The target level is sent as a decimal string built by string concatenation.
        GroupApi.setAdminLevel(remoteCode, memberCode, "" + level,
                new ApiCallback(this, true, false) {
                    @Override
                    public void onSuccess(Object o) {
                        // The response is cast to BaseEntity<Object> without a check.
                        // handleSuccess is this anonymous callback's own helper and overrides
                        // nothing.
                        handleSuccess((BaseEntity<Object>) o);
                    }

                    public void handleSuccess(final BaseEntity<Object> entity) {
                        // The base callback's success handling runs before the dialog closes and
                        // before local data changes.
                        super.onSuccess(entity);
                        dismissProgressDialog();
                        // Database writes run on a background thread. The list refresh then runs
                        // on the UI thread in the continuation.
                        bolts.Task.call(new Callable<Object>() {
                            @Override public Object call() {
                                //置为管理员，刷新本地数据
                                selectedRelate.setAdminLevel(level);
                                DatabaseManager.getDao(GroupUserRelateDao.class)
                                        .updateRelate(remoteCode, selectedRelate);
                                //如果是转让权限，则自己变成管理员
                                if (level == Group.SUPER_ADMIN
                                        && ListUtils.isValidIndex(0, groupUserRelateList)) {
                                    // For a transfer, the first entry of the sorted list is taken
                                    // as the old owner. It is demoted only if it really is at
                                    // Group.SUPER_ADMIN. Example: the owner transfers to member X.
                                    // X is saved as SUPER_ADMIN, the first entry goes from
                                    // SUPER_ADMIN to ADMIN and is saved, and this user's
                                    // adminLevel becomes ADMIN.
                                    GroupUserRelate groupUserRelate = groupUserRelateList.get(0);
                                    if (groupUserRelate.getAdminLevel()
                                            == Group.SUPER_ADMIN) {
                                        groupUserRelate
                                                .setAdminLevel(Group.ADMIN);
                                        // Updating the field means the next menu this user opens
                                        // is built as an admin's menu, without the role and
                                        // transfer items.
                                        adminLevel = Group.ADMIN;
                                        DatabaseManager.getDao(GroupUserRelateDao.class)
                                                .updateRelate(remoteCode, groupUserRelate);
                                    }
                                }
                                return null;
                            }
                        }, bolts.Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                            // continueWith runs even if the background update threw, so the list
                            // is reloaded and the filter cleared either way.
                            @Override public Object then(bolts.Task<Object> task){
                                //刷新成员列表
                                refreshMemberList();
                                //清空筛选框
                                clearFilter();
                                return null;
                            }
                        }, bolts.Task.UI_THREAD_EXECUTOR);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 初始化底部菜单项的添加
     *
     * @param title 标题
     */
    private void showActionItem(final String title) {
        // Each delete item opens a second confirmation sheet with the same title. The member code
        // is read from selectedRelate at click time.
        actionSheetDialog.addItem(title, ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        showDeleteSheet(title, selectedRelate.getCode());
                    }
                });
    }

    /**
     * The sidebar is hidden whenever the shown list has no rows, including during a search with no
     * matches.
     */
    private void updateSideBarVisibility(List<GroupUserRelate> list) {
        if (ListUtils.isNotEmpty(list)) {
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
        }
    }

    private void initFilterEdit() {
        filterEditText = (ClearEditText) findViewById(R.id.edit_filter);
        filterEditText.setHint(getString(R.string.group_search_by_name));
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged also fires when clearFilter empties the box, which starts one pass
                // with an empty keyword.
                LogUtils.info(TAG, "onTextChanged" + s.toString());
                // Every keystroke starts a new filter pass over the full member list.
                filterMembers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        filterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The analytics event is sent each time the field gains focus, not once per
                    // screen.
                    AnalyticsUtils.onEvent("cGrmSearch");
                }
            }
        });
    }

    /**
     * 删除群成员
     *
     * @param userId 被删除的用户id
     */
    private void deleteMember(final String userId) {
        // The progress dialog is closed in both the success and the failure path.
        showProgressDialog(R.string.delete_group_member_ing);
        GroupApi.removeMember(userId, remoteCode, false,
                new ApiCallback(this, false, false) {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((BaseEntity<Conference>) o);
                    }

                    public void handleSuccess(final BaseEntity<Conference> entity) {
                        super.onSuccess(entity);
                        dismissProgressDialog();
                        Task.call(new Callable<Void>() {
                            @Override public Void call() {
                                // The member is dropped from the in-memory member cache and from
                                // the database, both off the UI thread, before the UI step below.
                                GroupMemberManager.getInstance().getMembers(remoteCode).removeMember(userId);
                                DatabaseManager.getDao(GroupUserRelateDao.class)
                                        .deleteRelate(remoteCode,
                                                userId);
                                return null;
                            }
                        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                            // continueWith runs whether or not the background removal threw, so
                            // the filter is cleared and the event posted in either case.
                            @Override public Void then(Task<Void> task) {
                                // The filter is cleared before the event reloads the list, so the
                                // reloaded list is shown unfiltered.
                                clearFilter();
                                // The event carries this group's code, so this screen's own
                                // GroupChangeEvent handler reloads the list when the event
                                // arrives.
                                EventBus.getDefault()
                                        .post(new GroupChangeEvent(2,
                                                remoteCode, userId));
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);

                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 群成员列表刷新
     *
     * @param list 数据源
     */
    private void refreshList(List<GroupUserRelate> list) {
        // The empty view and sidebar follow the list passed in. During a search that is the
        // filtered list, not the full one.
        updateEmptyView(list);
        updateSideBarVisibility(list);
        // The adapter shows rows in the order given. Filtered lists keep the sorted order because
        // filterMembers walks the sorted snapshot in sequence.
        adapter.setData(list); //has sorted
        adapter.refresh();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The add button is set from the launch permissions before any member data arrives.
        updateAddMemberButton();
        presenter = new GroupMemberPresenter(this);
        // This dialog is closed in onMemberListLoaded once a member list has been handed to the UI
        // thread.
        showProgressDialog("");
        // loadMembers is the same call that refreshMemberList uses for every later reload.
        // requestMembers is called once, with this activity as context.
        presenter.loadMembers(remoteCode, false);
        presenter.requestMembers(this, remoteCode, false);
    }

    /**
     * 设置右上角的添加成员图标
     */
    private void updateAddMemberButton() {
        boolean isShowAddMemberBtn = true;
        // If no permission object was passed, the add button is shown, treating the group as
        // unrestricted.
        if (groupActionAuth != null) {
            isShowAddMemberBtn = !groupActionAuth.isDisableAddMember();
        } else {
            LogUtils.info(TAG, "setAddMember mGroupActionAuth is null>error!");
            isShowAddMemberBtn = true;
        }
        // The button text is set only when the button is visible.
        int visible = View.GONE;
        if (isShowAddMemberBtn) {
            visible = View.VISIBLE;
            // setRightTvText is called only on the visible path, so a hidden button keeps whatever
            // text it had.
            setRightTvText(R.string.add_member);
        } else {
            visible = View.GONE;
        }
        setRightLayoutVisible(visible);
    }

    /**
     * 判断当前用户角色是否具有操作执行权限
     *
     * @return 是否有操作执行权限
     */
    private boolean hasAnyManageAction() {
        // Returns false only when all three of remove, edit-admin and transfer are disabled.
        // Example: with only remove disabled, the result is true and the menu is shown.
        if (groupActionAuth == null) {
            return true;
        }
        if (groupActionAuth.isDisableRemoveMember()
                && groupActionAuth.isDisableEditAdmin()
                && groupActionAuth.isDisableTransferOwner()) {
            return false;
        }
        return true;
    }

    /**
     * 群管菜单显示
     */
    private void showMemberMenu() {
        // Name and code are captured when the menu is built. The header and profile items use
        // these copies, unlike the role and delete actions.
        final String memberName = selectedRelate.getMemoName();
        final String userId = selectedRelate.getCode();
        // A plain member (level 0) skips the menu and goes straight to the profile, even when
        // hasAnyManageAction allowed the menu.
        if (this.adminLevel == Group.MEMBER) {
            PersonageInfoActi.start(this, userId, memberName, null, 1);
            return;
        }

        final String personStr = getString(R.string.personage_info);
        final String setAdmin = getString(R.string.group_member_set_admin);
        final String cancelAdmin = getString(R.string.group_member_cancel_admin);
        final String delStr = getString(R.string.group_member_delete);
        final String tot = getString(R.string.group_tot);
        // A new sheet is built on every tap and stored in the field, so showActionItem adds its
        // item to this same sheet.
        actionSheetDialog = new ActionSheetDialog(this).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // The first item shows the member's name in gray. Its empty click handler makes it work as
        // a header.
        actionSheetDialog.addItem(memberName, ActionSheetDialog.SheetItemColor.GRAY,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                    }
                });

        // The profile item is always present for admins and owners, whatever the tapped member's
        // level.
        actionSheetDialog.addItem(personStr, ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        PersonageInfoActi.start(GroupMemberListActivity.this, userId, memberName, null, 1);
                    }
                });
        // Only an owner gets role and transfer items.
        if (adminLevel == Group.SUPER_ADMIN) {
            // An empty string means the tapped member's level had no matching role entry, so
            // neither item is added.
            String ad = "";
            //被点击的是群管则取消群管，是普通成员则置为群管
            int level = selectedRelate.getAdminLevel();

            // Only a level-5 or level-0 member gets a set or cancel entry. A level-10 member gets
            // neither, so ownership cannot be transferred to them either, because the transfer
            // item is added in the same branch.
            if (level == Group.ADMIN) {
                ad = cancelAdmin;
            } else if (level == Group.MEMBER) {
                ad = setAdmin;
            }
            if (!"".equals(ad)) {
                actionSheetDialog.addItem(ad, ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The level is read again at click time. 0 becomes 5, and any
                                // other value becomes 0. For example, a level-5 member becomes 0.
                                int level = selectedRelate.getAdminLevel();
                                if (level == Group.MEMBER) {
                                    level = Group.ADMIN;
                                } else {
                                    level = Group.MEMBER;
                                }
                                // The computed target level decides both the confirmation title
                                // and the level sent by setMemberAdmin.
                                showMemberActionSheet(level);
                            }
                        });
                //只有群主才能转让权限
                actionSheetDialog.addItem(tot, ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showMemberActionSheet(Group.SUPER_ADMIN);
                            }
                        });
            }
        }

        //群主可以删除除群主外的成员
        if (adminLevel == Group.SUPER_ADMIN
                && selectedRelate.getAdminLevel() != Group.SUPER_ADMIN) {
            showActionItem(delStr);
        }
        //群管可以删除群员
        if (adminLevel == Group.ADMIN
                && selectedRelate.getAdminLevel() != Group.ADMIN
                && selectedRelate.getAdminLevel() != Group.SUPER_ADMIN) {
            showActionItem(delStr);
        }
        // If no role or delete item was added, the sheet still shows the name header and the
        // profile item.
        actionSheetDialog.show();
    }

    /**
     * 显示设置角色的对话框
     *
     * @param level 要设置的角色id
     */
    private void showMemberActionSheet(final int level) {
        int title;
        // The title follows the target level: SUPER_ADMIN gives the transfer text, MEMBER gives
        // the cancel-admin text, and any other level gives the set-admin text.
        if (level == Group.SUPER_ADMIN) {
            title = R.string.group_tot;
        } else {
            if (level == Group.MEMBER) {
                title = R.string.group_member_cancel_admin;
            } else {
                title = R.string.group_member_set_admin;
            }
        }
        ActionSheetDialog sheetDialog = new ActionSheetDialog(GroupMemberListActivity.this).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // This header uses getUserGroupName, while the main menu's header uses getMemoName.
        sheetDialog.addItem(selectedRelate.getUserGroupName(), ActionSheetDialog.SheetItemColor.GRAY,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                    }
                });
        sheetDialog.addItem(getString(title), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The member code is read from selectedRelate at click time, matching the
                        // record setMemberAdmin later updates.
                        setMemberAdmin(selectedRelate.getCode(), level);
                    }
                });
        sheetDialog.show();
    }

    /**
     * 移除成员
     *
     * @param delStr 提示
     * @param contactCode 成员联系人
     */
    private void showDeleteSheet(final String delStr, final String contactCode) {
        // A one-item confirmation. Closing it or tapping outside cancels the removal without a
        // request.
        final ActionSheetDialog dlgMore =
                new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);

        dlgMore.addItem(delStr, ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        deleteMember(contactCode);
                    }
                });
        dlgMore.show();
    }

    /**
     * 清空筛选框
     */
    private void clearFilter() {
        // When the field is already empty, setText is skipped. Otherwise it would fire
        // onTextChanged and start a needless filter pass.
        if (StringUtils.isEmpty(filterEditText.getText())) {
            return;
        }
        filterEditText.setText("");
    }

    /**
     * 点击添加成员
     */
    private void onAddMemberClick() {
        // The field is assigned once at declaration and only cleared and refilled afterwards.
        if (groupUserRelateList == null) {
            LogUtils.error(TAG, "addGroupMemberOnClick mGroupUserRelateList->error");
            return;
        }
        ArrayList<String> ids = new ArrayList<String>();
        //收集已在群里的成员id
        for (int i = 0; i < groupUserRelateList.size(); i++) {
            try {
                ids.add(groupUserRelateList.get(i).getCode());
            } catch (Exception e) {
            }
        }
        Bundle extrasBundle = new Bundle();
        extrasBundle.putString("group_id", remoteCode);
        LogUtils.info(TAG, "click rightLayout selectFrom->" + 6);
        // The group id goes in the bundle and the existing member codes as a separate list, with
        // the same mode value that is logged above.
        SelectUserActivity.launchWithIds(this, extrasBundle,
                6, ids);
        /**
         * 事件分析 - 点击添加成员按钮
         */
        AnalyticsUtils.onEvent("cGrfListAddMem");
    }

    /**
     * 刷新联系人列表
     */
    private void refreshMemberList() {
        // Reloads with the same flag as the first load and shows no progress dialog. The new list
        // arrives through onMemberListLoaded.
        presenter.loadMembers(remoteCode, false);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        this.mIsFixbug5497 = false;
        // Argument loading and view setup run only after the base class has finished its own
        // onCreate.
        super.onCreate(savedInstanceState);
        // The order matters. initView reads memberCount, and initData needs remoteCode and
        // groupActionAuth, all of which are filled in here.
        loadArguments();
        initView();
        initData();
    }

    /**
     * 响应群类别改变
     *
     * @param event 事件
     */
    public void onEventMainThread(GroupCateEvent event) {
        String gid = event.getGroupId();
        int cate = event.getGroupCate();
        // Events for any group are logged before the group check below.
        LogUtils.info(TAG, "onEventMainThread EBGroupCate groupId="+gid+",groupCate="+cate);
        // Events for other groups, or arriving while this screen has no group code, are ignored.
        if (!TextUtils.isEmpty(remoteCode) && remoteCode.equals(gid)) {
            groupCate = cate;
            // 刷新右上角添加成员按钮的状态
            updateAddMemberButton();
        }
    }

    /**
     * 响应自己的角色改变
     *
     * @param event 角色改变
     */
    public void onEventMainThread(AdminLevelEvent event) {
        LogUtils.info(TAG, "EBRefreshGroupManager");
        // The group check comes first, so events for other groups neither reload the list nor
        // touch adminLevel.
        if (!remoteCode.equals(event.groupId)) {
            LogUtils.info(TAG, "EBRefreshGroupManager not this group");
            return;
        }
        //刷新群成员列表
        refreshMemberList();
        //判断是否是自己的角色变化
        String userId = event.userId;
        // An event without a user id stops here, after the reload, and leaves this user's level
        // unchanged.
        if (StringUtils.isEmpty(event.userId)) return;
        String myUid = UserManager.getInstance().getUserName();
        // Only a change to the logged-in user's own entry updates adminLevel, which then shapes
        // the menus built on later taps.
        if (userId.equals(myUid)) {
            LogUtils.info(TAG, "EBRefreshGroupManager self level change");
            adminLevel = event.adminLevel;
            //刷新右上角添加成员按钮的状态
            updateAddMemberButton();
        }
    }

    /**
     * 群成员变化事件，刷新联系人列表
     *
     * @param event 事件
     */
    public void onEventMainThread(GroupChangeEvent event) {
        LogUtils.info(TAG, "EBRefreshGroupMember");
        // Any member change in this group reloads the whole list from the presenter.
        if (remoteCode.equals(event.groupId)) {
            refreshMemberList();
        }
    }

    @Override public void onClick(View v) {
        // The base class handles its own views first. Only the right-hand layout, which
        // updateAddMemberButton shows or hides, opens the picker.
        super.onClick(v);
        if (v.getId() == R.id.rightLayout) {
            onAddMemberClick();
        }
    }

    /**
     * 群成员点击事件
     *
     * @param relate 当前联系人
     * @param position 坐标
     */
    @Override public void onItemClick(GroupUserRelate relate, int position) {
        // Stored before the permission check, because showMemberMenu and every action in it read
        // this field.
        selectedRelate = relate;
        //判断当前用户是否具有群管权限
        if (hasAnyManageAction()) {
            showMemberMenu();
        } else {
            // The null check is made only on this branch. showMemberMenu reads selectedRelate
            // directly.
            if (selectedRelate == null) {
                LogUtils.info(TAG, "mSelectedContact is null>error!");
                return;
            }
            final String memberName = selectedRelate.getMemoName();
            PersonageInfoActi.start(GroupMemberListActivity.this, selectedRelate.getCode(), memberName,
                    null, 1);
        }
    }

    @Override public void onMemberDeleted(String userId) {

    }

    /**
     * 成员列表加载
     *
     * @param list
     */
    @Override
    public void onMemberListLoaded(final List<GroupUserRelate> list){
        // Sorting works on a private copy, so the caller's list keeps its order. The elements
        // themselves still get their display names and pinyin rewritten.
        final List<GroupUserRelate> sourceList = new ArrayList<>();
        // Copied only when the incoming list has entries, so a null or empty input leaves an empty
        // copy.
        if (ListUtils.isNotEmpty(list)) {
            sourceList.addAll(list);
        }
        bolts.Task.call(new Callable<List<GroupUserRelate>>() {
            @Override public List<GroupUserRelate> call() {
                // An empty input yields null. The UI step then leaves the member list empty, which
                // shows the empty view and hides the sidebar.
                if (!ListUtils.isNotEmpty(sourceList)) {
                    return null;
                }
                // filterMembers later matches on each member's pinyin and firstSpell fields, so
                // they are refilled here from the current display name before sorting.
                for (GroupUserRelate c : sourceList) {
                    //刷新显示的名称
                    c.setShowMemberListName();
                    //重置拼音
                    PinyinUtils.fillPinyin(c, c.getShowMemoAndGroupName());
                }
                //根据拼音排序
                PinyinUtils.PinyinComparator pinyinComparator = PinyinUtils.getComparator();
                // Collections.sort is stable, so the second sort by GroupUserRelateComparator
                // keeps the pinyin order among members it ranks equal.
                Collections.sort(sourceList, pinyinComparator);
                Collections.sort(sourceList,
                        new GroupSettingActivity.GroupUserRelateComparator());
                return sourceList;
            }
        }, bolts.Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<GroupUserRelate>, Object>() {
            // Runs on the UI thread even if the background step threw. getResult is then null and
            // the list is shown empty.
            @Override public Object then(bolts.Task<List<GroupUserRelate>> task) {
                //关闭进度框
                dismissProgressDialog();
                //设置数据源
                List<GroupUserRelate> sortedList = task.getResult();
                // The adapter is created on the first load only and gets this activity as its
                // click listener. Later loads reuse it.
                if (adapter == null) {
                    adapter = new GroupMemberAdapter(GroupMemberListActivity.this);
                    adapter.setOnMemberClickListener(GroupMemberListActivity.this);
                    recyclerView.setAdapter(adapter);
                }
                // groupUserRelateList is cleared and refilled in place rather than replaced, so
                // any code holding a reference to it sees the new contents.
                groupUserRelateList.clear();
                if (ListUtils.isNotEmpty(sortedList)) {
                    groupUserRelateList.addAll(sortedList);
                }
                // The title now shows the loaded size. Example: a launch count of 10 with 12
                // members loaded changes the title count to 12.
                setMidText(getString(R.string.group_bar_member),
                        groupUserRelateList == null ? 0 : groupUserRelateList.size());
                //刷新列表
                refreshList(groupUserRelateList);
                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 成员列表过滤筛选
     *
     * @param filter 过滤关键字
     */
    public void filterMembers(final String filter){
        LogUtils.info(TAG, "filterGroupMemberList filter = "+filter);
        // The snapshot is taken on the UI thread, so a later load that clears the master list does
        // not change what the background loop walks.
        final List<GroupUserRelate> snapshotList = new ArrayList<>(groupUserRelateList);
        Task.call(new Callable<List<GroupUserRelate>>() {
            @Override public List<GroupUserRelate> call() {
                // The upper-cased keyword is compared as-is with the display name, pinyin and
                // first-spell fields. An empty keyword is contained in every string, so any member
                // with at least one non-empty field matches.
                String filterNew = filter.toUpperCase();
                List<GroupUserRelate> filterList = new ArrayList<>();
                for (int i = 0; i < snapshotList.size(); i++) {
                    GroupUserRelate groupUserRelate = snapshotList.get(i);
                    String showMemoName = groupUserRelate.getShowMemoAndGroupName();
                    String pinyin = groupUserRelate.pinyin;
                    String firstSpell = groupUserRelate.firstSpell;
                    // A member matches if any one of the three fields contains the keyword.
                    if ((!TextUtils.isEmpty(showMemoName) && showMemoName.contains(filterNew))
                            || (!TextUtils.isEmpty(pinyin) && pinyin.contains(filterNew))
                            || (!TextUtils.isEmpty(firstSpell) && firstSpell.contains(filterNew))) {
                        filterList.add(groupUserRelate);
                    }
                }
                return filterList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<GroupUserRelate>, Object>() {
            @Override public Object then(Task<List<GroupUserRelate>> task){
                // Results are dropped if the box text changed while the pass ran. Example: typing
                // "a" then "ab" quickly. If the "a" pass finishes after "ab" is typed, its result
                // is discarded and only the "ab" pass updates the list.
                if (!filter.equals(filterEditText.getText().toString())) {
                    return null;
                }
                List<GroupUserRelate> list = task.getResult();
                //刷新列表
                refreshList(list);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 运行入口
     *
     * @param remoteCode 群id
     * @param adminLevel 管理员级别
     * @param groupCate 群类别
     * @param groupMemberCount 成员数量
     * @param groupActionAuth 群操作权限
     */
    public static void start(Context context, String remoteCode, int adminLevel, int groupCate,
                             int groupMemberCount, Group.GroupActionAuth groupActionAuth) {
        // The keys must match those read in loadArguments. A misspelled key would arrive as null
        // or 0.
        Bundle bundle = new Bundle();
        bundle.putString("remote_code", remoteCode);
        bundle.putInt("admin_level", adminLevel);
        bundle.putInt("group_cate", groupCate);
        bundle.putInt("group_member_count", groupMemberCount);
        // The permission object travels as a Serializable. A null value is stored and later read
        // back as null.
        bundle.putSerializable("group_action_auth", groupActionAuth);
        ActivityUtils.startActivity(context, GroupMemberListActivity.class, bundle);
    }
}
