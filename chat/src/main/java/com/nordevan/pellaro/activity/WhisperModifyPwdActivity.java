/*
 * Changes the account password, using the password saved in the session as the old one, then
 * clears local session state and sends the user to login. onClick validates the two new-password
 * fields, posts a hang-up event if a call is active, and calls modifyPassword. The success
 * callback clears login state, resets analytics and the call and user managers, unregisters push
 * and zeroes the launcher badge. It then syncs the calendar helper and finishes every tracked
 * activity except LoginActivity. onCheckedChanged keeps the two show-password checkboxes in step.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.calendar.CalendarHelper;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.CallHangupEvent;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.CallManager;
import com.nordevan.pellaro.manager.CallStateChecker;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.api.PushRegisterApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.KeyboardUtils;
import com.nordevan.pellaro.view.LockableButton;
import com.ypy.eventbus.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

public class WhisperModifyPwdActivity extends KeyBoardControlActi implements CompoundButton.OnCheckedChangeListener {

    private EditText newPwdEdit, reNewPwdEdit;
    private CheckBox showNewPwdCheck, showReNewPwdCheck;
    private LockableButton submitButton;

    private void initView() {
        setLeftLayoutVisible(View.VISIBLE);
        setMidText(R.string.modify_pwd);
        setContentView(R.layout.page_whisper_modify_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        reNewPwdEdit = (EditText) findViewById(R.id.et_re_new_pwd);
        submitButton = (LockableButton) findViewById(R.id.btn_submit);
        showNewPwdCheck = (CheckBox) findViewById(R.id.show_pw_new);
        showReNewPwdCheck = (CheckBox) findViewById(R.id.show_pw_re_new);
        showNewPwdCheck.setOnCheckedChangeListener(this);
        showReNewPwdCheck.setOnCheckedChangeListener(this);
        submitButton.setOnClickListener(this);
        // Opens the keyboard on the first new-password field as soon as the layout is built.
        showSoftKeyBoard(newPwdEdit);
    }


    public static void startModifyPwd(Context context) {
        ActivityUtils.openActivity(context, WhisperModifyPwdActivity.class);
    }


    /**
     * reNewPwd is what reaches the server, and onClick has already checked that it equals newPwd.
     * The progress dialog is dismissed on both the success and the failure path.
     */
    private void modifyPassword(String oldPwd, String newPwd, String reNewPwd) {
        showProgressDialog(R.string.modify_pwd_ing);
        PasswordApi.changePassword(oldPwd, reNewPwd, new ApiCallback(this,
                true, false) {
            protected void handleModifySuccess(BaseEntity<Object> objectBaseEntity) {
                super.onSuccess(objectBaseEntity);
                WhisperModifyPwdActivity.this.dismissProgressDialog();
                SessionConfig.setLoginState(WhisperModifyPwdActivity.this, false);
                AnalyticsUtils.reset();
                CallManager.getInstance().reset();
                // The stored session is cleared and the logout flag set only if this unregister
                // call succeeds. The steps after it run whatever its outcome.
                PushRegisterApi.unregister(new ApiCallback(WhisperModifyPwdActivity.this,
                        false, true, false) {
                    protected void handleLogoutSuccess(BaseEntity<Object> objectBaseEntity) {
                        super.onSuccess(objectBaseEntity);
                        SessionConfig.clearSession();
                        SessionConfig.setLogoutFlag(true);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleLogoutSuccess((BaseEntity) result);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                    }
                });
                // 将角标数置为0
                ShortcutBadger.applyCount(VanishApplication.getAppContext(), 0);
                SessionConfig.setSessionFlag(WhisperModifyPwdActivity.this.getApplicationContext(), false);
                UserManager.reset();
                CalendarHelper.sync(0, 32);
                // Opens login and closes every tracked activity other than LoginActivity, this
                // screen included.
                ActivityUtils.startActivity(WhisperModifyPwdActivity.this, LoginActivity.class);
                ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
            }

            @Override
            public void onSuccess(Object result) {
                handleModifySuccess((BaseEntity) result);
            }

            @Override
            public void onFail() {
                super.onFail();
                WhisperModifyPwdActivity.this.dismissProgressDialog();
            }
        });
    }

    /**
     * Treats null and empty as blank. The new-password values are trimmed before reaching here, so
     * whitespace-only input also counts as blank.
     */
    private boolean isBlank(String content) {
        return TextUtils.isEmpty(content);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            KeyboardUtils.showPassword(newPwdEdit);
            KeyboardUtils.showPassword(reNewPwdEdit);
            showNewPwdCheck.setChecked(true);
            showReNewPwdCheck.setChecked(true);
        } else {
            KeyboardUtils.hidePassword(newPwdEdit);
            KeyboardUtils.hidePassword(reNewPwdEdit);
            showNewPwdCheck.setChecked(false);
            showReNewPwdCheck.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_submit) {
            // The old password is not typed on this screen; it comes from the value saved in the
            // session. A session without one fails at the first check.
            String oldPwd = SessionConfig.getPassword(this);
            String newPwd = newPwdEdit.getText().toString().trim();
            String reNewPwd = reNewPwdEdit.getText().toString().trim();
            // Stays 0 only when every check passes. A failing check sets a positive string
            // resource id, and the first failure in the chain wins: a blank new password reports
            // toast_new_pwd_empty even when the repeat field is also blank.
            int toastRes = 0;
            if (isBlank(oldPwd)) {
                toastRes = R.string.toast_old_pwd_empty;
            } else if (isBlank(newPwd)) {
                toastRes = R.string.toast_new_pwd_empty;
            } else if (isBlank(reNewPwd)) {
                toastRes = R.string.toast_re_new_pwd_empty;
            } else if (!EmailUtils.isValidPassword(oldPwd) || !EmailUtils.isValidPassword(newPwd)
                    || !EmailUtils.isValidPassword(reNewPwd)) {
                toastRes = R.string.password_length_limit;
            } else if (!newPwd.equals(reNewPwd)) {
                toastRes = R.string.toast_two_pwd_not_equal;
            }
            // modify pwd
            if (toastRes > 0) {
                toast(toastRes);
            } else {
                // An active call is ended by posting CallHangupEvent before the request, ahead of
                // the CallManager reset that follows a successful change.
                if (CallStateChecker.isInCall(this)) {
                    EventBus.getDefault().post(new CallHangupEvent());
                }
                modifyPassword(oldPwd, newPwd, reNewPwd);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
