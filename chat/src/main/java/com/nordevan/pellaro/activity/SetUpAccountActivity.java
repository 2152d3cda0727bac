/*
 * Collects a display name and a password typed twice, then either registers a new account or
 * resets an existing password, depending on the by_number_type extra passed through start.
 * onCreate runs initView before initPage, because updateViewByType shows or hides the views that
 * initView looks up. Both flows check input locally and stop at the first failed check with a
 * toast. Only after that do they call PasswordApi with the verification token read from the
 * intent. A successful registration stores the number as the session account and shows a dialog
 * whose OK button opens LoginActivity, while a successful reset opens LoginActivity at once.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.EncryptUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.KeyboardUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置账号页面.
 */
public class SetUpAccountActivity extends KeyBoardControlActi implements CompoundButton.OnCheckedChangeListener {

    private EditText nameEdit, passwordEdit, ensurePasswordEdit;
    private TextView doneButton, resetPasswordButton;
    private CheckBox showPasswordBox;
    /**
     * Filled by readIntent from the extras written in start; they stay null when the intent
     * carries no extras.
     */
    private String phoneNumber, countryCode, validateToken;
    /**
     * 0 means register a new account and 1 means reset the password; updateViewByType picks the
     * layout from it and resetPassword sends it to the server unchanged.
     */
    private int byNumberType;

    private void initView() {
        setContentView(R.layout.page_set_up_account);
        setLeftTvBackground(R.drawable.ic_butn_cancel);
        nameEdit = findViewById(R.id.et_name);
        passwordEdit = findViewById(R.id.et_password);
        ensurePasswordEdit = findViewById(R.id.et_ensure_password);
        resetPasswordButton = findViewById(R.id.btn_reset_password);
        showPasswordBox = findViewById(R.id.show_pw);
        doneButton = findViewById(R.id.btn_done);

        // The activity itself handles the checkbox and both buttons, and onClick tells the buttons
        // apart by view id.
        showPasswordBox.setOnCheckedChangeListener(this);
        doneButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
    }

    /**
     * Sends the aReg2 analytics event with 1 for a successful registration and 0 for a failed or
     * refused one, and logs the same value.
     */
    private void reportRegState(int state) {
        LogUtils.log(TAG, "eventRegState state = " + state);
        AnalyticsUtils.logEvent("aReg2", EventParams.build(state));
    }

    /**
     * Builds the extras that readIntent expects; the keys, including the spelling validataToken,
     * must match on both sides or the value reads back as null, or 0 for the type.
     */
    public static void start(Context context, int type, String phoneNumber, String country, String validateToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("by_number_type", type);
        bundle.putString("phone_number", phoneNumber);
        bundle.putString("country_code", country);
        bundle.putString("validataToken", validateToken);
        ActivityUtils.startActivity(context, SetUpAccountActivity.class, bundle);
    }

    /**
     * Shows a progress dialog and sends the registration with this device's id and the country
     * code read from the intent; each handled outcome dismisses that dialog and reports the result
     * to analytics.
     */
    private void doRegister(String displayName, String number, final String password) {
        showProgressDialog(getResources().getString(R.string.registering));
        String deviceId = DeviceUtils.getDeviceId(this);
        PasswordApi.register(validateToken, deviceId, displayName, number, password, countryCode, "",
                new ApiCallback<BaseEntity<Self>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<Self> entity) {
                int status = entity.getStatus();
                String errorMsg = entity.getMsg();
                // Status 0 is success: the server message goes into the success dialog, and the
                // previous account is cleared before this number is saved with login type 2.
                // Status 1 is a refusal shown as a toast, and any other status takes neither
                // branch.
                if (status == 0) {
                    dismissProgressDialog();
                    showSuccessDialog(errorMsg);
                    reportRegState(1);
                    SessionConfig.clearAccount();
                    SessionConfig.saveAccount(SetUpAccountActivity.this, number);
                    SessionConfig.saveLoginType(SetUpAccountActivity.this, 2);
                } else if (status == 1) {
                    dismissProgressDialog();
                    reportRegState(0);
                    toast(errorMsg);
                }
            }

            @Override
            public void onFail() {
                // super.onFail runs the callback's shared failure handling first; this then closes
                // the progress dialog and reports a failed registration.
                super.onFail();
                dismissProgressDialog();
                reportRegState(0);
            }
        });
    }

    /**
     * 检查密码是否符合要求.
     *
     * @param password 输入的密码
     * @return true 正常 false异常
     */
    private boolean checkPassword(String password) {
        // Starts with the empty-password message and switches to the length-limit message only
        // when text exists but fails EmailUtils.isPasswordValid; for example an empty field toasts
        // password_empty and returns false, while a non-empty value the check rejects toasts
        // password_length_limit.
        int stringResId = R.string.password_empty;
        if (!TextUtils.isEmpty(password)) {
            if (EmailUtils.isPasswordValid(password)) {
                return true;
            }
            stringResId = R.string.password_length_limit;
        }
        toast(stringResId);
        return false;
    }

    private void initPage() {
        readIntent();
        updateViewByType();
    }

    /**
     * 检查确认密码是否符合要求.
     *
     * @param confirmPassword 输入的密码
     * @return true 正常 false异常
     */
    private boolean checkConfirmPassword(String confirmPassword) {
        // Same rules as checkPassword but with the confirm-field messages, so the toast names
        // which of the two fields is wrong.
        int stringResId = R.string.comfirm_password_empty;
        if (!TextUtils.isEmpty(confirmPassword)) {
            if (EmailUtils.isPasswordValid(confirmPassword)) {
                return true;
            }
            stringResId = R.string.comfirm_password_length_limit;
        }
        toast(stringResId);
        return false;
    }

    private void readIntent() {
        // Missing extras leave every field at its default, which puts byNumberType at 0, the
        // register layout.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phoneNumber = bundle.getString("phone_number");
            byNumberType = bundle.getInt("by_number_type");
            countryCode = bundle.getString("country_code");
            validateToken = bundle.getString("validataToken");
        }
    }

    private void showSuccessDialog(String errorMsg) {
        // The dialog shows the server's message next to a success icon.
        final CommonDialog mErrorDialog = new CommonDialog(this).build().setMessage(errorMsg);
        mErrorDialog.setIcon(R.drawable.icon_invite_success);
        mErrorDialog.setPositiveButton(getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK closes both dialogs, opens LoginActivity with an empty account string
                        // and finishes this page.
                        mErrorDialog.dismiss();
                        dismissProgressDialog();
                        LoginActivity.startWithAccount(SetUpAccountActivity.this, "");
                        finish();
                    }
                });
        if (!mErrorDialog.isShowing()) {
            mErrorDialog.show();
        }
    }

    private void updateViewByType() {
        // Type 0 shows the name field and the done button for registration; type 1 hides them and
        // shows the reset button instead. Any other value leaves the layout's own visibility as it
        // is.
        if (byNumberType == 0) {
            setMidText(getString(R.string.set_up_account));
            resetPasswordButton.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        } else if (byNumberType == 1) {
            setMidText(getString(R.string.set_password));
            resetPasswordButton.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        }
    }

    private void goBackToLogin() {
        // Returns through ActivityStack.popTo(LoginActivity.class); reached when the title bar's
        // left item is tapped.
        ActivityStack.getInstance().popTo(LoginActivity.class);
    }

    //注册账户
    private void submitRegister() {
        // Checks run in a fixed order (name, password, confirmation, match), and the first failure
        // toasts and stops, so a tap produces at most one message.
        String displayName = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(displayName)) {
            toast(R.string.name_empty);
            return;
        }
        String password = passwordEdit.getText().toString().trim();
        if (!checkPassword(password)) {
            return;
        }
        String confirmPassword = ensurePasswordEdit.getText().toString().trim();
        if (!checkConfirmPassword(confirmPassword)) {
            return;
        }
        // Both values were trimmed before this comparison, so leading or trailing spaces do not
        // cause a mismatch.
        if (!password.equals(confirmPassword)) {
            toast(R.string.confirm_password_not_same);
            return;
        }
        // Registration stops with only a log line when both the phone number and the country code
        // are empty; if just one of them is empty it goes ahead.
        if (StringUtils.isEmpty(phoneNumber) && StringUtils.isEmpty(countryCode)) {
            LogUtils.log(TAG, "doneRegister mPhoneNumber or mCountryCode error");
            return;
        }
        doRegister(displayName, phoneNumber, password);
    }

    //重置密码
    private void resetPassword() {
        // Runs the same password checks as registration but needs no display name.
        String password = passwordEdit.getText().toString().trim();
        if (!checkPassword(password)) {
            return;
        }
        String confirmPassword = ensurePasswordEdit.getText().toString().trim();
        if (!checkConfirmPassword(confirmPassword)) {
            return;
        }
        if (!password.equals(confirmPassword)) {
            toast(R.string.confirm_password_not_same);
            return;
        }

        if (StringUtils.isEmpty(phoneNumber)) {
            LogUtils.log(TAG, "resetPasswordBtn mPhoneNumber->error ");
            return;
        }
        // The phone number is encrypted with EncryptUtils before being sent for a reset, whereas
        // registration sends it as given.
        String encryptNumber = EncryptUtils.encrypt(phoneNumber);
        PasswordApi.resetPassword(validateToken, password, encryptNumber, byNumberType,
                new ApiCallback<BaseEntity<Object>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> t) {
                // After the base callback's success handling, the page opens LoginActivity with an
                // empty account and finishes; a failure gets only the base handling.
                super.onSuccess(t);
                LoginActivity.startWithAccount(SetUpAccountActivity.this, "");
                finish();
            }

            @Override
            public void onFail() {
                super.onFail();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches both password fields together between visible and masked text via
        // KeyboardUtils.
        if (isChecked) {
            showPasswordBox.setChecked(true);
            KeyboardUtils.showPassword(ensurePasswordEdit);
            KeyboardUtils.showPassword(passwordEdit);
        } else {
            showPasswordBox.setChecked(false);
            KeyboardUtils.hidePassword(ensurePasswordEdit);
            KeyboardUtils.hidePassword(passwordEdit);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_done) {
            submitRegister();
        } else if (id == R.id.btn_reset_password) {
            resetPassword();
        } else if (id == R.id.leftLayout) {
            goBackToLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initPage();
    }
}
