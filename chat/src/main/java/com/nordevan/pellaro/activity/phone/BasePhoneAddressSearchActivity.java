/*
 * Search screen over the phone contacts cached in PhoneContactManager. It reuses the cache when it
 * already holds contacts and otherwise requests the permission and loads them. Each keystroke
 * filters the cache on a background thread into a new filteredContacts list, then hands that list
 * to the adapter on the UI thread. Half a second after the last keystroke it asks for relation
 * data for the matches. Relation results are applied to the whole cache, and the current query is
 * then filtered again so the adapter gets up-to-date rows. Invites follow the same flow as the
 * contact list screen, and the title bar's right button closes the screen.
 */
package com.nordevan.pellaro.activity.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class BasePhoneAddressSearchActivity extends BaseActivity implements BasePhoneContactAdapter.PhoneContactAdapterListener {

    /**
     * Lives in the custom title bar. Its text is the query used for every filter pass, including
     * the ones started by presenter callbacks.
     */
    private ClearEditText searchEditText;
    protected XListView listView;

    protected PhoneContactPresenter presenter;
    protected InvitePresenter invitePresenter;

    /**
     * Sent with each getRelation request. It is protected and is never assigned in this class.
     */
    protected String countryCode;

    protected BasePhoneContactAdapter adapter;
    /**
     * Read in the invite success callback, so it must be set before an InvitePresenter invite can
     * succeed.
     */
    protected PhoneContact selectedContact;
    /**
     * The adapter receives the current instance in refreshAdapter, and each refilter replaces it
     * with a new list. refreshAdapter must follow every filterContacts call.
     */
    private volatile List<PhoneContact> filteredContacts = new ArrayList<>();
    /**
     * Created while the activity is built, so it posts to that thread's looper. It carries the
     * debounced relation request and the tip and error dialogs.
     */
    private Handler handler = new Handler();

    /**
     * 过滤联系人
     */
    private void filterContacts(String filterText) {
        // A new empty list is used first, so an empty query shows no contacts rather than all of them.
        List<PhoneContact> result = new ArrayList<>();
        // An empty query publishes an empty list, so the adapter shows nothing until text is
        // entered.
        if (TextUtils.isEmpty(filterText)) {
            LogUtils.i(TAG, "updateFilterList filterText is null");
            filteredContacts = result;
            return;
        }
        // The query and each field are lowercased, so matching ignores case. For example, "Zs"
        // matches a firstSpell of "ZS".
        filterText = filterText.toLowerCase();
        List<PhoneContact> contactList = PhoneContactManager.getInstance().getContacts();
        for (PhoneContact contact : contactList) {
            // Email contacts are matched on their address and the rest on their phone. A hit adds
            // the contact and skips the name checks, so no contact is added twice.
            if (contact.isEmail()) {
                String email = contact.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    email = email.toLowerCase();
                }
                if (!TextUtils.isEmpty(email) && email.contains(filterText)) {
                    result.add(contact);
                    continue;
                }
            } else {
                String phone = contact.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    phone = phone.toLowerCase();
                }
                if (!TextUtils.isEmpty(phone) && phone.contains(filterText)) {
                    result.add(contact);
                    continue;
                }
            }
            // Name, pinyin and firstSpell are substring checks joined by OR. A contact is added
            // when any one of them contains the query.
            String name = contact.getUsername();
            if (!TextUtils.isEmpty(name)) {
                name = name.toLowerCase();
            }
            String nameQuanpin = contact.pinyin;
            if (!TextUtils.isEmpty(nameQuanpin)) {
                nameQuanpin = nameQuanpin.toLowerCase();
            }
            String nameJianpin = contact.firstSpell;
            if (!TextUtils.isEmpty(nameJianpin)) {
                nameJianpin = nameJianpin.toLowerCase();
            }
            if ((!TextUtils.isEmpty(name) && name.contains(filterText))
                    || (!TextUtils.isEmpty(nameQuanpin) && nameQuanpin.contains(filterText))
                    || (!TextUtils.isEmpty(nameJianpin) && nameJianpin.contains(filterText))) {
                result.add(contact);
            }
        }
        // The finished list is published in one assignment, so readers on other threads never see
        // a list still being built.
        filteredContacts = result;
    }

    /**
     * 软件盘弹起
     */
    private void showKeyboard() {
        showSoftKeyBoard(searchEditText);
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        setContentView(R.layout.page_phone_address);
        initTitleBar();
        initListView();
    }

    /**
     * 初始化搜索Title bar
     */
    private void initTitleBar() {
        View titleBarView = LayoutInflater.from(this).inflate(R.layout.view_search_title_bar, null);
        searchEditText = (ClearEditText) titleBarView.findViewById(R.id.edit_filter);
        searchEditText.setHint(getString(R.string.hint_please_input_search_key));
        // Sends the right-hand title button's clicks to onClick, which finishes the activity.
        titleBarView.findViewById(R.id.rightLayout).setOnClickListener(this);
        replaceTitleBar(titleBarView);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (XListView) findViewById(R.id.lv_phone_contacts);
        listView.setFooterDividersEnabled(false);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        //滑动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtils.i(TAG, "onScrollStateChanged scrollState->" + scrollState);
                switch (scrollState) {
                    // Every scroll state falls to the default branch, so this listener only logs.
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //搜索
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                LogUtils.i(TAG, "onTextChanged" + text.toString());
                // Filtering runs on a background thread for each text change. Bolts then runs the
                // refresh on the UI thread once the filter ends.
                Task.call(new Callable<Void>() {
                    @Override
                    public Void call() {
                        filterContacts(text.toString());
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        refreshAdapter();
                        // Clearing the handler first cancels any relation request still pending
                        // from an earlier keystroke. Typing "a", "b", "c" within 500 ms therefore
                        // sends one request, for the "abc" matches.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // filteredContacts is read when the runnable fires, so it picks up
                                // the newest filter result at that moment.
                                presenter.getRelation(filteredContacts, countryCode);
                            }
                        }, 500);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 初始化Presenter
     */
    private void initPresenter() {
        initInvitePresenter();
        // The invite presenter is created first. Both must exist before loadContacts, which can
        // reach presenter.loadContacts through the permission callback.
        presenter = new PhoneContactPresenter(new PhoneContactPresenter.PhoneContactPresenterListener() {

            @Override
            public void onGetContactsSuccess(List<PhoneContact> list) {
                LogUtils.i(TAG, "initPresenter getPhoneContactsListSucc");
                // The loading dialog from gotPermissions is closed before the empty check, so it
                // also goes away when no contacts come back.
                dismissProgressDialog();
                if (list == null || list.size() == 0) {
                    LogUtils.i(TAG, "getPhoneContactsListSucc list is null");
                    return;
                }
                PhoneContactManager.getInstance().setContacts(list);
                // The cache may fill after the user has started typing, so the current text is
                // filtered at once rather than waiting for the next keystroke.
                Task.call(new Callable<Void>() {
                    @Override
                    public Void call() {
                        filterContacts(searchEditText.getText().toString());
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        refreshAdapter();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onGetRelationSuccess(final Map<String, PhoneContact.Relation> relations) {
                if (relations == null || relations.size() == 0) {
                    LogUtils.i(TAG, "getRelationByPhoneOrEmailSucc map is null");
                    return;
                }

                Task.call(new Callable<Void>() {
                    @Override
                    public Void call() {
                        // Relations are applied to every cached contact, not just the matches.
                        // Contacts that show up under a later query already carry their relation.
                        for (PhoneContact contact : PhoneContactManager.getInstance().getContacts()) {
                            String key;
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
                        // Filtering again after the update gives refreshAdapter a new list built
                        // from the updated contacts.
                        filterContacts(searchEditText.getText().toString());
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        refreshAdapter();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onGetRelationFail() {
                LogUtils.i(TAG, "getRelationByPhoneOrEmailFail");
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
     * 请求联系人
     */
    private void loadContacts() {
        // When PhoneContactManager already holds contacts, they are filtered directly and no
        // permission request or contact load happens.
        List<PhoneContact> contactList = PhoneContactManager.getInstance().getContacts();
        if (contactList != null && contactList.size() > 0) {
            Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                    filterContacts(searchEditText.getText().toString());
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) {
                    refreshAdapter();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            requestContactsPermission();
        }
    }

    /**
     * 初始化邀请Presenter
     */
    private void initInvitePresenter() {
        invitePresenter = new InvitePresenter(new InvitePresenter.InviteCallback() {
            @Override
            public void onInviteSuccess() {
                dismissProgressDialog();
                // selectedContact must be non-null here or this throws. A missing Relation is
                // created, and its type is set to 3 before the rows are redrawn.
                PhoneContact.Relation relation = selectedContact.getRelation();
                if (relation == null) {
                    relation = new PhoneContact.Relation();
                    selectedContact.setRelation(relation);
                }
                relation.setType(3);
                adapter.notifyDataSetChanged();
                String msgTips = String.format(getString(R.string.invite_success_and_tip), EditionConfig.getAppName());
                DialogUtils.showTip(BasePhoneAddressSearchActivity.this, handler, msgTips, false);
                // The same event logs 1 on success and 0 on failure.
                AnalyticsUtils.onEvent("aVerifyRusult", EventParams.of(1));
            }

            @Override
            public void onInviteFailed() {
                dismissProgressDialog();
                DialogUtils.showError(BasePhoneAddressSearchActivity.this, handler,
                        getResources().getString(R.string.add_contacts_send_failed));
                AnalyticsUtils.onEvent("aVerifyRusult", EventParams.of(0));
            }
        });
    }

    /**
     * 请求用户通讯录权限
     */
    private void requestContactsPermission() {
        PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                showProgressDialog(R.string.loading);
                presenter.loadContacts(BasePhoneAddressSearchActivity.this);
            }

            @Override
            public void rejectPermissions(List<String> list) {
                // On refusal only a toast appears, and the list stays empty.
                toast(R.string.no_contacts_permissions);
            }

            @Override
            public boolean showDialog(Activity context, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    /**
     * 刷新联系人信息
     */
    private void refreshAdapter() {
        // Subclasses must assign the adapter field in createAdapter, because it is used on the
        // next line.
        if (adapter == null) {
            createAdapter();
            adapter.setListener(this);
            adapter.setData(filteredContacts);
            listView.setAdapter(adapter);
        } else {
            // The adapter is given the current filteredContacts instance. Each filter pass swaps
            // in a new list rather than changing the one the adapter holds.
            adapter.clear();
            adapter.setData(filteredContacts);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 子类实现，用于创建对应的Adapter
     */
    protected abstract void createAdapter();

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

    /**
     * 邀请联系人
     */
    protected void inviteContact(final PhoneContact contact) {
        // A network type of 5 shows the no-network toast. Otherwise the invite runs with an empty
        // country code, and a progress dialog is shown from start to finish.
        if (NetworkUtils.getNetworkType(this) == 5) {
            Toast.makeText(this, R.string.tip_network_no, Toast.LENGTH_SHORT).show();
        } else {
            ContactInviter.getInstance().invite(this, "", EditionConfig.getAppName(), contact, new ContactInviter.ContactInviterListener() {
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the right-hand title button, registered in initTitleBar, closes the screen. Other
        // clicks go to the base class alone.
        if (v.getId() == R.id.rightLayout) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initPresenter();
        // Runs after initPresenter because the permission path calls presenter.loadContacts. The
        // keyboard is raised last, once searchEditText exists.
        loadContacts();
        showKeyboard();
    }
}
