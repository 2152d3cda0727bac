/*
 * A form for inviting a member into a department by name, email and optional phone, in two modes
 * chosen by the launcher. When isExist is true, the user already exists in another company: name
 * and email arrive pre-filled and locked, the phone row is hidden and the create button is enabled
 * at once. Otherwise the name field gets focus, and one text watcher on all three inputs enables
 * the button only while the name is non-empty and the email is valid. Submitting hands the values
 * to InviteUserPresenter. On success, a dialog's OK button finishes the page and posts
 * InviteFinishedEvent and FinishTeamEvent.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellaro.commonlib.views.ShapedImageView;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.FinishTeamEvent;
import com.nordevan.pellaro.event.InviteFinishedEvent;
import com.nordevan.pellaro.presenter.InviteUserPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

public class InviteNewUserActivity extends KeyBoardControlActi {

    RelativeLayout logoLayout;

    ShapedImageView headImage;

    EditText nameInput;

    EditText emailInput;

    EditText phoneInput;

    Button createButton;

    TextView teamText;

    RelativeLayout phoneLayout;

    /**
     * Bundle keys shared with InviteNewInputEmailActivity, which also uses PARENT_ID and
     * PARENT_NAME to launch itself.
     */
    public static String PARENT_ID = "parent_id";

    public static String PARENT_NAME = "parent_name";

    public static String USER_NAME = "user_name";

    public static String EMAIL = "email";

    public static String IS_EXIST = "is_exist";

    private String parentId, parentName, userName, email;
    /**
     * True when the invitee is already registered in another company. It makes the form read-only
     * and skips the client-side checks on submit.
     */
    private boolean isExist;

    InviteUserPresenter presenter;

    /**
     * Passed as the first argument of inviteUser; it starts as an empty string.
     */
    String deptId = "";

    /**
     * 读取前一页传过来的参数
     */
    private void readIntentExtras() {
        // USER_NAME and EMAIL may be absent and then read back as null; a missing IS_EXIST reads
        // as false.
        Bundle bundle = getIntent().getExtras();
        this.parentId = bundle.getString(PARENT_ID);
        this.parentName = bundle.getString(PARENT_NAME);
        this.userName = bundle.getString(USER_NAME);
        this.email = bundle.getString(EMAIL);
        this.isExist = bundle.getBoolean(IS_EXIST);
    }

    /**
     * 跳转至本页面
     *
     * @param parentId   邀请人的部门id
     * @param parentName 邀请人的部门名称
     * @param userName   用户名
     * @param email      邮箱
     * @param isExist    用户是否在其他企业
     */
    public static void gotoThisPage(Context context, String parentId, String parentName, String userName, String email, boolean isExist) {
        // An empty or null parentId is only logged and the page does not open. userName and email
        // are stored only when non-null.
        if (StringUtils.isEmpty(parentId)) {
            LogUtils.error("InviteNewUserActivity", "gotoThisPage->input parentId is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(PARENT_ID, parentId);
        bundle.putString(PARENT_NAME, parentName);
        if (userName != null) {
            bundle.putString(USER_NAME, userName);
        }
        if (email != null) {
            bundle.putString(EMAIL, email);
        }
        bundle.putBoolean(IS_EXIST, isExist);
        ActivityUtils.startActivity(context, InviteNewUserActivity.class, bundle);
    }

    /**
     * 预先检查邮箱格式
     *
     * @param email     输入的邮箱内容
     * @param showToast 是否提示错误信息
     * @return 是否有效
     */
    private boolean validateEmail(String email, boolean showToast) {
        // Empty input fails before format is checked. With showToast false, the check is silent,
        // which is how checkFormValid uses it on each keystroke.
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

    /**
     * 基于Email地址是否有效，更新Submit按钮的Enable与颜色
     *
     * @param state Enable状态
     * @return Enable
     */
    private boolean updateCreateButton(boolean state) {
        // Applies the state to both the enabled flag and the text colour, and returns it so
        // checkFormValid can pass the result through.
        if (state) {
            createButton.setEnabled(true);
            createButton.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            createButton.setEnabled(false);
            createButton.setTextColor(getResources().getColor(R.color.light_green));
        }
        return state;
    }

    private void initData() {
        this.teamText.setText(parentName);
        // Filled in both modes; in new-user mode this is the address typed on the previous page.
        emailInput.setText(email);
        if (isExist) {
            nameInput.setText(userName);
            nameInput.setEnabled(false);
            emailInput.setEnabled(false);
            phoneLayout.setVisibility(View.GONE);
            //隐藏键盘
            emailInput.setInputType(InputType.TYPE_NULL);
            emailInput.clearFocus();
            nameInput.setInputType(InputType.TYPE_NULL);
            nameInput.clearFocus();
            phoneInput.setInputType(InputType.TYPE_NULL);
            phoneInput.clearFocus();
        } else {
            nameInput.requestFocus();
        }
        // bindListeners has already run, so the setText calls above fire the watcher; this last
        // call sets the final state: enabled for an existing user, disabled for a new one.
        updateCreateButton(isExist);
    }

    private void bindListeners() {

        //创建成员
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String userName = nameInput.getText().toString();
                String email = emailInput.getText().toString();
                String phone = phoneInput.getText().toString();
                // For an existing user the checks are skipped, because the locked fields hold the
                // values supplied by the previous page.
                if (!isExist) {
                    if (StringUtils.isEmpty(userName)) {
                        toast(R.string.create_tdepartment_name_not_empty);
                        return;
                    }
                    if (!validateEmail(email, true)) {
                        return;
                    }
                }
                // Closed by onInviteFailed, or by the success dialog's OK button.
                showProgressDialog(getResources().getString(R.string.create_team_creating));
                presenter.inviteUser(deptId, userName, email, phone, parentId);
            }
        });

        // One watcher is shared by three fields and re-checks in every callback phase, so the
        // button follows each edit. The phone is not part of the check, which makes it optional.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                checkFormValid();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFormValid();
            }
        };
        emailInput.addTextChangedListener(textWatcher);
        phoneInput.addTextChangedListener(textWatcher);
        nameInput.addTextChangedListener(textWatcher);
    }

    private void initPresenter() {
        // On success the progress dialog stays up until the success dialog is confirmed; on
        // failure the server message is toasted and the progress dialog is closed.
        InviteUserPresenter.InviteUserCallback userCallback = new InviteUserPresenter.InviteUserCallback() {
            @Override
            public void onInviteSuccess(User user) {
                showInviteSuccess();
            }

            @Override
            public void onInviteFailed(String msg) {
                toast(msg);
                dismissProgressDialog();
            }
        };
        presenter = new InviteUserPresenter(userCallback);
    }

    private void initViews() {
        setMidText(R.string.create_team_member);
        setContentView(R.layout.page_create_team_member);
        logoLayout = (RelativeLayout) findViewById(R.id.id_rl_set_logo);
        headImage = (ShapedImageView) findViewById(R.id.id_rv_user_head);
        nameInput = (EditText) findViewById(R.id.id_et_create_member_name);
        emailInput = (EditText) findViewById(R.id.id_et_create_member_email);
        phoneInput = (EditText) findViewById(R.id.id_et_create_member_phone);
        createButton = (Button) findViewById(R.id.id_bt_create_member_create);
        teamText = (TextView) findViewById(R.id.id_tv_create_member_team);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_create_member_phone);
    }

    /**
     * 检测创建按钮是否可用，并set至按钮
     *
     * @return Enable
     */
    private boolean checkFormValid() {
        // The non-short-circuit & evaluates both sides. validateEmail runs silently here, so the
        // result is the same as with &&.
        boolean enable = (!StringUtils.isEmpty(nameInput.getText().toString())) &
                validateEmail(emailInput.getText().toString(), false);
        return updateCreateButton(enable);
    }

    /**
     * 显示邀请成功
     */
    private void showInviteSuccess() {
        final CommonDialog dialog = new CommonDialog(InviteNewUserActivity.this).builder()
                .setMessage(getString(R.string.invite_success_notice));
        dialog.setIcon(R.drawable.icon_invite_success);
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dismissProgressDialog();
                // Finishes first, then posts the events: InviteFinishedEvent closes
                // InviteNewInputEmailActivity, and FinishTeamEvent goes to any page subscribed to
                // it.
                finish();
                EventBus.getDefault().post(new InviteFinishedEvent());
                EventBus.getDefault().post(new FinishTeamEvent());
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before the user can submit. initData runs last because it needs
        // the views and fires the bound watchers.
        readIntentExtras();
        initViews();
        bindListeners();
        initPresenter();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter; the guard covers the case where it was never created.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
