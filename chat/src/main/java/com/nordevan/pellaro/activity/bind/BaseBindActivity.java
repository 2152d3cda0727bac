/*
 * Base screen for binding an account identifier. It provides a shared layout with bind, replace
 * and unbind buttons, and switches between the bound and unbound states. Replace and unbind are
 * gated behind a local password check, which a warning action sheet may come before. onCreate runs
 * initViews and then initData. Subclasses fill the public bind fields, add their own input views
 * through onInitLayout, handle button clicks (the buttons' listener is the activity itself) and
 * react in onUnbindVerified or onReplaceVerified. After a confirmed unbind, checkLastUserLogin can
 * rewrite the stored last login type.
 */
package com.nordevan.pellaro.activity.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.DrawableCenterTextView;
import com.nordevan.pellaro.view.PasswordVerifyDialog;

import org.apache.commons.lang3.StringUtils;

/** 绑定公共界面的基类 */
public class BaseBindActivity extends BaseActivity {

    /**
     * These public fields are set by subclasses. This class reads phoneBind, emailBind and
     * userAccount in checkLastUserLogin and updateUnbindEnabled.
     */
    public String userCode;
    public String userAccount;
    public boolean phoneBind = false;
    public boolean emailBind = false;
    //Email本地对象显示绑定
    public boolean actualEmailBind = false;

    private LinearLayout ivLayout;
    private LinearLayout layoutBind;
    private DrawableCenterTextView ivTxt;
    private TextView bindDetails;
    private Button bindButton;
    private Button replaceButton;
    private Button unBindButton;


    private PasswordVerifyDialog passwordDialog;
    /**
     * Records which action (1 unbind, 2 replace) the next correct password completes. The confirm
     * listener is created once, so it reads this field rather than a parameter.
     */
    private int passwordNavType;
    //绑定提醒对话框
    private ActionSheetDialog mActionSheetDialog;

    protected void initViews() {
        setContentView(R.layout.page_base_bind);
        ivLayout = (LinearLayout) findViewById(R.id.iv_layout);
        layoutBind = (LinearLayout) findViewById(R.id.layout_bind);
        bindDetails = (TextView) findViewById(R.id.bind_details);
        replaceButton = (Button) findViewById(R.id.replace_button);
        bindButton = (Button) findViewById(R.id.bind_button);
        unBindButton = (Button) findViewById(R.id.unbind_button);
        ivTxt = (DrawableCenterTextView) findViewById(R.id.iv_txt);
        // All three buttons report to this activity's onClick, which subclasses override to tell
        // them apart by id.
        bindButton.setOnClickListener(this);
        unBindButton.setOnClickListener(this);
        replaceButton.setOnClickListener(this);
        // Init.
        onInitLayout();
    }

    protected void initData() {
    }

    protected void onInitLayout() {
    }

    protected void onUnbindVerified() {
    }

    protected void onReplaceVerified() {
    }

    /**
     * Login type codes are 1 email, 2 phone and 3 username. A value of 0 or below is logged and
     * ignored.
     */
    public void checkLastUserLogin() {
        int lastLoginType = SessionConfig.getLastLoginType(this);
        LogUtils.log(TAG, "checkAndChangeLastUserLogin loginType = " + lastLoginType);
        if (lastLoginType <= 0) {
            LogUtils.log(TAG, "checkAndChangeLastUserLogin loginType->error");
            return;
        }
        //用户名登录方式(3)不需要检查
        if (lastLoginType == 3) {
            LogUtils.log(TAG, "checkAndChangeLastUserLogin ACCOUNT_USERNAME not need check");
            return;
        }
        //上次用邮箱(1)登录但邮箱未绑定：改用用户名(3)或手机号(2)
        if (!emailBind && lastLoginType == 1) {
            LogUtils.log(TAG, "checkAndChangeLastUserLogin mEmailBind = " + emailBind + " isUserAccountExist = " + hasUserAccount());
            if (hasUserAccount()) {
                SessionConfig.setLastLoginType(this, 3);
            } else {
                SessionConfig.setLastLoginType(this, 2);
            }
        }
        //上次用手机号(2)登录但手机号未绑定：改用用户名(3)或邮箱(1)
        if (!phoneBind && lastLoginType == 2) {
            LogUtils.log(TAG, "checkAndChangeLastUserLogin mPhoneBind = " + phoneBind + " isUserAccountExist = " + hasUserAccount());
            if (hasUserAccount()) {
                SessionConfig.setLastLoginType(this, 3);
            } else {
                SessionConfig.setLastLoginType(this, 1);
            }
        }
    }


    private boolean hasUserAccount() {
        // An account counts as present only when userAccount is neither null nor "".
        return !StringUtils.isEmpty(userAccount);
    }

    /**
     * 设置绑定状态，true已绑定，false未绑定
     */
    public void setBindingState(boolean bindingState) {
        // In the bound state, the replace and unbind row is shown and the bind button, the details
        // and ivLayout are hidden. ivLayout holds any subclass input views. The unbound state is
        // the exact reverse.
        if (bindingState) {
            layoutBind.setVisibility(View.VISIBLE);
            bindButton.setVisibility(View.GONE);
            bindDetails.setVisibility(View.GONE);
            ivLayout.setVisibility(View.GONE);
        } else {
            layoutBind.setVisibility(View.GONE);
            bindButton.setVisibility(View.VISIBLE);
            bindDetails.setVisibility(View.VISIBLE);
            ivLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置bindButton文本
     */
    public void setBindButtonText(String bindText) {
        bindButton.setText(bindText);
    }

    /**
     * 设置bindDetails文本
     */
    public void setBindDetails(String bindDetails) {
        this.bindDetails.setText(bindDetails);
    }

    public void setCenterTipText(String text) {
        // A null or empty text sets "" so the old tip does not stay on screen.
        if (!StringUtils.isEmpty(text)) {
            ivTxt.setText(text);
        } else {
            ivTxt.setText("");
        }
    }

    public void setCenterTipVisibility(int visibility) {
        ivTxt.setVisibility(visibility);
    }

    public void setUnbindEnabled(boolean enabled) {
        unBindButton.setEnabled(enabled);
    }

    public void updateUnbindEnabled() {
        // Unbind is enabled only when both phoneBind and emailBind are true. With just one of them
        // bound, the button stays disabled.
        setUnbindEnabled((phoneBind && emailBind));
    }

    public void addView(View view) {
        // Views added here sit in ivLayout, which setBindingState hides while bound.
        ivLayout.addView(view);
    }

    @Override
    protected void clickLeftLayout() {
        hideSoftInputFromWindow();
        // Back navigation is posted 50 ms later on mHandler, after the soft keyboard hide has been
        // requested, rather than run at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickBack();
            }
        }, 50);
    }

    /**
     * showNavType is the action type (1 unbind, 2 replace). navType 1 may show an email warning
     * first, navType 2 goes straight to the password dialog, and other values do nothing.
     */
    public void handleBindAction(int showNavType, int navType) {
        if (navType == 1) {
            checkPasswordAndBind(showNavType);
        } else if (navType == 2) {
            showPasswordDialog(showNavType);
        }
    }

    public void showPasswordDialog(final int navType) {
        passwordNavType = navType;
        // The dialog and both listeners are built once and reused. Later calls only update
        // passwordNavType and show the dialog again.
        if (passwordDialog == null) {
            passwordDialog = new PasswordVerifyDialog(this);
            passwordDialog.setOnConfirmListener(new PasswordVerifyDialog.OnPasswordConfirmListener() {
                @Override
                public void onConfirm() {
                    String currPassword = SessionConfig.getPassword(BaseBindActivity.this);
                    String inputPwd = passwordDialog.getPassword();
                    // On a match, the hook for the recorded action runs, then the input is cleared
                    // and the dialog closed. On a mismatch, a toast is shown and the dialog stays
                    // open for another try.
                    if (currPassword.equals(inputPwd)) {
                        if (passwordNavType == 1) {
                            onUnbindVerified();
                        } else if (passwordNavType == 2) {
                            onReplaceVerified();
                        }
                        passwordDialog.clearPassword();
                        passwordDialog.dismiss();
                    } else {
                        toast(getString(R.string.bind_password_error));
                    }
                }
            });

            passwordDialog.setOnCancelListener(new PasswordVerifyDialog.OnPasswordCancelListener() {
                @Override
                public void onCancel() {
                    passwordDialog.clearPassword();
                    passwordDialog.dismiss();
                }
            });
        }
        passwordDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set view.
        initViews();
        // Init data.
        initData();
    }

    public void checkPasswordAndBind(int type){
        //绑定的时候检测email是否为空
        String actualEmailBindStr = EmailManager.getEmailAccount(false);
        // A null email account skips the warning and goes straight to the password check. Any
        // other value shows the action sheet first.
        if (actualEmailBindStr == null){
            //直接进行密码验证
            showPasswordDialog(type);
        } else {
            //进行绑定的的提醒
            showActionSheet(type);
        }
    }

    /**
     * 显示绑定提示对话框
     */
    private void showActionSheet(final int type) {
        // A new sheet is built each time. Only its "continue" item leads on to the password
        // dialog, while cancelling or tapping outside ends the flow.
        mActionSheetDialog = new ActionSheetDialog(this).builder()
                .setTitle(getActionTipText(type))
                .setCanceledOnTouchOutside(true)
                .setCancelable(true);
        mActionSheetDialog.addItem(getString(R.string.email_continue),
                ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        //进行本地密码验证
                        showPasswordDialog(type);
                    }
                });
        mActionSheetDialog.show();
    }

    private String getActionTipText(int type) {
        String tipText = "";
        // Type 2 gets the change-email tip and type 1 the unbind-email tip. Any other type leaves
        // the title as "".
        switch (type){
            // 更换
            case 2:
                tipText = getResources().getString(R.string.change_email_tip);
                break;
            // 解绑
            case 1:
                tipText = getResources().getString(R.string.unbind_email_tip);
                break;
        }
        return tipText;
    }
}
