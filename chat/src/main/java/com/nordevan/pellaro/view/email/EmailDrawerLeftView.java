/*
 * Builds the left side of the mail drawer: an account list and a folder list, each a RecyclerView
 * with its own adapter, plus a settings row and an add-account row. Two presenters fetch the data,
 * and their callbacks push results into the adapters, pick the selected folder and hide the
 * add-account row once five or more accounts exist. The drawer callback given to
 * setDrawerLeftCallBack is shared with both adapters and is told of folder selection and row
 * clicks. The constructor inflates the layout, wires the lists and then creates the presenters, so
 * the public load methods work from then on.
 */
package com.nordevan.pellaro.view.email;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.email.EmailBoxSettingActivity;
import com.nordevan.pellaro.activity.email.EmailBoxValidateActivity;
import com.nordevan.pellaro.database.dao.domain.email.EmailFolderInfo;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.callback.EmailDrawerCallback;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.model.MultiAccount;
import com.nordevan.pellaro.fragment.adapter.email.EmailAccountAdapter;
import com.nordevan.pellaro.fragment.adapter.email.EmailFolderAdapter;
import com.nordevan.pellaro.presenter.email.EmailAccountPresenter;
import com.nordevan.pellaro.presenter.email.EmailFolderPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * 功能：邮箱列表抽屉的的左边view
 */
public class EmailDrawerLeftView extends LinearLayout implements View.OnClickListener {
    /**
     * Both lists are looked up in the inflated layout by initRecyclers, so they are non-null once
     * construction finishes.
     */
    RecyclerView accountRecyclerView;
    RecyclerView folderRecyclerView;
    EmailAccountAdapter accountAdapter;
    EmailFolderAdapter folderAdapter;
    LinearLayout addAccountLayout;
    // 描述：邮箱文件夹配置
    EmailFolderPresenter folderPresenter;
    // 描述：多帐号配置
    EmailAccountPresenter accountPresenter;
    // 描述：抽屉的回调
    EmailDrawerCallback drawerCallback;
    // 描述：设置栏布局
    LinearLayout settingLayout = null;

    /**
     * The constructor's context, used for inflating, for the folder adapter, for the presenter
     * loads and for starting activities.
     */
    private Context mContext;

    public EmailDrawerLeftView(Context context) {
        this(context, null);
    }

    public EmailDrawerLeftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initAll has run before any public method can be called.
     */
    public EmailDrawerLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initAll();
    }

    /**
     * Order matters: inflateLayout must add the child views before initRecyclers looks them up by
     * id, and the presenters come last because their callbacks touch the adapters and
     * addAccountLayout.
     */
    private void initAll() {
        inflateLayout();
        initRecyclers();
        initPresenters();
    }

    private void inflateLayout() {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and findViewById on this view finds them.
        LayoutInflater.from(mContext).inflate(R.layout.layout_email_drawer_view, this, true);
        settingLayout = findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(this);
        addAccountLayout = findViewById(R.id.email_account_add_layout);
        addAccountLayout.setOnClickListener(this);
    }

    private void initRecyclers() {
        //邮箱帐号列表
        accountRecyclerView = findViewById(R.id.email_account);
        accountRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        accountAdapter = new EmailAccountAdapter(getContext());
        accountRecyclerView.setAdapter(accountAdapter);
        // 描述: 邮箱文件夹列表
        folderRecyclerView = findViewById(R.id.email_folder);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        folderAdapter = new EmailFolderAdapter(mContext);
        folderRecyclerView.setAdapter(folderAdapter);
    }

    /**
     * 功能：初始化presenter
     */
    public void initPresenters() {
        //邮箱文件夹列表配置
        folderPresenter = new EmailFolderPresenter(new EmailFolderPresenter.FolderCallback() {
            @Override
            public void onFailed() {
                LogUtils.log("EmailDrawerLeftView", "onGetEmailFolderFailed");
            }

            @Override
            public void onSuccess(List<EmailFolderInfo> emailFolderInfoList, int from) {
                LogUtils.log("EmailBoxActivity", "onGetEmailFolderSuccess");
                if (ListUtils.isValid(emailFolderInfoList)) {
                    EmailFolderInfo emailFolderInfo = null;
                    // Falls back to the first folder when no folder name is remembered or the load
                    // reports from == 1; for example, an empty selectedFolder with folders [Inbox,
                    // Sent] selects Inbox and stores its name.
                    if (TextUtils.isEmpty(folderAdapter.selectedFolder) || from == 1) {
                        emailFolderInfo = emailFolderInfoList.get(0);
                        folderAdapter.selectedFolder = emailFolderInfo.getFolderName();
                        emailFolderInfo.setSelect(true);
                    } else {
                        // Otherwise only folders whose name equals the remembered one are flagged;
                        // if none match, emailFolderInfo stays null and the drawer callback
                        // receives null.
                        for (int i = 0; i < emailFolderInfoList.size(); i++) {
                            EmailFolderInfo tmpInfo = emailFolderInfoList.get(i);
                            if (TextUtils.equals(folderAdapter.selectedFolder, tmpInfo.getFolderName())) {
                                emailFolderInfo = tmpInfo;
                                tmpInfo.setSelect(true);
                            } else {
                                tmpInfo.setSelect(false);
                            }
                        }
                    }
                    // The chosen folder is reported before the adapter receives the list with its
                    // updated select flags.
                    if (drawerCallback != null) {
                        drawerCallback.onFolderSelected(emailFolderInfo, false);
                    }
                    if (folderAdapter != null) {
                        folderAdapter.setFolders(emailFolderInfoList);
                    }
                } else {
                    LogUtils.log("EmailDrawerLeftView", "onGetEmailFolderSuccess emailFolderInfoList is NULL");
                }
            }
        });

        // 描述:获取多帐号的配置
        accountPresenter = new EmailAccountPresenter(new EmailAccountPresenter.AccountCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(Map<String, MailAccount> accountMap) {
                // An invalid map leaves the adapter and the add-account row as they were.
                if (!ListUtils.isValidMap(accountMap)) {
                    return;
                }
                if (accountAdapter != null) {
                    accountAdapter.setAccounts(accountMap);
                }
                // Five or more accounts hide the add-account row; with four it stays visible, and
                // adding a fifth hides it.
                if (accountMap.size() >= 5) {
                    addAccountLayout.setVisibility(View.GONE);
                } else {
                    addAccountLayout.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * 功能：重置选中的文件夹
     */
    public void resetSelectedFolder() {
        if (folderAdapter != null) {
            // An empty name makes the next successful folder load fall back to the first folder in
            // the list.
            folderAdapter.selectedFolder = "";
        }
    }

    /**
     * 功能：清除adapter和callback
     */
    public void release() {
        // Once this runs, onClick and folder loads stop notifying the drawer until
        // setDrawerLeftCallBack is called again.
        if (folderAdapter != null) {
            folderAdapter.release();
        }
        if (accountAdapter != null) {
            accountAdapter.release();
        }
        if (drawerCallback != null) {
            drawerCallback = null;
        }
    }

    /**
     * 功能：获取多帐号的配置
     */
    public void refreshAccounts() {
        getMultiAccount();
    }

    /**
     * 功能：列表回到顶部
     */
    public void scrollToTop() {
        accountRecyclerView.scrollToPosition(0);
        folderRecyclerView.scrollToPosition(0);
    }

    /**
     * 功能：获取文件夹的缓存
     */
    public void refreshFolders() {
        getFolderListFromLocal();
    }

    /**
     * 功能：获取本地的数据的缓存
     */
    public void getFolderListFromLocal() {
        // Loads folders for the account currently selected in EmailManager's MultiAccount; results
        // arrive through the FolderCallback built in initPresenters.
        folderPresenter.loadFromLocal(mContext, EmailManager.getMultiAccount().getSelectedAccount());
    }

    /**
     * 功能：从网络获取邮箱文件夹配置
     */
    public void getFolderListFromNet() {
        folderPresenter.loadFromNet(mContext, EmailManager.getMultiAccount().getSelectedAccount());
    }

    /**
     * 功能：获取多帐号的配置
     */
    public void getMultiAccount() {
        MultiAccount multiAccount = EmailManager.getMultiAccount();
        // The map goes to the presenter, and the adapter and row visibility are also set here
        // directly, so the list updates without waiting for the callback, which repeats these
        // steps for a valid map.
        accountPresenter.loadAccounts(multiAccount.getMailAccountMap());
        if (accountAdapter != null) {
            accountAdapter.setAccounts(multiAccount.getMailAccountMap());
        }
        if (multiAccount.getMailAccountMap().size() >= 5) {
            addAccountLayout.setVisibility(View.GONE);
        } else {
            addAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 功能：自定义抽屉的监听事件
     */
    @Override
    public void onClick(View view) {
        // Either row opens its screen, and the drawer callback is then notified for any click
        // routed here.
        int int_id = view.getId();
        if (int_id == R.id.setting_layout) {
            LogUtils.log("EmailDrawerLeftView", "click rightLayout");
            EmailBoxSettingActivity.start(mContext);

        } else if (int_id == R.id.email_account_add_layout) {
            //邮箱添加
            EmailBoxValidateActivity.start(mContext, null, null);
        }
        if (drawerCallback != null) {
            drawerCallback.onDrawerAction();
        }
    }

    /**
     * 功能：设置抽屉左边的回调
     */
    public void setDrawerLeftCallBack(EmailDrawerCallback callback) {
        // The same callback goes to both adapters so that item clicks in either list reach the
        // drawer; a null callback is passed on as well.
        this.drawerCallback = callback;
        if (folderAdapter != null) {
            folderAdapter.setDrawerCallback(drawerCallback);
        }
        if (accountAdapter != null) {
            accountAdapter.setDrawerCallback(drawerCallback);
        }
    }
}
