/*
 * Builds the contact list used when forwarding. It inflates the layout and adds a header with the
 * friend-request and search rows hidden. It then shows contacts from the CompanyDataManager cache,
 * refreshing that cache first when it is null. At the same time it loads the company list behind a
 * progress dialog, and while needCompanyLoad is still set it asks the manager to load each
 * company's contacts on a background thread. localContacts is the one list the adapter holds, so
 * every refresh, the selection toggle and the refresh event all redraw through that same list and
 * adapter.
 */
package com.nordevan.pellaro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.TranspontActivity;
import com.nordevan.pellaro.company.CompanyDataManager;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.nordevan.pellaro.fragment.adapter.TranspontContactAdapter;
import com.nordevan.pellaro.retorfit.entity.Company;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 描述 通讯录页面
 */
public class TranspontAllContactFragment extends BaseFragment {
    /**
     * Holds both the inflated header and the contact rows, so initHeaderView needs it assigned
     * first.
     */
    private ListView contactListView;
    /**
     * Starts true and is cleared on the UI thread only after the background sync task ends, so
     * every successful company result before then starts another per-company load.
     */
    private boolean needCompanyLoad = true;//是否需要同步部门信息
    private TranspontContactAdapter contactAdapter;
    /**
     * The adapter is built on this exact instance; refreshContactList clears and refills it in
     * place, so notifyDataSetChanged is enough to show new data.
     */
    private List<LocalContact> localContacts = new ArrayList<>();
    private ListView companyListView;


    /**
     * Must run before loadContacts, because refreshContactList sets its adapter on
     * contactListView.
     */
    private void initView() {
        addContentView(R.layout.fragment_transpont_all_contact);
        setTitleWithRegisterBarVisibility(View.GONE);
        contactListView = findView(R.id.lv_contact);
        initHeaderView();
    }

    /**
     * Hands one company's contact load to the shared manager; show is passed through unchanged and
     * the third argument is null.
     */
    private void openContact(String companyId, boolean show) {
        CompanyDataManager.getInstance().loadCompanyContacts(getContext(), companyId, null, show);

    }

    private void handleCompanies(List<Company> companies) {

    }

    /**
     * A null or empty list returns before scheduling anything, leaving needCompanyLoad true so a
     * later company result can still start the sync.
     */
    private void syncCompanyContacts(final List<Company> companies, final boolean currentCompany) {
        if (companies == null || companies.size() == 0) {
            return;
        }
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                List<Task<Boolean>> tasks = new ArrayList<>();
                for (Company company : companies) {
                    final String companyId = company.getCompanyId();
                    // Companies with an empty id are skipped: for three companies where one id is
                    // empty, openContact runs twice and two tasks are collected.
                    if (TextUtils.isEmpty(companyId)) {
                        continue;
                    }
                    // Each source is resolved true as soon as openContact returns, so its task
                    // records only that the call was issued.
                    final TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();
                    openContact(companyId, currentCompany);
                    completionSource.setResult(true);
                    tasks.add(completionSource.getTask());
                }
                Task.whenAll(tasks);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // continueWith runs whether the background step finished or threw, so the flag is
                // cleared in both cases.
                needCompanyLoad = false;
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The header is inflated without a parent and added to the list before any adapter is set, so
     * it sits above the contact rows.
     */
    private void initHeaderView() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_contact_head, null);
        // 去掉新朋友和搜索栏目
        header.findViewById(R.id.layout_apply_friend).setVisibility(View.GONE);
        header.findViewById(R.id.layout_search).setVisibility(View.GONE);
        companyListView = header.findViewById(R.id.listview_company);
        contactListView.addHeaderView(header);
    }

    @Override
    public void onViewReady(View contentView, Bundle savedInstanceState) {
        initView();
        loadContacts();
    }

    /**
     * A null cache triggers a refresh first, while a cached list, even an empty one, is shown at
     * once; companies are requested either way, as a non-refresh load.
     */
    private void loadContacts() {
        if (CompanyDataManager.getInstance().getLocalContacts() == null) {
            fetchContacts();
        } else {
            refreshContactList();
        }
        requestCompanies(false);
    }

    /**
     * 获取部门
     */
    private void requestCompanies(final boolean refresh) {
        // Only non-refresh loads show the dialog, but the callback always dismisses it.
        if (!refresh) {
            showProgressDialogRes(R.string.get_company_ing);
        }
        CompanyDataManager.getInstance().loadCompanies(getActivity(), new CompanyDataManager.OnCompanyLoadListener() {
            @Override
            public void onResult(boolean success) {
                dismissProgressDialog();
                if (success) {
                    List<Company> companies = CompanyDataManager.getInstance().getCompanies();
                    // An empty company list ends the callback before handleCompanies and the
                    // contact sync run.
                    if (companies == null || companies.size() <= 0) {
                        return;
                    }
                    handleCompanies(companies);
                    if (needCompanyLoad) {
                        syncCompanyContacts(companies, true);
                    }
                }
            }
        }, refresh);
    }

    private void fetchContacts() {
        refreshContacts();
    }

    /**
     * The list is redrawn on every result, success or failure, from whatever the cache holds at
     * that moment.
     */
    private void refreshContacts() {
        //同步联系人
        CompanyDataManager.getInstance().refreshContacts(new CompanyDataManager.OnContactRefreshListener() {
            @Override
            public void onResult(boolean success) {
                refreshContactList();
            }
        });
    }

    /**
     * The adapter is created on the first call and reused later; the cast requires the host to be
     * a TranspontActivity, whose groupType is passed to the adapter.
     */
    private void refreshContactList() {
        localContacts.clear();
        final List<LocalContact> cachedContacts = CompanyDataManager.getInstance().getLocalContacts();
        if (cachedContacts != null && cachedContacts.size() > 0) {
            localContacts.addAll(cachedContacts);
        }
        if (contactAdapter == null) {
            if (localContacts != null) {
                contactAdapter = new TranspontContactAdapter(getActivity(), localContacts,
                        ((TranspontActivity) getActivity()).groupType, null);
                contactListView.setAdapter(contactAdapter);
            }
        } else {
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示单选按钮
     */
    public void setSelectable(boolean visibility) {
        if (contactAdapter != null) {
            contactAdapter.setSelectVisible(visibility);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread when a RefreshAddGroupMemEvent arrives, and redraws from the
     * manager's current cache.
     */
    public void onEventMainThread(RefreshAddGroupMemEvent event) {
        LogUtils.log(tag, "onEventMainThread-->EBRefreshAddGroupMem");
        refreshContactList();
    }

}
