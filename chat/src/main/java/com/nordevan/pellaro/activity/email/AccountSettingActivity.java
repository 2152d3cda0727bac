/*
 * Shows settings for one mail account passed in the intent: a row that opens the signature screen
 * and a row that asks, in a dialog, whether to delete the account. Deleting runs
 * EmailManager.removeMailAccount on a background executor. Back on the UI thread it reads the
 * integer code, clears the selected account where needed, posts an AccountDeleteEvent with the
 * code and closes the screen. start() and loadAccount() must use the same "email_account" extra
 * key.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.event.email.AccountDeleteEvent;
import com.nordevan.pellaro.manager.MailManager;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.ypy.eventbus.EventBus;

import java.util.concurrent.Callable;

/**
 * 账户设置界面
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AccountSettingActivity";
    private RelativeLayout deleteAccountLayout, signatureLayout;
    private MailAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account is loaded before initView because the title is taken from its user name.
        loadAccount();
        initView();
    }

    /**
     * 加载路由参数
     */
    private void loadAccount() {
        account = (MailAccount) getIntent().getSerializableExtra("email_account");
    }

    /**
     * 启动账户设置界面
     */
    public static void start(Context context, MailAccount account) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("email_account", account);
        ActivityUtils.startActivity(context, AccountSettingActivity.class, bundle);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // With no account in the intent the title is left unset, and deleteAccount later returns
        // early.
        if (account != null) {
            setMidText(account.getUserName());
        }
        setContentView(R.layout.page_account_setting);
        signatureLayout = (RelativeLayout) findViewById(R.id.layout_signature);
        signatureLayout.setOnClickListener(this);
        deleteAccountLayout = (RelativeLayout) findViewById(R.id.layout_delete_account);
        deleteAccountLayout.setOnClickListener(this);
    }

    /**
     * 显示删除弹窗
     */
    private void showDeleteDialog() {
        // The dialog is set non-cancelable, so the choice comes through its buttons; cancel does
        // nothing more, and exit starts the deletion.
        new CommonDialog(this).show().setTitle(getResources().getString(R.string.hint))
                .setMessage(getString(R.string.warn_exit_email_account))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton(getResources().getString(R.string.exit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteAccount();
                    }
                })
                .create();
    }

    /**
     * 删除邮箱账号
     */
    private void deleteAccount() {
        if (account == null) {
            LogUtils.d(TAG, "mCurrentAccount is Null");
            return;
        }
        // If the account being deleted is the selected one, the selection is cleared before the
        // removal starts.
        if (TextUtils.equals(account.getUserName(), EmailManager.getInstance().getSelectedAccountKey())) {
            MailManager.getInstance().clearSelectedAccount();
        }
        Task.call(new Callable<Integer>() {
            @Override
            public Integer call() {
                // The removal runs on the background executor, and the continuation below returns
                // to the UI thread so it can start activities and finish.
                return EmailManager.removeMailAccount(account.getUserName(), true);
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<Integer, Void>() {
                    @Override
                    public Void then(Task<Integer> task) {
                        // On -1 the code is only logged and the screen stays open. On 0 the
                        // selection is cleared, event 0 is posted and the mailbox validation
                        // screen opens with null arguments before finishing. On 1 the selection is
                        // cleared, event 1 is posted and the screen finishes. On 2 event 2 is
                        // posted and the screen finishes without clearing. Any other value leaves
                        // the screen as it is.
                        int result = task.getResult();
                        if (result == -1) {
                            LogUtils.d(TAG, "removeMailAccountFromMap return is OTHER_ERROR");
                        } else if (result == 0) {
                            MailManager.getInstance().clearSelectedAccount();
                            EventBus.getDefault().post(new AccountDeleteEvent(0));
                            EmailBoxValidateActivity.start(AccountSettingActivity.this, null, null);
                            finish();
                        } else if (result == 1) {
                            MailManager.getInstance().clearSelectedAccount();
                            EventBus.getDefault().post(new AccountDeleteEvent(1));
                            finish();
                        } else if (result == 2) {
                            EventBus.getDefault().post(new AccountDeleteEvent(2));
                            finish();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler is called first, then this screen's rows are matched by id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.layout_signature) {// 进入邮箱账户签名界面
            EmailBoxSignatureActivity.start(this, account);
            // The settings screen closes once the signature screen is opened.
            finish();
        } else if (id == R.id.layout_delete_account) {
            LogUtils.d(TAG, "DeleteAccountLayout onClick");
            showDeleteDialog();
        }
    }
}
