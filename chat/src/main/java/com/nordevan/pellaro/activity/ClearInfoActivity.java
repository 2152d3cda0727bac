/*
 * Offers three clearing actions: chat history, local contacts, or both. A tap on one of the three
 * rows is mapped to a type code, a confirm dialog asks first, and its positive button calls
 * runClear. runClear does the deletions on the Bolts background executor and then dismisses the
 * progress dialog and shows a type-specific toast on the UI thread.
 */
package com.nordevan.pellaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.db.ChatDbManager;
import com.nordevan.pellaro.db.ContactDao;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.ypy.eventbus.EventBus;

import java.util.concurrent.Callable;

/**
 * 清除消息页面.
 */
public class ClearInfoActivity extends BaseActivity {

    /** 清除聊天记录 */
    private RelativeLayout chatHistoryLayout;

    /** 清除本地通讯录 */
    private RelativeLayout contactLayout;

    /** 清除所有数据 */
    private RelativeLayout clearAllLayout;

    /**
     * These type codes drive the dialog message, the clearing work and the toast; they only need
     * to be distinct.
     */
    private final int CLEAR_CHAT_HISTORY = 2;
    private final int CLEAR_CONTACT = 3;
    private final int CLEAR_ALL = 5;

    private void performInit() {
        setContentView(R.layout.page_clear_info);
        setMidText(R.string.clear_info);
        chatHistoryLayout = (RelativeLayout) findViewById(R.id.layout_clear_chat_history);
        contactLayout = (RelativeLayout) findViewById(R.id.layout_clear_contact);
        clearAllLayout = (RelativeLayout) findViewById(R.id.layout_clear_all);

        chatHistoryLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        clearAllLayout.setOnClickListener(this);

    }

    /**
     * The dialog message is chosen by type, and a type outside the three codes shows a dialog with
     * no message. Clearing starts only from the positive button.
     */
    private void showConfirmDialog(final int type) {
        // The dialog is built with its title and both buttons first. The message is set afterwards
        // by type, and show is called last so the chosen message is already in place when it
        // appears.
        CommonDialog commonDialog = new CommonDialog(this).builder().setTitle(
                getString(R.string.hint))
                .setPositiveButton(getString(R.string.ok),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                runClear(type);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 取消时不做处理
                            }
                        });
        if (type == CLEAR_CHAT_HISTORY) {

            commonDialog.setMessage(getString(R.string.if_clear_chat_his));

        } else if (type == CLEAR_CONTACT) {

            commonDialog.setMessage(getString(R.string.if_clear_contact));

        }else if (type == CLEAR_ALL) {

            commonDialog.setMessage(getString(R.string.if_clear_all));

        }

        commonDialog.show();
    }

    private void clearChatData() {
            // Only the chat history for the current user's code is cleared.
            String selfCode = UserConfig.getUserCode(this);
            // This runs on the background thread started by runClear, so the RefreshChatEvent
            // posts below are made from that thread too.
            ChatDbManager.getInstance().clearChatHistory(selfCode);
            // 通知.
            EventBus.getDefault().post(new RefreshChatEvent());

            EventBus.getDefault().post(new RefreshChatEvent());

    }

    private void clearContactData() {
        // Contacts are looked up for the current user's code and deleted one by one by each
        // contact's own code.
        for (LocalContact contact : ContactDao.getLocalContacts(UserConfig.getUserCode(this))) {
            ContactDao.delete(contact.getCode());
        }
    }

    /**
     * type is final because both the background callable and the UI continuation read it after
     * this method returns.
     */
    private void runClear(final int type) {
        // For every type, the log directory is deleted first, before any type-specific step. The
        // progress dialog is dismissed in the continuation.
        showProgressDialog(R.string.progress_dialog_clear_ing);
        Task.call(new Callable<Void>() {
            @Override
            public Void call(){
                clearCache();
                // With any type other than the three codes, only the log directory is removed and
                // no toast is shown.
                if (type == CLEAR_CHAT_HISTORY) {
                    clearChatData();
                }else if(type == CLEAR_CONTACT){
                    clearContactData();
                }else if(type == CLEAR_ALL){
                    clearAllData();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // continueWith runs whether or not the background callable threw, so the progress
                // dialog shown above is dismissed in both cases.
                dismissProgressDialog();
                if (type == CLEAR_CHAT_HISTORY) {
                    toast(R.string.toast_clear_chat_hist_succ);
                } else if (type == CLEAR_CONTACT) {
                    toast(R.string.toast_clear_local_contact_succ);
                }else if (type == CLEAR_ALL) {
                    toast(R.string.toast_all_succ);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void clearCache() {
        // This deletes the directory LogUtils writes to.
        String dirPath = LogUtils.getInstance().getDirPath();
        FileUtils.deleteDir(dirPath);
    }

    /**
     * Chat history is cleared before contacts, so CLEAR_ALL also posts the same refresh events as
     * CLEAR_CHAT_HISTORY.
     */
    private void clearAllData(){
        //清除消息
        clearChatData();
        clearContactData();

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // type is assigned on every branch that reaches showConfirmDialog; the final else returns
        // before it is read.
        int type;
        if (viewId == R.id.layout_clear_chat_history) {
            type = CLEAR_CHAT_HISTORY;
        } else if (viewId == R.id.layout_clear_contact) {
            type = CLEAR_CONTACT;
        }else if (viewId == R.id.layout_clear_all) {
            type = CLEAR_ALL;
        } else {
            // Clicks on any other view return here so that no dialog opens.
            return;
        }
        showConfirmDialog(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // performInit sets the layout and registers this activity as the click listener for the
        // three rows, which is what routes taps into onClick.
        performInit();
    }
}
