/*
 * Collects an email address for inviting someone into a department, checks it with the server, and
 * routes to the next invite step based on the reply. onCreate reads the department id and name
 * from the launching Bundle, builds the views and wires the button and a text watcher. The button
 * starts disabled and is re-checked only once the text contains both "@" and ".". On click, the
 * address's domain is remembered in the autocomplete view and saved through SessionConfig, then
 * DeptApi.checkEmail runs behind a progress dialog. Its status code opens InviteNewUserActivity
 * blank or pre-filled, or shows an error dialog, and an InviteFinishedEvent closes this page.
 */
package com.nordevan.pellaro.activity.team;

import retrofit2.Response;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.InviteFinishedEvent;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.EmailAutoCompleteTextView;

import org.apache.commons.lang3.StringUtils;

public class InviteNewInputEmailActivity extends KeyBoardControlActi {

    /**
     * Autocomplete input that also keeps the list of remembered domains; its getEmail() is what
     * gets persisted through SessionConfig.
     */
    EmailAutoCompleteTextView emailInput;

    Button createButton;

    /**
     * Department the invite targets. gotoThisPage refuses to launch with an empty parentId, and
     * the value is sent to checkEmail and forwarded to InviteNewUserActivity.
     */
    private String parentId, parentName;

    /**
     * 读取前一页传过来的参数
     */
    private void readIntentExtras() {
        // Uses InviteNewUserActivity's key constants, the same keys gotoThisPage writes, so both
        // pages read one set of extras.
        Bundle bundle = getIntent().getExtras();
        this.parentId = bundle.getString(InviteNewUserActivity.PARENT_ID);
        this.parentName = bundle.getString(InviteNewUserActivity.PARENT_NAME);
    }

    /**
     * Opens this page with the department id and name. An empty or null parentId is only logged
     * and nothing opens; parentName may be null.
     */
    public static void gotoThisPage(Context context, String parentId, String parentName){
        if (StringUtils.isEmpty(parentId)){
            LogUtils.error("InviteNewInputEmailActivity","gotoThisPage->input parentId is null>error!");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(InviteNewUserActivity.PARENT_ID, parentId);
        bundle.putString(InviteNewUserActivity.PARENT_NAME, parentName);
        ActivityUtils.startActivity(context, InviteNewInputEmailActivity.class, bundle);
    }

    /**
     * Handles a user who already belongs to another company. It needs a payload with a non-empty
     * code, otherwise it only logs. It passes the username and email with isExist true, so the
     * next page locks those fields.
     */
    private void gotoInviteUser(User user, String email) {
        if (user == null || StringUtils.isEmpty(user.getCode())) {
            LogUtils.error(TAG, "userExistNotInTeam:user is null>error!");
            return;
        }
        InviteNewUserActivity.gotoThisPage(this, parentId, parentName, user.getUsername(), email, true);
    }

    /**
     * 用户已经存在,在同一家企业(同一个部门)的错误提示
     *
     * @param msg 提示
     */
    private void showErrorDialog(String msg) {
        // Falls back to the localized "already in team" text when the server sent no message.
        if (StringUtils.isEmpty(msg)) {
            msg = getString(R.string.user_already_in_team);
        }
        final CommonDialog dialog = new CommonDialog(this).builder().setMessage(msg);
        dialog.setNegativeButton(getString(R.string.cancel_invite), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void inviteByEmail(final String email, final String parentId) {
        // The progress dialog shown by the click handler is closed on both the success and the
        // failure path of this callback.
        DeptApi.checkEmail(email, parentId, new ApiCallback<BaseEntity<User>>(VanishApplication.getAppContext(), false, true) {

            @Override
            public void onNetworkSuccess(BaseEntity<User> baseEntity, Response<BaseEntity<User>> response) {
                dismissProgressDialog();
                // Status 0 means the address is not in the company (open a blank invite form), 2
                // means another company (pre-filled form), and 1 means the same company (error
                // dialog). Any other status only closes the progress dialog.
                int status = baseEntity.getStatus();
                String errorMsg = baseEntity.getMsg();
                User user = baseEntity.getPayload();
                if (status == 0) {// 用户不在企业,进入邀请用户页面，快速注册并邀请用户
                    InviteNewUserActivity.gotoThisPage(InviteNewInputEmailActivity.this, parentId, parentName, null,
                            email, false);
                } else if (status == 2) {// 用户在其他企业
                    gotoInviteUser(user, email);
                } else if (status == 1) { // 用户已经存在,在同一家企业(同一个部门)
                    showErrorDialog(errorMsg);
                }
            }

            @Override
            public void onFail() {
                dismissProgressDialog();
                toast(getString(R.string.callback_data_error));
                // Shows its own toast first, then lets the base callback run its failure handling.
                super.onFail();
            }
        });
    }

    /**
     * 预先检查邮箱格式
     *
     * @param email     输入的邮箱内容
     * @param showToast 是否提示错误信息
     * @return 是否有效
     */
    private boolean isEmailValid(String email, boolean showToast) {
        // Checks emptiness before format, so an empty field gets the "empty" toast rather than
        // "bad format". showToast false lets updateSubmitButton validate silently.
        if (TextUtils.isEmpty(email)) {
            if (showToast) {
                toast(R.string.create_member_emial_empty);
            }
            return false;
        }
        if (!EmailUtils.isValidEmail(email)) {
            if (showToast) {
                toast(R.string.email_format_is_not_correct);
            }
            return false;
        }
        return true;
    }

    private void initData() {
    }

    private void bindListeners() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getInputEmail();
                if (!isEmailValid(email, true)) {
                    return;
                }
                String emailDomain = "";
                int index = email.indexOf("@");
                if (index != -1) {
                    emailDomain = email.substring(index);
                }
                // Adds the domain only when it is new, then saves the whole list so the suggestion
                // survives across sessions.
                if (!StringUtils.isEmpty(emailDomain) && !emailInput.containsEmail(emailDomain)) {
                    emailInput.addEmail(emailDomain);
                    SessionConfig.saveEmail(InviteNewInputEmailActivity.this, emailInput.getEmail());
                }
                // Shown before the request; the ApiCallback methods dismiss it.
                showProgressDialog(getResources().getString(R.string.create_team_creating));
                inviteByEmail(email, parentId);
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtils.debug(TAG, "afterTextChanged");
                // Text lacking either "@" or "." leaves the button in whatever state it already
                // had.
                if (getInputEmail().contains("@") &&
                        getInputEmail().contains(".")) {
                    LogUtils.debug(TAG, "checkEmailAfterChanged");
                    updateSubmitButton();
                }
            }
        });
    }

    private void initViews() {
        setMidText(R.string.create_team_member);
        setContentView(R.layout.page_invite_new_input_email);
        emailInput = (EmailAutoCompleteTextView) findViewById(R.id.id_et_create_member_email);
        createButton = (Button) findViewById(R.id.id_bt_create_member_create);
        // Stays disabled until the watcher finds a valid address.
        createButton.setEnabled(false);
    }

    /**
     * 基于Email地址是否有效，更新Submit按钮的Enable与颜色
     *
     * @return Enable
     */
    private boolean updateSubmitButton() {
        // A valid address enables the button in text_green; otherwise it is disabled in
        // light_green.
        String inputEmail = getInputEmail();
        boolean emailIsValid = isEmailValid(inputEmail, false);
        if (emailIsValid) {
            createButton.setEnabled(true);
            createButton.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            createButton.setEnabled(false);
            createButton.setTextColor(getResources().getColor(R.color.light_green));
        }

        return emailIsValid;
    }

    /**
     * 获取输入框中输入的邮箱
     *
     * @return 邮箱
     */
    private String getInputEmail() {
        // Trimmed, so surrounding spaces neither fail validation nor reach the server.
        return emailInput.getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first, and views are built before bindListeners because the listeners
        // attach to the view fields.
        readIntentExtras();
        initViews();
        bindListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the domain list again when the page closes, covering domains added during this
        // visit.
        SessionConfig.saveEmail(this, emailInput.getEmail());
    }

    /**
     * InviteNewUserActivity posts this event when its success dialog is confirmed, so this page
     * closes as the invite flow ends.
     */
    public void onEventMainThread(InviteFinishedEvent event) {
        LogUtils.debug(TAG, "onEventMainThread-->EBInviteNewUserFinished");
        finish();
    }
}
