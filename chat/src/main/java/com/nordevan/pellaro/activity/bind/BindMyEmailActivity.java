/*
 * Email binding screen built on BaseBindActivity. The bind button validates the typed address and
 * asks BindEmailPresenter to send a verification email. Replace and unbind first pass the base
 * class's password flow. A verified replace only switches the UI back to the unbound input. A
 * verified unbind sends a request; its success callback clears the local email state, posts
 * AccountVerifyEvent and finishes the page.
 */
package com.nordevan.pellaro.activity.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.event.AccountVerifyEvent;
import com.nordevan.pellaro.presenter.BindEmailPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.CommonDialog;
import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

/** 绑定邮箱界面 */
public class BindMyEmailActivity extends BaseBindActivity {

    private String srcData;
    private ClearEditText emailEditText;
    private View emailLayoutView;
    private BindEmailPresenter presenter;
    private CommonDialog tipDialog;

    public static void start(Context context, String userCode, String userAccount,
                             boolean phoneBind, boolean emailBind, String email) {
        Bundle bundle = new Bundle();
        // The userAccount argument travels as "src_data" and lands in srcData. The email argument
        // travels as "user_account" and lands in the userAccount field.
        bundle.putString("user_code", userCode);
        bundle.putString("src_data", userAccount);
        bundle.putBoolean("phone_bind", phoneBind);
        bundle.putBoolean("email_bind", emailBind);
        bundle.putString("user_account", email);
        ActivityUtils.startActivity(context, BindMyEmailActivity.class, bundle);
    }

    private boolean validateEmail(String email) {
        // An empty address and an address with a bad format each show their own toast and return
        // false.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(R.string.email_empty);
            return false;
        } else if (!EmailUtils.isValidEmail(email)) {
            ToastUtils.show(R.string.email_format_is_not_correct);
            return false;
        }
        return true;
    }

    private void loadExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, every field keeps its default (null strings, false flags).
        if (bundle != null) {
            srcData = bundle.getString("src_data");
            phoneBind = bundle.getBoolean("phone_bind");
            userCode = bundle.getString("user_code");
            emailBind = bundle.getBoolean("email_bind");
            userAccount = bundle.getString("user_account");
            //记录本地是否已绑定邮箱
            actualEmailBind = emailBind;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setMidText(R.string.bind_email);
        setBindButtonText(getString(R.string.add_email));
        setBindDetails(getString(R.string.bind_email_details));
    }

    @Override
    protected void onInitLayout() {
        super.onInitLayout();
        // The email input is added into the base layout's ivLayout, so it is visible only in the
        // unbound state.
        emailLayoutView = View.inflate(this, R.layout.bind_email_layout, null);
        emailEditText = (ClearEditText) emailLayoutView.findViewById(R.id.edit_bind_email);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        emailLayoutView.setLayoutParams(params);
        addView(emailLayoutView);
    }

    @Override
    protected void initData() {
        super.initData();
        // 获取传递的参数。
        loadExtras();
        // 自动填充邮箱地址。
        fillEmailInput();
        // 更新界面。
        updateView();
    }

    /**
     * 填充邮箱地址到输入框，如果不是已绑定状态。
     */
    private void fillEmailInput() {
        // The input is prefilled only while unbound, with the cursor placed after the last
        // character.
        if (!StringUtils.isEmpty(srcData) && !emailBind) {
            emailEditText.setText(srcData);
            emailEditText.setSelection(srcData.length());
        }
    }

    private void updateView() {
        // In the bound state srcData is shown as the centre tip. Unbind stays disabled unless the
        // phone is also bound.
        setBindingState(emailBind);
        if (emailBind) {
            setCenterTipVisibility(View.VISIBLE);
            setCenterTipText(srcData);
        } else {
            setCenterTipVisibility(View.GONE);
        }
        updateUnbindEnabled();
    }

    private BindEmailPresenter getPresenter() {
        // The presenter is created lazily, once. Every callback dismisses the progress dialog that
        // sendBindEmail or requestUnbind showed.
        if (presenter == null) {
            BindEmailPresenter.BindEmailCallback callback = new BindEmailPresenter.BindEmailCallback() {
                @Override
                public void onVerifySent() {
                    dismissProgressDialog();
                    saveLastEmail();
                    // Show verify tip dialog.
                    showTipDialog();
                }

                @Override
                public void onVerifyFailed() {
                    dismissProgressDialog();
                }

                @Override
                public void onBindSuccess() {
                    //解除绑定成功
                    dismissProgressDialog();
                    // emailBind is set to false before checkLastUserLogin. The check then sees the
                    // email as unbound, so a last login type of 1 becomes 3 or 2.
                    emailBind = false;
                    updateView();
                    // 检查并修改上次登录方式
                    checkLastUserLogin();
                    saveLastEmail();
                    // 保存绑定状态到本地设置
                    SessionConfig.setBindEmail(BindMyEmailActivity.this, "");
                    // 清除email缓存
                    EmailManager.clearEmail(BindMyEmailActivity.this);
                    // 通知个人中心单个界面更新UI
                    EventBus.getDefault().post(new AccountVerifyEvent(1, 2));
                    finish();
                }

                @Override
                public void onRequestComplete() {
                    dismissProgressDialog();
                }
            };
            presenter = new BindEmailPresenter(callback);
        }
        return presenter;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // Bind goes straight to sending the verification email. Replace passes type 2 and unbind
        // passes type 1, both with navType 1, so either may show the email warning sheet before
        // the password check.
        if (viewId == R.id.bind_button) {
            sendBindEmail();
        } else if (viewId == R.id.replace_button) {
            handleBindAction(2, 1);
        } else if (viewId == R.id.unbind_button) {
            handleBindAction(1, 1);
        }
    }

    @Override
    protected void onUnbindVerified() {
        super.onUnbindVerified();
        LogUtils.log(TAG, "unBindVerifyPwdSuccess");
        requestUnbind();
    }

    @Override
    protected void onReplaceVerified() {
        super.onReplaceVerified();
        LogUtils.log(TAG, "replaceVerifyPwdSuccess");
        // Replace sends no request. It only flips the UI to the unbound input, where the user
        // types a new address and presses bind.
        emailBind = false;
        updateView();
    }

    private void sendBindEmail() {
        String email = getEmailText();
        if (!validateEmail(email)) {
            LogUtils.log(TAG, "sendBindEmail email->error");
            return;
        }
        showProgressDialog("");
        getPresenter().sendVerifyEmail(email);
        AnalyticsUtils.logEvent("cBindEmail");
    }

    private String getEmailText() {
        return emailEditText.getText().toString().trim().toLowerCase();
    }

    private void requestUnbind() {
        showProgressDialog("");
        getPresenter().unbindEmail();
    }

    private void showTipDialog() {
        // The address in the tip is read again from the input field when the verification callback
        // arrives.
        String tipStr = String.format(getString(R.string.tip_email), getEmailText());
        tipDialog = new CommonDialog(BindMyEmailActivity.this).builder()
                .setMessage(tipStr)
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        tipDialog.dismiss();
                    }
                });
        tipDialog.setButtonVisibility(View.GONE);
        tipDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null if no bind or unbind request was ever made.
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * 保存上次登录邮箱
     */
    private void saveLastEmail() {
        LogUtils.log(TAG, "saveLastEmail mActualEmailBind =" + actualEmailBind);
        // actualEmailBind keeps the bound state from the extras. Later changes to emailBind in
        // onReplaceVerified or onBindSuccess do not affect whether the current email is saved
        // here.
        if (actualEmailBind) {
            SessionConfig.setLastEmail(this, SessionConfig.getCurrentEmail(this));
        } else {
            LogUtils.log(TAG, "saveLastEmail not need");
        }

    }

}
