/*
 * Builds a contact picker: an alphabetical friend list whose header holds a department list and,
 * optionally, an entry to the group list. onViewReady registers with EventBus, builds the views,
 * creates the user and department presenters with their callbacks, and then starts both loads;
 * loadCompanies depends on the presenters that initCallbacks creates. Loaded users go into
 * localContactList, take their selection flags from GroupSelectState and feed a ContactAdapter,
 * while departments feed a CompanyAdapter whose taps open SelectTeamMemberActivity.
 * EBRefreshSelectList events from other pages update a single user's flag and the count on the OK
 * button.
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
import com.nordevan.pellaro.activity.SelectGroupListActivity;
import com.nordevan.pellaro.fragment.adapter.ContactAdapter;
import com.nordevan.pellaro.activity.team.SelectTeamMemberActivity;
import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.AdapterRefreshEvent;
import com.nordevan.pellaro.event.CommitFinishedEvent;
import com.nordevan.pellaro.event.ContactClickEvent;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.fragment.adapter.CompanyAdapter;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.DeptListPresenter;
import com.nordevan.pellaro.presenter.UserListPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.contract.wight.SideBar;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择所有好友列表
 */
public class SelectUserAllContactsFragment extends BaseFragment {
    //好友列表
    private ListView contactListView;
    //侧边栏
    private SideBar sideBar;
    //右侧大写提示字母
    private TextView pinyinView;
    //本地好友列表数据
    protected List<User> localContactList = new ArrayList<>();
    //好友适配器
    protected ContactAdapter contactAdapter;

    /**
     * This list sits inside the contact list's header view and is looked up in createHeaderView.
     */
    private ListView companyListView;
    /**
     * Created by the first department result, after which later results only replace its data.
     */
    private CompanyAdapter companyAdapter;

    /**
     * Created in initCallbacks, which must run before loadCompanies uses it, and released in
     * onDestroy.
     */
    private UserListPresenter userListPresenter;
    private UserListPresenter.ContactListListener userListCallback;

    /**
     * Created in initCallbacks together with the user presenter, and released in onDestroy.
     */
    private DeptListPresenter teamListPresenter;
    private DeptListPresenter.DeptListCallback teamListCallback;

    private RelativeLayout groupLayout;

    private CommitPresenter commitPresenter;
    //最大选择用户数量
    private int maxSelectCount = Integer.MAX_VALUE;

    /**
     * Changes the caller's list in place. The loop walks a copy, so removing from the original
     * does not disturb the iteration, and each entry whose code equals the signed-in user's code
     * is removed.
     */
    private void removeCurrentUser(List<User> list) {
        if (!ListUtils.isNotEmpty(list)) {
            return;
        }
        List<User> userList = new ArrayList<>();
        userList.addAll(list);
        for (User user : userList) {
            if (TextUtils.equals(user.getCode(), SessionConfig.getUserCode())) {
                list.remove(user);
            }
        }
    }

    //显示部门列表
    private void showCompanyList(List<DeptSelfPojo> companyList) {
        // A null list is only logged and is still handed to the adapter.
        if (companyList == null) {
            LogUtils.debug(tag, "setCompanyAdapter:companyList is null>error!");
        }
        if (companyAdapter == null) {
            companyAdapter = new CompanyAdapter(getContext(), companyList);
            companyListView.setAdapter(companyAdapter);
        } else {
            LogUtils.debug(tag, "CompanyAdapter notifyDataSetChanged");
            companyAdapter.setData(companyList);
        }
        // The click listener is set again on every result, and each new one replaces the previous
        // one.
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.debug(tag, "companyList click realposition=" + id);
                // The row id, not the view position, indexes the adapter's departments, and an id
                // of -1 is skipped as having no department.
                long realPosition = id;
                if (realPosition == -1) {
                    LogUtils.info(tag, "companyList click realposition=" + id + "smaller than 0");
                    return;
                }
                DeptSelfPojo department = companyAdapter.getDept((int) realPosition);
                if (department != null) {
                    String companyId = department.getDeptId();
                    String companyName = department.getDeptName();
                    LogUtils.debug(tag, "companyId=" + companyId + "," + "companyName=" + companyName);
                    // A department without an id does not open the member picker.
                    if (TextUtils.isEmpty(companyId)) {
                        return;
                    }
                    SelectTeamMemberActivity.startWithParent(getContext(), department);
                } else {
                    LogUtils.info(tag, "companyList click:company is null>error!");
                }
            }
        });
    }

    private void createHeaderView() {
        //在ListView添加头部信息
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View mHeaderView = mInflater.inflate(R.layout.view_contact_head, null);

        //搜索框屏蔽
        mHeaderView.findViewById(R.id.layout_apply_friend).setVisibility(View.GONE);
        RelativeLayout searchLayout = mHeaderView.findViewById(R.id.layout_search);
        searchLayout.setVisibility(View.GONE);
        View viewSearchLine = mHeaderView.findViewById(R.id.id_view_search_divider);
        viewSearchLine.setVisibility(View.GONE);

        companyListView = mHeaderView.findViewById(R.id.listview_company);
        View lineAboveComapnyView = mHeaderView.findViewById(R.id.line_above_company_listview);
        groupLayout = mHeaderView.findViewById(R.id.layout_group);
        View lineAboveGroupView = mHeaderView.findViewById(R.id.line_above_group);
        // The group entry and its divider appear only when group selection is enabled, and the
        // entry's click goes to onClick.
        if (GroupSelectState.isGroupSelectEnabled()) {
            groupLayout.setVisibility(View.VISIBLE);
            lineAboveGroupView.setVisibility(View.VISIBLE);
            groupLayout.setOnClickListener(this);
        } else {
            groupLayout.setVisibility(View.GONE);
            lineAboveGroupView.setVisibility(View.GONE);
        }


        // Because this is added as a header, it sits at list position 0 and contact rows start at
        // 1, which the side bar's +1 accounts for.
        contactListView.addHeaderView(mHeaderView);
    }

    protected void initData() {
    }

    private void initCallbacks() {
        userListCallback = new UserListPresenter.ContactListListener() {
            @Override
            public void getUserListError(String msg) {
                LogUtils.debug(tag, "getUserListError:callback->msg:" + msg);
                showToast(msg);
                dismissProgressDialog();
                refreshContactAdapter();
            }

            @Override
            public void showUserList(List<User> userList) {
                LogUtils.debug(tag, "showUserList:callback");
                // The user-list callback closes the dialog shown in loadCompanies for both results
                // and errors; the department callback leaves it open.
                dismissProgressDialog();
                // The list is cleared before the null check, so a null result shows it empty.
                localContactList.clear();
                if (userList == null) {
                    LogUtils.info(tag, "showUserList:userList>error!");
                    refreshContactAdapter();
                    return;
                }
                // When self-exclusion is on, the signed-in user is removed from the result itself
                // before it is copied into localContactList.
                if (GroupSelectState.isExcludeSelf()) {
                    removeCurrentUser(userList);
                }
                localContactList.addAll(userList);
                refreshContactAdapter();

            }
        };
        userListPresenter = new UserListPresenter(userListCallback);

        teamListCallback = new DeptListPresenter.DeptListCallback() {
            @Override
            public void showGetTeamListError(String msg) {
                // A department load error is only logged, so the header list keeps whatever it
                // showed before.
                LogUtils.debug(tag, "showGetTeamListError:callback msg:" + msg);
            }

            @Override
            public void showTeamList(List<DeptSelfPojo> departmentList, int total) {
                if (departmentList == null) {
                    LogUtils.debug(tag, "showTeamList.callback:departmentList is null>error!");
                    return;
                }
                LogUtils.debug(tag, "showTeamList.callback:departmentList.size:" + departmentList.size());
                // A null result returns earlier and leaves the header list unchanged.
                showCompanyList(departmentList);
            }

            @Override
            public void onLoadStateChanged(boolean pullLoad) {

            }
        };
        teamListPresenter = new DeptListPresenter(teamListCallback);
    }

    private void refreshContactAdapter() {
        //复选框读取最新状态
        checkSelectState();
        if (contactAdapter == null) {
            //构造联系人好友适配器
            if (localContactList != null) {
                // The adapter is built once from localContactList, and later results change that
                // list in place and only notify the adapter.
                contactAdapter = new ContactAdapter(getContext(), localContactList);
                bindContactItemListener();//绑定点击事件
                contactListView.setAdapter(contactAdapter);
            }
        } else {
            contactAdapter.notifyDataSetChanged();
        }
    }

    private void bindContactItemListener() {
        if (contactAdapter != null) {
            contactAdapter.setContactItemListener(new ContactAdapter.ContactItemListener() {
                @Override
                public void onItemClick(int position, User data, String realName, String pinyin) {
                    // A row tap only posts ContactClickEvent, and the tapped row's data is not
                    // sent with it.
                    EventBus.getDefault().post(new ContactClickEvent());
                }
            });
        }
    }

    /**
     * 更新提交按钮上时的数量
     */
    private void updateSubmitButton() {
        // With 3 selected and no limit the button shows the ok text followed by (3); with a limit
        // of 10 it shows (3/10). maxSelectCount keeps Integer.MAX_VALUE unless changed, which
        // picks the short form.
        StringBuilder buffer = new StringBuilder();
        String title = getResources().getString(R.string.ok);
        int count = GroupSelectState.getSelectedItems().size();
        if (maxSelectCount < Integer.MAX_VALUE) {
            title = buffer.append(title).append("(").append(count).append("/").append(maxSelectCount).append(")").toString();
        } else {
            title = buffer.append(title).append("(").append(count).append(")").toString();
        }
        setRightText(title);
    }

    @Override
    public void onViewReady(View contentView, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // baseIndex marks this page's own selection events, so the handler below can skip the
        // events it caused itself.
        baseIndex = 5;
        // Views must exist before initCallbacks, whose callbacks fill them, and both must be ready
        // before loadCompanies starts the loads.
        initData();
        initViews();
        initCallbacks();
        loadCompanies();
    }

    protected void initViews() {
        addContentView(R.layout.fragment_select_user_all_contacts);
        setTitleWithRegisterBarVisibility(View.GONE);
        contactListView = findView(R.id.lv_contact);
        createHeaderView();
        //初始化控件
        sideBar = findView(R.id.sidrbar);
        pinyinView = findView(R.id.tv_pinyin);
        //设置右侧大写英文view
        sideBar.setTextView(pinyinView);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (contactAdapter != null) {
                    // This is the position of the first contact under the touched letter, or -1 if
                    // there is none. The +1 skips the header row, so a letter first found at
                    // adapter position 4 selects list row 5.
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        contactListView.setSelection(position + 1);
                    }
                }
            }
        });
    }

    protected void loadCompanies() {
        showProgressDialogRes(R.string.get_company_ing);
        // Both requests start together. Their callbacks fill the contact list and the department
        // header independently, in whichever order they return.
        userListPresenter.loadUserList(GroupSelectState.getUserListScope());
        teamListPresenter.loadTeamList();
    }

    /**
     * Preselection wins, then an explicit deselection, and anything else counts as selected; a
     * code found in both sets ends up selected. Unlike updateSelectState in the team list, this
     * can also clear the flag.
     */
    public void checkSelectState() {
        if (localContactList == null) {
            LogUtils.info(tag, "chectSelect:mLocalContactList is null>error!");
            return;
        }
        int size = localContactList.size();
        for (int i = 0; i < size; i++) {
            String selectKey = localContactList.get(i).getCode();
            if (GroupSelectState.isPreselected(selectKey)) {
                localContactList.get(i).isSelect = true;
            } else {
                if (GroupSelectState.isDeselected(selectKey)) {
                    localContactList.get(i).isSelect = false;
                } else {
                    localContactList.get(i).isSelect = true;
                }
            }
        }
    }

    //点击事件处理
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Only the group entry, which is clickable only when group selection is enabled, is
        // handled here; other ids go to the base class alone.
        if (id == R.id.layout_group) {
            //进入群列表
            LogUtils.debug(tag, "onClick:layout_group");
            SelectGroupListActivity.launch(getContext());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each presenter is released only if it was created, since a fragment destroyed early may
        // not have built all of them.
        if (commitPresenter != null) {
            commitPresenter.release();
        }
        if (userListPresenter != null) {
            userListPresenter.release();
        }
        if (teamListPresenter != null) {
            teamListPresenter.release();
        }
    }

    //-----------------------------------EventBus---------------------------------//
    public void onEventMainThread(EBRefreshSelectList event) {
        // While the shared state blocks refreshes, neither the list nor the button count is
        // updated.
        if (GroupSelectState.isSelectRefreshBlocked()) {
            return;
        }
        // Only the first user whose code matches is updated. User codes must not be null.
        if (event.index != baseIndex) {
            //其他子Fragment刷新事件通知
            for (User user : localContactList) {
                if (user.getCode().equals(event.code)) {
                    user.isSelect = event.selected;
                    break;
                }
            }
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        }
        // The OK button count is refreshed for every event that is not blocked, including this
        // page's own events.
        updateSubmitButton();
    }

    public void onEventMainThread(CommitFinishedEvent event) {
        // Any finished commit closes the progress dialog without checking the result.
        dismissProgressDialog();
    }

    public void onEventMainThread(AdapterRefreshEvent event) {
        // Re-reads GroupSelectState into every contact before the redraw, unlike the single-user
        // update in the EBRefreshSelectList handler.
        refreshContactAdapter();
    }
}
