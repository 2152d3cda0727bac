/*
 * Shows a contact picker for adding members to a group chat. onCreate reads the group extras,
 * builds the views, creates the user and department presenters and then asks both to load, so
 * views and presenters must exist before requestCompanyData runs. User results are copied into the
 * shared userList, which the contact adapter wraps. Department results fill the company list in
 * the list header. loadSelectedUsers shows the current selection from GroupMemberManager in the
 * avatar pager and in the confirm button's count, and a RefreshAddGroupMemEvent can swap in new
 * company data and refresh the contacts.
 */
package com.nordevan.pellaro.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.EditGroupMemSearchActivity;
import com.nordevan.pellaro.activity.adapter.ContactAdapter;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.fragment.adapter.CompanyAdapter;
import com.nordevan.pellaro.manager.GroupMemberManager;
import com.nordevan.pellaro.presenter.DeptListPresenter;
import com.nordevan.pellaro.presenter.UserListPresenter;
import com.nordevan.pellaro.retorfit.entity.GroupMember;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ViewPagerGridView;
import com.nordevan.pellaro.view.contract.wight.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AddGroupMemActi extends BaseActivity {

    /**
     * Group identity from the launching intent; groupType is turned into a string with + ""
     * whenever it is handed to GroupMemberManager, ContactAdapter or the search screen.
     */
    protected String groupId;
    protected int groupType;
    protected String groupName;
    /**
     * Handed as-is to GroupMemberManager.getSelectedUserList when the current selection is loaded.
     */
    protected List<GroupMember> groupMembers;
    //公司列表
    private ListView companyListView;
    private CompanyAdapter companyAdapter;
    //人员列表
    private ListView contactListView;
    //通讯录适配器
    protected ContactAdapter contactAdapter;
    //群聊项,右侧侧边栏
    private RelativeLayout groupLayout;
    private RelativeLayout searchLayout;
    private SideBar sideBar;
    private TextView pinyinTextView;
    //滑动显示成员头像
    private ViewPagerGridView viewPagerGridView;

    //是否显示群聊项
    protected boolean showGroupItem;

    private UserListPresenter userPresenter;
    private UserListPresenter.ContactListListener userListCallback;

    private DeptListPresenter teamPresenter;
    private DeptListPresenter.DeptListCallback teamListCallback;

    /**
     * Backing list shared with contactAdapter: onShowUserList clears and refills this same
     * instance instead of replacing it, so notifyDataSetChanged on the existing adapter is enough
     * to show new users.
     */
    protected List<User> userList = new ArrayList<>();
    /**
     * Integer.MAX_VALUE means no limit; loadSelectedUsers checks for it to decide whether the
     * button shows "count/limit" or just the count.
     */
    private int memberLimit = Integer.MAX_VALUE;//存储成员上限


    private boolean firstLoad = true;//是否首次加载
    private boolean companyRequested = false;//公司数据是否请求过


    //公司adapter
    private void setCompanyAdapter(final List<DeptSelfPojo> companyList) {
        // A null list is only logged; the adapter is still created or updated with it, and the
        // click listener below checks for null itself.
        if (companyList == null) {
            LogUtils.log(TAG, "setCompanyAdapter:companyList is null>error!");
        }
        if (companyAdapter == null) {
            companyAdapter = new CompanyAdapter(AddGroupMemActi.this, companyList);
            companyListView.setAdapter(companyAdapter);
        } else {
            LogUtils.log(TAG, "CompanyAdapter notifyDataSetChanged");
            companyAdapter.setCompanyList(companyList);
        }

        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.log(TAG, "companyList click realposition=" + id);
                // An id of -1 is ignored; any other id is cast and used directly as an index into
                // companyList, so the adapter's item ids must match list positions.
                if (id == -1) {
                    return;
                }
                int realPosition = (int) id;
                if (null != companyList) {
                    DeptSelfPojo pojo = companyList.get(realPosition);
                    if (null != pojo) {
                        String companyId = pojo.getDeptId();
                        String companyName = pojo.getDeptName();
                        LogUtils.log(TAG, "companyId=" + companyId + ",companyName=" + companyName);
                        TextUtils.isEmpty(companyId);
                    }
                }
            }
        });
    }

    /**
     * Inflates the contact header and adds it to contactListView, so initViews must find that list
     * first. The search row is hidden but still routed to onClick. The group row is shown only
     * when readIntentExtras set showGroupItem, and then it opens GroupSelectActi with this
     * activity's own extras.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_contact_head, null);
        headerView.findViewById(R.id.layout_apply_friend).setVisibility(View.GONE);//申请添加好友
        headerView.findViewById(R.id.layout_search).setVisibility(View.GONE);
        ((TextView) headerView.findViewById(R.id.tv_search)).setHint(getString(R.string.search));
        searchLayout = (RelativeLayout) headerView.findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(this);

        companyListView = (ListView) headerView.findViewById(R.id.listview_company);
        groupLayout = (RelativeLayout) headerView.findViewById(R.id.layout_group);
        if (showGroupItem) {
            headerView.findViewById(R.id.line_above_group).setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.VISIBLE);
            groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log(TAG, "onclick group item");
                    ActivityUtils.startActivity(AddGroupMemActi.this, com.nordevan.pellaro.activity.chat.GroupSelectActi.class, getIntent().getExtras());
                }
            });
        } else {
            headerView.findViewById(R.id.line_above_group).setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
        }
        contactListView.addHeaderView(headerView);
    }

    private void initPresenters() {
        userListCallback = new UserListPresenter.ContactListListener() {
            @Override
            public void onGetUserListError(String error) {
                LogUtils.log(TAG, "getUserListError:callback->msg:" + error);
                toast(error);
                dismissProgressDialog();
                refreshContactAdapter();
            }

            @Override
            public void onShowUserList(List<User> userList) {
                LogUtils.log(TAG, "showUserList:callback");
                dismissProgressDialog();
                // The list is cleared before the null check, so a null result leaves it empty and
                // skips the adapter refresh.
                AddGroupMemActi.this.userList.clear();
                if (null == userList) {
                    LogUtils.logError(TAG, "showUserList:userList>error!");
                    return;
                }
                AddGroupMemActi.this.userList.addAll(userList);
                refreshContactAdapter();
            }
        };
        userPresenter = new UserListPresenter(userListCallback);
        // Department errors are only logged; a non-null list replaces the company list through
        // setCompanyAdapter.
        teamListCallback = new DeptListPresenter.DeptListCallback() {
            @Override
            public void onGetTeamListError(String error) {
                LogUtils.log(TAG, "showGetTeamListError:callback msg:" + error);
            }

            @Override
            public void onShowTeamList(List<DeptSelfPojo> departmentList, int currentDeptType) {
                if (null == departmentList) {
                    LogUtils.log(TAG, "showTeamList.callback:departmentList is null>error!");
                    return;
                }
                LogUtils.log(TAG, "showTeamList.callback:departmentList.size:" + departmentList.size());
                setCompanyAdapter(departmentList);
            }

            @Override
            public void onRefreshState(boolean refresh) {

            }
        };
        teamPresenter = new DeptListPresenter(teamListCallback);
    }

    //刷新adapter
    private void refreshContactAdapter() {
        // The adapter is created once over userList; later calls only notify, since the adapter
        // already holds that same list object.
        if (null == contactAdapter) {
            if (null != userList) {
                contactAdapter = new ContactAdapter(this, userList, groupType + "", null);
                contactListView.setAdapter(contactAdapter);
            }
        } else {
            contactAdapter.notifyDataSetChanged();
        }
    }

    //读取传递过来的附加数据
    protected void readIntentExtras() {
        // Without extras every field keeps its default (groupType 0, showGroupItem false,
        // memberLimit Integer.MAX_VALUE). This must run before initViews because initHeaderView
        // reads showGroupItem.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            groupName = bundle.getString("group_name");
            groupId = bundle.getString("group_id");
            groupType = bundle.getInt("group_type");
            showGroupItem = bundle.getBoolean("if_show_group_item");
            memberLimit = GroupMemberManager.getInstance().getMemberLimit(groupType + "");
        }
    }

    /**
     * 加载选中的已存在的用户
     *
     * @param needFresh 是否需要刷新
     */
    public synchronized void loadSelectedUsers(final boolean needFresh) {
        // The selection is read on a background executor and the pager and button are updated on
        // the UI thread. continueWith runs even if the call throws, and then getResult is null.
        // Example: 3 selected with a limit of 50 gives the ok text plus "(3/50)", with no limit
        // "(3)", and a null result leaves the plain ok text.
        Task.call(new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                return GroupMemberManager.getInstance().getSelectedUserList(groupType + "", groupMembers);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Object>, Void>() {
            @Override
            public Void then(Task<List<Object>> task) throws Exception {
                List<Object> userList = task.getResult();
                viewPagerGridView.setUserList(userList, needFresh);
                viewPagerGridView.setVisibility(View.VISIBLE);
                String ok = getString(R.string.ok);
                if (null != userList) {
                    int usize = userList.size();
                    if (memberLimit < Integer.MAX_VALUE) {

                        ok += "(" + usize + "/" + memberLimit + ")";
                    } else {

                        ok += "(" + usize + ")";
                    }
                }
                setRightTvText(ok);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    protected void initViews() {
        setMidText(R.string.select_contact);
        setLeftTvText(R.string.cancel);
        setRightTvText(R.string.ok);

        setContentView(R.layout.page_add_group_mem);
        // contactListView has to be found before initHeaderView, which attaches the header to it.
        contactListView = (ListView) findViewById(R.id.lv_contact);
        initHeaderView();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        pinyinTextView = (TextView) findViewById(R.id.tv_pinyin);
        viewPagerGridView = (ViewPagerGridView) findViewById(R.id.viewpager_gridview);
        viewPagerGridView.setVisibility(View.GONE);
        sideBar.setTextView(pinyinTextView);
        // Jumps the contact list to the first entry for the touched letter. A position of -1 means
        // no contact has that letter, so the list stays put, and touches before the adapter exists
        // are ignored.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (null != contactAdapter) {
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        contactListView.setSelection(position);
                    }
                }
            }
        });
    }


    /**
     * The progress dialog shown here is dismissed only by the user-list callbacks, not by the
     * department load. initPresenters must have run first or the presenters are null.
     */
    protected void requestCompanyData() {
        companyRequested = true;
        showProgressDialog(R.string.get_company_ing);
        userPresenter.loadUserList(false);
        teamPresenter.loadTeamList();//请求公司
    }

    //获取被选中用户的code
    protected List<String> getSelectedCodes() {
        // Keeps only entries of the retrofit User type and collects their codes. An empty or null
        // selection gives an empty list, never null.
        List<String> codeList = new ArrayList<>();
        List<Object> seletectedMemeberList = GroupMemberManager.getInstance().getSelectedMembers();
        if (null != seletectedMemeberList && seletectedMemeberList.size() > 0) {
            for (Object obj : seletectedMemeberList) {
                if (obj instanceof com.nordevan.pellaro.retorfit.entity.User) {
                    codeList.add(((com.nordevan.pellaro.retorfit.entity.User) obj).getCode());
                }
            }
        }
        return codeList;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // After the base handling, a tap on the header's search row opens
        // EditGroupMemSearchActivity with the group id, the type as a string and the member limit.
        if (view.getId() == R.id.layout_search) {
            LogUtils.log(TAG, "click search layout");
            EditGroupMemSearchActivity.start(this, groupId, groupType + "", memberLimit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: extras feed the header built in initViews, and requestCompanyData
        // needs the presenters from initPresenters.
        readIntentExtras();
        initViews();
        initPresenters();
        requestCompanyData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The EventBus onEventMainThread naming delivers this on the main thread. Company data is
     * always replaced, which also sets the click listener again; contacts are refreshed only when
     * the event asks for it and an adapter exists.
     */
    public void onEventMainThread(RefreshAddGroupMemEvent refreshAddGroupMemEvent) {
        LogUtils.log(TAG, "onEventMainThread-->EBRefreshAddGroupMem");
        setCompanyAdapter(refreshAddGroupMemEvent.getCompanyList());
        if (null != contactAdapter && refreshAddGroupMemEvent.isNeedRefresh()) {
            contactAdapter.notifyDataSetChanged();
        }
    }



}
