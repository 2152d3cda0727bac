/*
 * Lets the signed-in user change their password and, once the server accepts it, signs them out
 * entirely. initViews binds three password fields, three show-password boxes and a submit button.
 * onClick validates the input and, if it passes, hangs up any active call and calls
 * modifyPassword. That callback dismisses the progress dialog on a refused status, on failure and
 * on an accepted change, and only an accepted change runs the logout sequence, which clears
 * session and user data and leaves LoginActivity as the only tracked screen. The three check boxes
 * stay in step, so all fields are shown or hidden together.
 */
package com.nordevan.pellaro.activity;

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

/**
 * Class: ModifyPwdActi <br>
 * Description: 修改密码界面 <br>
 */
public class ModifyPwdActi extends KeyBoardControlActi implements CompoundButton.OnCheckedChangeListener {

    /**
     * Fields are assigned in initViews, which runs in onCreate before any click or checked-change
     * callback can use them.
     */
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText reNewPwdEdit;
    private LockableButton submitButton;

    //密码显示锁
    private CheckBox showOldPwdCheck;
    private CheckBox showNewPwdCheck;
    private CheckBox showReNewPwdCheck;

    /**
     * setContentView runs before the findViewById calls, since until the layout is inflated its
     * views do not exist and each lookup would return null.
     */
    private void initViews(){
        setLeftLayoutVisible(View.VISIBLE);
        setMidText(R.string.modify_pwd);
        setContentView(R.layout.page_modify_pwd);

        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        reNewPwdEdit = (EditText) findViewById(R.id.et_re_new_pwd);
        submitButton = (LockableButton) findViewById(R.id.btn_submit);

        showOldPwdCheck = (CheckBox) findViewById(R.id.show_pw_old);
        showNewPwdCheck = (CheckBox) findViewById(R.id.show_pw_new);
        showReNewPwdCheck = (CheckBox) findViewById(R.id.show_pw_re_new);

        showOldPwdCheck.setOnCheckedChangeListener(this);
        showNewPwdCheck.setOnCheckedChangeListener(this);
        showReNewPwdCheck.setOnCheckedChangeListener(this);

        // The click goes to this activity's onClick, which calls super.onClick before handling the
        // submit button.
        submitButton.setOnClickListener(this);
    }

    /**
     * Only reNewPwd is sent as the new password; onClick has already required it to equal newPwd,
     * so the two carry the same value here. The progress dialog shown here is dismissed in each
     * callback path: refused status, failure and accepted change.
     */
    private void modifyPassword(String oldPwd, String newPwd, String reNewPwd){
        showProgressDialog(R.string.modify_pwd_ing);
        PasswordApi.changePassword(oldPwd, reNewPwd, new ApiCallback(this, true, false) {
            // Logout sequence after an accepted change. The push-unregister request is
            // asynchronous, so the steps after it (badge reset, auto-login off, user data cleared,
            // jump to login) run without waiting for it. Clearing the stored login info and
            // marking the session logged out happen only when that request succeeds.
            public void handlePwdChanged(final BaseEntity<Object> entity) {
                super.onSuccess(entity);
                ModifyPwdActi.this.dismissProgressDialog();
                AnalyticsUtils.onLogout();
                CallManager.getInstance().unregister();
                PushRegisterApi.unregister(new ApiCallback(ModifyPwdActi.this, false, true, false) {

                    public void handleRefresh(BaseEntity<Object> entity) {
                        super.onSuccess(entity);
                        SessionConfig.clearLoginInfo();
                        SessionConfig.setLoggedOut(true);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleRefresh((BaseEntity<Object>) o);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                    }
                });
                // Sets the launcher icon badge count to 0 so no unread count from the old session
                // stays on the icon.
                ShortcutBadger.applyCount(VanishApplication.getAppContext(), 0);
                SessionConfig.setAutoLogin(ModifyPwdActi.this.getApplicationContext(), false);
                UserManager.clearUserData();
                CalendarHelper.clear(0, 32);
                // Starting LoginActivity with clear-top and then finishing every other tracked
                // activity leaves the login screen as the only one, so Back cannot return to this
                // account's screens.
                ActivityUtils.startActivityClearTop(ModifyPwdActi.this, LoginActivity.class);
                ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
            }

            @Override
            public void onSuccess(Object o) {
                // A refused change (wrong old password) keeps the session; its message was shown as a toast.
                if (((BaseEntity<Object>) o).getStatus() != STATUS_SUCCESS) {
                    ModifyPwdActi.this.dismissProgressDialog();
                    return;
                }
                handlePwdChanged((BaseEntity<Object>) o);
            }

            @Override
            public void onFail() {
                super.onFail();
                ModifyPwdActi.this.dismissProgressDialog();
            }
        });
    }


    /**
     * TextUtils.isEmpty is true for null and for a zero-length string; because onClick trims
     * first, input of only spaces also counts as empty.
     */
    private boolean isEmpty(String str){
        return TextUtils.isEmpty(str);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Checks run in order and stop at the first failure, so only one toast shows: the three
        // empty checks, then the validity of all three passwords, then whether new and repeated
        // new are equal. Example: old "secret1", new "abc", repeated new left blank gives the
        // re-enter-empty toast before validity or match is checked.
        if (id == R.id.btn_submit){
            String oldPwd = oldPwdEdit.getText().toString().trim();
            String newPwd = newPwdEdit.getText().toString().trim();
            String reNewPwd = reNewPwdEdit.getText().toString().trim();
            if (isEmpty(oldPwd)){
                toast(R.string.toast_old_pwd_empty);
            }else if (isEmpty(newPwd)){
                toast(R.string.toast_new_pwd_empty);
            }else if (isEmpty(reNewPwd)){
                toast(R.string.toast_re_new_pwd_empty);
            }else if (!EmailUtils.isValidPassword(oldPwd) || !EmailUtils.isValidPassword(newPwd) || !EmailUtils.isValidPassword(reNewPwd)) {
                toast(R.string.password_length_limit);
            }else if (!newPwd.equals(reNewPwd)){
                toast(R.string.toast_two_pwd_not_equal);
            }else {
                // An ongoing call is ended before the request because an accepted change
                // unregisters CallManager and clears the session.
                if(CallStateChecker.isInCall(this)) {
                    EventBus.getDefault().post(new CallHangupEvent());
                }
                modifyPassword(oldPwd, newPwd, reNewPwd);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Setting the other boxes fires this listener again only for a box whose state actually
        // changes; a box already in the target state fires nothing, so the nested calls stop and
        // all three boxes and fields end in the same state.
        if (isChecked){
            KeyboardUtils.showPassword(oldPwdEdit);
            KeyboardUtils.showPassword(newPwdEdit);
            KeyboardUtils.showPassword(reNewPwdEdit);
            showNewPwdCheck.setChecked(true);
            showReNewPwdCheck.setChecked(true);
            showOldPwdCheck.setChecked(true);
        }else {
            KeyboardUtils.hidePassword(oldPwdEdit);
            KeyboardUtils.hidePassword(newPwdEdit);
            KeyboardUtils.hidePassword(reNewPwdEdit);
            showNewPwdCheck.setChecked(false);
            showReNewPwdCheck.setChecked(false);
            showOldPwdCheck.setChecked(false);
        }
    }
}
