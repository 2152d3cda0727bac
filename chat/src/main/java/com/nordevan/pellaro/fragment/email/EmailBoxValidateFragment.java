/*
 * Lets the user enter an email address and password, then checks the account through
 * AccountValidatePresenter. onViewReady reads the passed account and chatroom user from the
 * arguments, builds the views, binds the listeners, and finally fills the address and creates the
 * presenter. Text watchers keep the authorize button enabled only while the address looks like an
 * email and the password is non-empty. Each presenter callback closes the progress dialog. On
 * success it finishes the screen and opens the write or mailbox activity; on failure it shows a
 * toast and resets MailManager. A global layout listener scrolls the root so the form stays above
 * the soft keyboard.
 */
package com.nordevan.pellaro.fragment.email;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.email.EmailBoxActivity;
import com.nordevan.pellaro.activity.email.EmailBoxValidateActivity;
import com.nordevan.pellaro.activity.email.EmailWriteActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.validate.ValidateTypeConstants;
import com.nordevan.pellaro.event.email.ChangeOrUnbindEmailEvent;
import com.nordevan.pellaro.manager.MailManager;
import com.nordevan.pellaro.presenter.email.AccountValidatePresenter;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.KeyboardUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.Map;

/**
 * 邮箱信息验证
 */
public class EmailBoxValidateFragment extends BaseEmailFragment {

    private LinearLayout rootLayout;
    private LinearLayout contentLayout2;
    /**
     * Its y holds the screen position the form must stay visible down to: the content bottom plus
     * 10 px, measured on the first layout pass.
     */
    private Point keyboardPoint = new Point();
    /**
     * Cleared after the first measurement so keyboardPoint is taken only once, before any
     * scrolling shifts the content on screen.
     */
    private boolean firstLayout = true;

    /** 界面上的控件 **/
    private EditText emailEdit;
    private EditText passwordEdit;
    private CheckBox showPasswordBox;
    private Button authorizeButton;
    /**
     * Runs the delayed scrollTo calls posted by the keyboard layout listener.
     */
    protected Handler handler = new Handler();
    private RelativeLayout backLayout = null;

    /**
     * The host activity must be a BaseActivity, or this cast throws ClassCastException.
     */
    private void hideRightLayout() {
        ((BaseActivity)getActivity()).setRightLayoutVisible(View.GONE);
    }

    /**
     * On every layout pass, compares the visible window height with the distance from the window
     * top to keyboardPoint.y and scrolls the root by the shortfall. Example: content bottom 1200
     * gives a target of 1210; with rect.top 60, scrollYAxis is 1150. With the keyboard open and
     * rect.bottom 900, rectBottom is 840, so the root scrolls to 310. With the keyboard closed and
     * rect.bottom 1920, rectBottom is 1860, which is not less than 1150, so the root scrolls back
     * to 0.
     */
    private void scrollOnKeyboard(final View rootView, final View contentView) {
        final ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    //调整滚动到的位置
                    int[] location = new int[2];
                    contentView.getLocationOnScreen(location);
                    keyboardPoint.set(0, location[1] + contentView.getHeight() + 10);
                    firstLayout = false;
                }
                //合适的位置
                final int allowScrollHeight = keyboardPoint.y;

                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                // Converts the target from screen coordinates to a height measured from the top of
                // the visible frame.
                final int scrollYAxis = allowScrollHeight - rect.top;
                final int rectBottom = rect.bottom - rect.top;

                if (rectBottom < scrollYAxis) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.scrollTo(0, scrollYAxis - rectBottom);
                        }
                    }, 10);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.scrollTo(0, 0);
                        }
                    }, 10);
                }
            }
        });
    }

    private MailAccount mailAccount;
    private User chatroomUser;
    private AccountValidatePresenter validatePresenter;

    /**
     * True only when the manager's account map has an entry under exactly this text and that entry
     * passed validation. A null map or a missing key gives false.
     */
    private boolean isAccountValidated(String email){
        /** 如果有，判断之前是否已经验证通过了，做个提示 **/
        Map<String, MailAccount> allAccountMap = EmailManager.getInstance().getMailAccountMap();
        if(allAccountMap == null){
            return false;
        }
        if(allAccountMap.get(email) == null){
            return false;
        }
        if(allAccountMap.get(email).isValidatePassed()){
            return true;
        }
        return false;
    }

    /**
     * Only emptiness is checked. Callers pass trimmed text, so a password of only spaces counts as
     * empty. isTip decides whether a toast explains the rejection.
     */
    private boolean isPasswordLegal(String password,boolean isTip){
        if(TextUtils.isEmpty(password)){
            if(isTip){
                showToastRes(R.string.enter_your_email_password);
            }
            return false;
        }
        return true;
    }

    private void initViews() {
        addContentView(R.layout.fragment_email_validate);
        rootLayout = findView(R.id.layout_root);
        contentLayout2 = findView(R.id.content_layout);
        // The listener keeps the content_layout view passed here; the field is pointed at
        // layout_container right after, and that does not affect the scroll logic.
        scrollOnKeyboard(rootLayout, contentLayout2);
        contentLayout2 = findView(R.id.layout_container);
        emailEdit = findView(R.id.et_email_account);
        /** 邮件地址上添加监听器 **/
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the button on every edit of either field.
                refreshAuthorizeButton();
            }
        });
        passwordEdit = findView(R.id.et_password);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshAuthorizeButton();
            }
        });
        showPasswordBox = findView(R.id.show_pw);
        authorizeButton = findView(R.id.btn_authorize);
        backLayout = findView(R.id.leftBack);
        // The host must be EmailBoxValidateActivity for this cast to succeed.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EmailBoxValidateActivity) getActivity()).goBack();
            }
        });
    }

    private void bindListeners() {
        authorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The already-validated check runs before the password check, so a known account
                // is rejected with its own toast whatever password is typed.
                String account = emailEdit.getText().toString().trim();
                /** 如果有，判断之前是否已经验证通过了，做个提示 **/
                if (isAccountValidated(account)) {
                    showToast(getResources().getString(R.string.email_account_validate_repeat));
                    return;
                }
                LogUtils.log(tag, "onClick AuthorizeButton");
                String password = passwordEdit.getText().toString().trim();
                if (isPasswordLegal(password, true)) {
                    LogUtils.log(tag,"isPasswordLegal is true");
                    // This progress dialog is dismissed by whichever presenter callback fires.
                    showProgressDialogRes(R.string.validating_settings);
                    validatePresenter.validate(getActivity(), account, password);
                } else {
                    LogUtils.log(tag,"isPasswordLegal is false");
                }
            }
        });

        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    KeyboardUtils.showPassword(passwordEdit);
                } else {
                    KeyboardUtils.hidePassword(passwordEdit);
                }
                // Keeps the cursor in the password field after toggling its visibility.
                passwordEdit.requestFocus();
            }
        });
    }

    private void showCommonError(String errorMsg){
        LogUtils.log(tag,"dealOnCommonError");
        showToast(errorMsg);
    }

    private void refreshAuthorizeButton() {
        String account = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        boolean isAccountLegal = false;
        if (!TextUtils.isEmpty(account)
                && account.contains("@") && account.contains(".")
                && account.length() > 2) {
            isAccountLegal = true;
        }
        boolean isPasswordLegal = isPasswordLegal(password,false);
        if (isAccountLegal && isPasswordLegal) {
            authorizeButton.setBackgroundResource(R.drawable.email_validate_shape_round_blue_button);
            authorizeButton.setClickable(true);
        } else {
            authorizeButton.setBackgroundResource(R.drawable.email_validate_shape_round_lightblue_button);
            authorizeButton.setClickable(false);
        }
    }

    private void initData() {
        fillAccount();
        initPresenter();
    }

    /**
     * An account passed in the arguments wins. Otherwise the last saved account is filled in,
     * unless the manager already holds it, in which case the field stays empty. setText fires the
     * text watcher, so the button state is refreshed too.
     */
    private void fillAccount() {
        String accountLast = SessionConfig.getEmailAccount(getContext());
        Map<String, MailAccount> allAccountMap = EmailManager.getInstance().getMailAccountMap();
        if (mailAccount != null) {
            emailEdit.setText(mailAccount.getUserName());
        } else if (!TextUtils.isEmpty(accountLast)) {
            if (allAccountMap != null && allAccountMap.containsKey(accountLast)) {
                return;
            }
            emailEdit.setText(SessionConfig.getEmailAccount(getContext()));
        }
    }

    /**
     * All four callbacks dismiss the progress dialog before reacting. A network error is handled
     * exactly like a failed validation.
     */
    private void initPresenter() {
        validatePresenter = new AccountValidatePresenter(new AccountValidatePresenter.ValidateCallback() {
            @Override
            public void onValidateSuccess(int validateType, MailAccount mailAccount) {
                LogUtils.log(tag, "onValidateSuccess");
                dismissProgressDialog();
                showValidateSuccess(validateType);
            }

            @Override
            public void onValidateFailed(MailAccount mailAccount, Exception exception) {
                LogUtils.log(tag, "onValidateFailed \n exception=" + ExceptionUtils.getStackTrace(exception));
                dismissProgressDialog();
                showValidateFailed();
            }

            @Override
            public void onNetworkError(MailAccount mailAccount, Exception exception) {
                LogUtils.log(tag, "onNetworkError \n exception=" + ExceptionUtils.getStackTrace(exception));
                dismissProgressDialog();
                showNetworkError();
            }

            @Override
            public void onCommonError(MailAccount mailAccount, String errorMsg) {
                LogUtils.log(tag, "onCommonError \n errorMsg=" + errorMsg);
                dismissProgressDialog();
                showCommonError(errorMsg);
            }

        });
    }
    /**
     * True when the arguments carried a User under "jumpFromChatroomUser".
     */
    private boolean hasJumpUser(){
        return chatroomUser != null;
    }

    private void showValidateFailed(){
        LogUtils.log(tag,"dealOnValidateFailed");
        showToastRes(R.string.email_account_verification_failed);
        MailManager.getInstance().reset();
        // Records the authorize event with 0; a network error reaches here too, so it is counted
        // the same way.
        AnalyticsUtils.onEvent("aEmailAuthorize", EventParams.create(0));
    }
    private void showNetworkError(){
        LogUtils.log(tag,"dealOnNetworkError");
        showValidateFailed();
    }

    /**
     * A missing bundle, a missing key or a value of the wrong type leaves the corresponding field
     * null.
     */
    private void readArguments(){
        final Bundle args = getArguments();
        if (args == null) {
            LogUtils.log(tag, "getBundleExtra bundle is null>error!");
            return;
        }
        Serializable serialAccount = args.getSerializable("current_account");
        if(null != serialAccount && serialAccount instanceof MailAccount) {
            mailAccount = (MailAccount) serialAccount;
        }

        final Serializable jumpUser = args.getSerializable("jumpFromChatroomUser");
        if(null != jumpUser && jumpUser instanceof User) {
            chatroomUser = (User) jumpUser;
        }
    }

    private void showValidateSuccess(int validateType){
        LogUtils.log(tag, "dealOnValidateSuccess validateType=" + validateType);
        showToast(getResources().getString(R.string.email_account_add_success));
        /** 发布事件 **/
        EventBus.getDefault().post(new ChangeOrUnbindEmailEvent());

        MailManager.getInstance().setFirstEnter(false);
        // finish only schedules the activity to close, so getActivity still returns it for the
        // start calls below.
        getActivity().finish();

        // Coming from a chatroom user opens the write screen addressed to that user; otherwise the
        // mailbox opens in validate mode.
        if (hasJumpUser()) {
            EmailWriteActivity.startWithUser(getActivity(), "chatroom", 1, chatroomUser);
            getActivity().finish();
        } else {
            EmailBoxActivity.startForValidate(getActivity(), true);
        }

        // 自定义事件统计：邮箱授权
        if (validateType == ValidateTypeConstants.TYPE_AUTHORIZE) {
            AnalyticsUtils.onEvent("aEmailAuthorize", EventParams.create(1));
        }
    }
    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // The check avoids a second registration when onViewReady runs again for this instance.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Arguments are read before initData because fillAccount uses mailAccount, and views are
        // built before bindListeners attaches to them.
        readArguments();
        hideRightLayout();
        initViews();
        bindListeners();
        initData();
    }
}
