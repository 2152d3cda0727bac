/*
 * Base screen that lists the device's phone contacts and lets a subclass invite them. onCreate
 * builds the views, attaches listeners, creates both presenters and then asks for the contacts
 * permission. Once permission is granted, presenter.loadContacts delivers the contacts to
 * onGetContactsSuccess. That callback stores them in the PhoneContactManager singleton, binds the
 * adapter and preloads relation data for about three pages. Each later getRelation result is
 * matched onto the cached contacts in the background, and the list is then redrawn on the UI
 * thread. When scrolling stops, relations are fetched for a window around the visible rows.
 * onDestroy empties the shared cache.
 */
package com.nordevan.pellaro.activity.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.BasePhoneContactAdapter;
import com.nordevan.pellaro.cache.PhoneContactManager;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.invite.ContactInviter;
import com.nordevan.pellaro.model.PhoneContact;
import com.nordevan.pellaro.presenter.PhoneContactPresenter;
import com.nordevan.pellaro.presenter.invite.InvitePresenter;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.DialogUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.nordevan.pellaro.view.contract.wight.SideBar;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 电话通讯录抽象基类
 */
public abstract class BasePhoneAddressActivity extends BaseActivity implements BasePhoneContactAdapter.PhoneContactAdapterListener {

    /**
     * Created by addSearchHeader, so initViews must run before setListeners or the click listener
     * would be set on null.
     */
    private RelativeLayout searchLayout;
    private SideBar sideBar;
    private TextView pinyinText;
    protected XListView listView;

    /**
     * Loads contacts and fetches relations. It must exist before requestContacts, because the
     * permission callback calls loadContacts on it.
     */
    protected PhoneContactPresenter presenter;
    protected InvitePresenter invitePresenter;

    /**
     * Sent with every getRelation request. It is protected and is never assigned in this class.
     */
    protected String countryCode;

    /**
     * Null until the first refreshContactList. Listeners that can fire earlier, such as the side
     * bar, check it for null.
     */
    protected BasePhoneContactAdapter adapter;
    /**
     * Read by the invite success callback, so it must be set before an InvitePresenter invite can
     * succeed.
     */
    protected PhoneContact selectedContact;


    /**
     * 加载contactStartPosition~endPosition个联系人
     */
    private void loadContactsRange(int contactStartPosition, int contactEndPosition) {
        // Both bounds are inclusive indexes into the cached contact list. Invalid ranges are
        // logged and dropped instead of being clamped.
        LogUtils.i(TAG, "getRelation startPosition->" + contactStartPosition + ",endPosition->" + contactEndPosition);
        List<PhoneContact> contactList = PhoneContactManager.getInstance().getContacts();
        // An empty cache fails the size checks. Callers that clamp the end to size - 1 then pass
        // an end of -1, which ends up here.
        if (contactStartPosition < 0 || contactStartPosition >= contactList.size() ||
                contactEndPosition < 0 || contactEndPosition >= contactList.size() ||
                contactStartPosition > contactEndPosition) {
            LogUtils.i(TAG, "getRelation 参数不合法");
            return;
        }
        // subList's end is exclusive, hence the +1. For example, (15, 29) sends contacts 15
        // through 29, which is 15 contacts.
        presenter.getRelation(contactList.subList(contactStartPosition, contactEndPosition + 1), countryCode);
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        setMidText(R.string.phone_contacts);
        setContentView(R.layout.page_phone_address);
        initListView();
        initSideBar();
        // Runs after initListView because it adds the header to listView.
        addSearchHeader();
    }

    /**
     * 为ListView添加搜索框Header
     */
    private void addSearchHeader() {
        View searchHeader = LayoutInflater.from(this).inflate(R.layout.view_phone_contacts_head, null);
        searchLayout = (RelativeLayout) searchHeader.findViewById(R.id.layout_search);
        listView.addHeaderView(searchHeader);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (XListView) findViewById(R.id.lv_phone_contacts);
        listView.setFooterDividersEnabled(false);
        // Pull refresh and load-more are off, so the XListViewListener set later only logs.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    /**
     * 初始化侧边索引view
     */
    private void initSideBar() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.VISIBLE);
        pinyinText = (TextView) findViewById(R.id.tv_pinyin);
        sideBar.setTextView(pinyinText);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        //搜索栏
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "setListener click search layout");
                onSearchClicked();
            }
        });
        //ListView
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                LogUtils.i(TAG, "setListener onRefresh");
            }

            @Override
            public void onLoadMore() {
                LogUtils.i(TAG, "setListener onLoadMore");
            }
        });
        //侧边索引
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // The adapter maps the touched letter's first character to a contact position
                    // and returns -1 when no section matches.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        //跳过列表顶部的两项
                        listView.setSelection(2 + position);
                    }
                }
            }
        });
        //滑动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtils.i(TAG, "onScrollStateChanged scrollState->" + scrollState);
                switch (scrollState) {
                    // Relation data is fetched only when scrolling settles, so a fling causes one
                    // request rather than many.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        loadVisibleContacts();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * 初始化Presenter
     */
    private void initPresenters() {
        initPresenter();
        initInvitePresenter();
    }

    private void initPresenter() {
        presenter = new PhoneContactPresenter(new PhoneContactPresenter.PhoneContactPresenterListener() {
            @Override
            public void onGetContactsSuccess(List<PhoneContact> list) {
                LogUtils.i(TAG, "initPresenter getPhoneContactsListSucc");
                // The dialog opened in gotPermissions is closed before the empty check, so it also
                // goes away when no contacts come back.
                dismissProgressDialog();
                if (list == null || list.size() == 0) {
                    LogUtils.i(TAG, "getPhoneContactsListSucc list is null");
                    return;
                }
                // Every other reader uses this shared cache, including range loading, relation
                // matching and the search activity.
                PhoneContactManager.getInstance().setContacts(list);
                refreshContactList();
                // Posting defers the preload until after the current UI message, once the adapter
                // has been attached to the list.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        preloadContacts();
                    }
                });
            }

            @Override
            public void onGetRelationSuccess(final Map<String, PhoneContact.Relation> relations) {
                if (relations == null || relations.size() == 0) {
                    LogUtils.i(TAG, "getRelationByPhoneOrEmailSucc map is null");
                    return;
                }

                // Relations are written onto the cached contacts in place on a background thread.
                // The continuation then redraws the adapter on the UI thread.
                Task.call(new Callable<Void>() {
                    @Override
                    public Void call() {
                        for (PhoneContact contact : PhoneContactManager.getInstance().getContacts()) {
                            String key;
                            // Email contacts are looked up by their address and all others by
                            // getPhone16Md5, so the server map must use the same keys. Contacts
                            // with no entry keep their old relation.
                            if (contact.isEmail()) {
                                key = contact.getEmail();
                            } else {
                                key = contact.getPhone16Md5();
                            }
                            PhoneContact.Relation tempRelation = relations.get(key);
                            if (tempRelation != null) {
                                contact.setRelation(tempRelation);
                            }
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // continueWith runs whether or not the background task failed, so the list
                        // is redrawn either way.
                        refreshContactList();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

            }

            @Override
            public void onGetRelationFail() {
            }

            @Override
            public void onInviteSuccess() {
                LogUtils.i(TAG, "inviteUserToDepartmentSucc");
            }

            @Override
            public void onInviteFail() {
                LogUtils.i(TAG, "inviteUserToDepartmentFail");
            }
        });

    }

    /**
     * 初始化邀请Presenter
     */
    private void initInvitePresenter() {
        invitePresenter = new InvitePresenter(new InvitePresenter.InviteCallback() {
            @Override
            public void onInviteSuccess() {
                dismissProgressDialog();
                // selectedContact must be non-null here or this throws.
                PhoneContact.Relation relation = selectedContact.getRelation();
                if (relation == null) {
                    relation = new PhoneContact.Relation();
                    selectedContact.setRelation(relation);
                }
                // A missing Relation is created first. The type is then set to 3 and the list
                // redrawn, so the row reflects the invite without a new relation fetch.
                relation.setType(3);
                adapter.notifyDataSetChanged();
                String msgTips = String.format(getString(R.string.invite_success_and_tip), EditionConfig.getAppName());
                DialogUtils.showTip(BasePhoneAddressActivity.this, mHandler, msgTips, false);
                // The same event logs 1 on success and 0 on failure.
                AnalyticsUtils.onEvent("aVerifyRusult", EventParams.of(1));
            }

            @Override
            public void onInviteFailed() {
                dismissProgressDialog();
                DialogUtils.showError(BasePhoneAddressActivity.this, mHandler,
                        getResources().getString(R.string.add_contacts_send_failed));
                AnalyticsUtils.onEvent("aVerifyRusult", EventParams.of(0));
            }
        });
    }

    /**
     * 请求用户通讯录
     */
    private void requestContacts() {
        requestContactsPermission();
    }

    /**
     * 请求用户通讯录权限
     */
    private void requestContactsPermission() {
        PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                // This dialog is dismissed in onGetContactsSuccess.
                showProgressDialog(R.string.loading);
                presenter.loadContacts(BasePhoneAddressActivity.this);
            }

            @Override
            public void rejectPermissions(List<String> list) {
                // On refusal only a toast appears, the adapter is never created and the list stays
                // empty.
                toast(R.string.no_contacts_permissions);
            }

            @Override
            public boolean showDialog(Activity context, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    /**
     * 加载用户当前可视范围内的联系人信息，注意要考虑预加载数量
     */
    private void loadVisibleContacts() {
        // The first visible position is widened to one page before and two pages after. With
        // position 25 and page size 10 this gives 15 to 45.
        int position = listView.getFirstVisiblePosition();
        int pageSize = getPageSize();
        int contactStartPosition = position - pageSize;
        int contactEndPosition = position + (pageSize * 2);
        if (contactStartPosition < 0) {
            contactStartPosition = 0;
        }
        List<PhoneContact> contactList = PhoneContactManager.getInstance().getContacts();
        // The end is clamped to the last cached index. With 30 contacts, 45 becomes 29 and the
        // request covers 15 to 29.
        if (contactEndPosition > contactList.size() - 1) {
            contactEndPosition = contactList.size() - 1;
        }
        loadContactsRange(contactStartPosition, contactEndPosition);
    }

    /**
     * 预加载列表开头约三页的联系人信息
     */
    private void preloadContacts() {
        int pageSize = getPageSize();
        int contactStartPosition = 0;
        List<PhoneContact> contactList = PhoneContactManager.getInstance().getContacts();
        // With page size 10 the end is 30, so up to 31 contacts are requested, clamped to the list
        // size.
        int contactEndPosition = pageSize * 3;
        if (contactEndPosition > contactList.size() - 1) {
            contactEndPosition = contactList.size() - 1;
        }
        loadContactsRange(contactStartPosition, contactEndPosition);
    }

    /**
     * @return 获取分页大小
     */
    private int getPageSize() {
        // The default is 10 and is used until an adapter exists and reports a positive page size.
        int pageSize = 10;
        if (adapter != null && adapter.getPageSize() > 0) {
            pageSize = adapter.getPageSize();
        }
        return pageSize;
    }

    /**
     * 刷新联系人信息
     */
    private void refreshContactList() {
        List<PhoneContact> contactList = PhoneContactManager.getInstance().getContacts();
        if (adapter == null) {
            // Subclasses must assign the adapter field inside createAdapter, because the next line
            // calls it straight away.
            createAdapter();
            adapter.setListener(this);
            adapter.setData(contactList);
            listView.setAdapter(adapter);
        } else {
            // The existing adapter is cleared and given the current cache instead of being
            // replaced, so the list keeps its adapter.
            adapter.clear();
            adapter.setData(contactList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 子类实现，用于创建对应的Adapter
     */
    protected abstract void createAdapter();

    /**
     * 邀请联系人
     */
    protected void inviteContact(final PhoneContact contact, final String countryCode) {
        // A network type of 5 shows the no-network toast. Otherwise ContactInviter runs and shows
        // a progress dialog from invite start until finish.
        if (NetworkUtils.getNetworkType(this) == 5) {
            Toast.makeText(this, R.string.tip_network_no, Toast.LENGTH_SHORT).show();
        } else {
            ContactInviter.getInstance().invite(this, countryCode, EditionConfig.getAppName(), contact, new ContactInviter.ContactInviterListener() {
                @Override
                public void onInviteStart(String name) {
                    showProgressDialog("");
                }

                @Override
                public void onInviteFinish() {
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * 向邮箱或手机号发送邀请
     */
    protected void sendInvitation(String input, String countryCode) {
        String myCountryCode = DeviceUtils.getCountryCode(this);
        // Empty input or no device country code aborts with only an error log.
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(myCountryCode)) {
            LogUtils.e(TAG, "sendPhoneInvitation:input is null>error!");
            return;
        }
        LogUtils.i(TAG, "sendInvitation inputData=" + input + ",countryCode=" + countryCode);
        // Email input is sent without a progress dialog. Phone input shows one and uses the device
        // country code; the countryCode parameter is only logged. Input that is neither does
        // nothing.
        if (EmailUtils.isEmail(input)) {
            invitePresenter.invite(false, input);
        } else if (EmailUtils.isPhoneNumber(input)) {
            showProgressDialog(getResources().getString(R.string.sending));
            invitePresenter.invite(input, myCountryCode, null);
        }
    }

    protected abstract void onSearchClicked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initPresenters();
        // Requested last, after listeners and presenters exist, because the permission callback
        // uses presenter.
        requestContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the cache shared with the search activity, so contacts do not outlive this
        // screen.
        PhoneContactManager.getInstance().clear();
    }
}
