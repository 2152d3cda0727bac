/*
 * Base screen for writing a group bulletin; subclasses decide whether publishing creates a new
 * bulletin or edits an existing one. onCreate runs a fixed sequence. First the subclass reads its
 * extras. Then the title and layout are set, a presenter is created whose create and edit results
 * go to abstract hooks, the initial text is placed in the editor, and the publish button state is
 * applied. The text watcher is attached last. A tap on the right layout calls onPublishClick, and
 * the tip and delayed-finish helpers let subclasses show a result and then leave.
 */
package com.nordevan.pellaro.activity.groupbulletin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.presenter.BulletinPresenter;
import com.nordevan.pellaro.utils.DialogUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.dialog.LoadingDialog;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.List;

/**
 * desc: 创建、编辑群公告
 */
public abstract class BaseGroupBulletinReplaceActivity extends KeyBoardControlActi {

    /**
     * Holds only the most recent tip. showTip overwrites the reference, so dismissTip reaches only
     * the latest dialog.
     */
    private LoadingDialog tipDialog;

    protected EmojiconEditText bulletinEdit;

    protected BulletinPresenter presenter;

    //------------------Override activity methods----------------------

    /**
     * onCreate
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first because subclasses read getInitContent from fields set by their
        // readIntentExtras.
        readIntentExtras();
        initView();
        initData();
        // The watcher is bound after fillInitialContent, so placing the initial text does not call
        // onContentChanged.
        bindListeners();
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        // Dismissing a tip that is still showing here keeps the dialog from outliving the
        // destroyed window.
        dismissTip();
    }

    //------------------private methods----------------------

    /**
     * initView
     */
    private void initView() {
        setMidText(getTitleRes());
        setRightTvText(R.string.publish);
        setContentView(R.layout.page_group_new_bulletin);
        bulletinEdit = (EmojiconEditText) findViewById(R.id.new_bulletin_edit);
    }

    /**
     * initData
     */
    private void initData() {
        initPresenter();
        fillInitialContent();
        applyPublishState();
    }

    /**
     * bindListeners
     */
    private void bindListeners() {
        addContentWatcher();
    }

    /**
     * 创建编辑功能的presenter
     */
    private void initPresenter() {
        // Created at most once. Only the create and edit results are forwarded to subclass hooks;
        // the list and delete callbacks are empty.
        if (presenter == null) {
            BulletinPresenter.BulletinListCallback callback =
                    new BulletinPresenter.BulletinListCallback() {
                        @Override
                        public void onBulletinsDeleted(List<String> msgIds) {
                        }

                        @Override
                        public void onCreateBulletinFailed() {
                            //创建公告失败
                            onPublishFailed();
                        }

                        @Override
                        public void onCreateBulletinSuccess() {
                            //创建公告成功
                            onPublishSuccess();
                        }

                        @Override
                        public void onEditBulletinSuccess() {
                            //编辑公告成功
                            onSaveSuccess();
                        }

                        @Override
                        public void onEditBulletinFailed() {
                            //编辑公告失败
                            onSaveFailed();
                        }

                        @Override
                        public void onBulletinsLoaded(List<ChatMsg> chatMsgs) {

                        }

                        @Override
                        public void onEditedBulletinsLoaded(List<ChatMsg> chatMsgs) {

                        }

                        @Override
                        public void onBulletinDeleted() {

                        }

                        @Override
                        public void onCancelDeleteBulletin(String msgId) {

                        }

                        @Override
                        public void onDeleteBulletin(String msgId) {
                        }
                    };
            presenter = new BulletinPresenter(callback);
        }
    }

    /**
     * setInitBulletEditText
     */
    private void fillInitialContent() {
        String initBulletinContent = getInitContent();
        // Null or empty content leaves the editor blank and skips the log.
        if (TextUtils.isEmpty(initBulletinContent)) {
            return;
        }
        LogUtils.i(TAG, "setInitBulletEditText initBulletinContent=" + initBulletinContent);
        bulletinEdit.setText(initBulletinContent);
        // Puts the cursor at the end of the pre-filled text, ready for appending.
        bulletinEdit.setSelection(initBulletinContent.length());
    }

    /**
     * applyPublishState
     */
    private void applyPublishState() {
        // The starting button state comes from the subclass: the new screen starts enabled, the
        // edit screen disabled.
        setPublishEnabled(isInitiallyEnabled());
    }

    /**
     * 监听输入内容变化
     */
    private void addContentWatcher() {
        bulletinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String bulletin = editable.toString();
                onContentChanged(bulletin);
            }
        });
    }

    /**
     * 隐藏提示
     */
    protected void dismissTip() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * 延迟退出
     */
    protected void finishDelayed(int delay) {
        // Posts clickBack on mHandler after delay milliseconds. Subclasses pass 300 after a 200 ms
        // tip, so the tip has been dismissed before the screen leaves.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickBack();
            }
        }, delay);
    }

    protected void showTip(int loadingStringRes, long delay) {
        // Shows a loading-style dialog with the message and schedules dismissTip after delay
        // milliseconds.
        tipDialog = DialogUtils.showLoadingDialog(this, getString(loadingStringRes));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissTip();
            }
        }, delay);
    }

    /**
     * Changes both whether the right layout accepts clicks and its text colour, so a disabled
     * button also looks grey.
     */
    protected void setPublishEnabled(boolean publishEnabled) {
        int enabledCol;
        if (publishEnabled) {
            setRightLayoutEnable(true);
            enabledCol = R.color.confirm_text_color;
        } else {
            setRightLayoutEnable(false);
            enabledCol = R.color.text_gray;
        }
        setRightTvColor(getResources().getColor(enabledCol));
    }

    public abstract void readIntentExtras();

    public abstract int getTitleRes();

    public abstract void onContentChanged(String str);

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rightLayout:
                onPublishClick();
                break;
            default:
                break;
        }
    }

    public abstract void onPublishClick();

    public abstract void onPublishSuccess();

    public abstract void onPublishFailed();

    public abstract void onSaveSuccess();

    public abstract void onSaveFailed();

    public abstract String getInitContent();

    public abstract boolean isInitiallyEnabled();

}
