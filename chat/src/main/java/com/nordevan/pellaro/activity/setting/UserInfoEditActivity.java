/*
 * Single-field editor for a nickname, a phone number or a team name, chosen by the request code
 * passed at start: 1 is nickname, 2 is phone, 3 is team name. onCreate reads the extras, builds
 * the two presenters, binds and sets up the views, then focuses the field and opens the keyboard.
 * Team names are saved through TeamInfoPresenter and the other edits through UserInfoPresenter.
 * After a successful user edit, a nickname is also stored locally and an EBModifyUserInfo event is
 * posted before the screen closes. The save button stays disabled while the trimmed input is
 * empty.
 */
package com.nordevan.pellaro.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.config.AppSettings;
import com.nordevan.pellaro.config.UserPreferences;
import com.nordevan.pellaro.event.EBModifyUserInfo;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.presenter.TeamInfoPresenter;
import com.nordevan.pellaro.presenter.UserInfoPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

public class UserInfoEditActivity extends KeyBoardControlActi {

    private TextView titleText;
    private ClearEditText inputEdit;
    private TextView groupNameText;
    private TextView phoneNoticeText;
    private UserInfoPresenter userInfoPresenter;
    private TeamInfoPresenter teamInfoPresenter;

    private String srcData = "";
    /**
     * Selects the edited field, title and presenter; readIntentExtras defaults it to 1, the
     * nickname mode, when the extra is absent.
     */
    private int requestCode = 0;
    private String userCode = null;
    /**
     * Passed through unchanged to modifyTeamInfo in team mode.
     */
    private boolean rootTeam = false;

    private void readIntentExtras() {
        srcData = getIntent().getStringExtra("src_data");
        requestCode = getIntent().getIntExtra("request_code", 1);
        userCode = getIntent().getStringExtra("user_code");
        rootTeam = getIntent().getBooleanExtra("root_team", false);
    }

    /**
     * 打开修改页
     *
     * @param activity    Activity
     * @param usercode    usercode
     * @param data        data
     * @param requestcode requestcode
     */
    public static void start(Activity activity, String usercode, String data, int requestcode) {
        // Same as startWithRootTeam with rootTeam false; the request code also serves as the
        // startForResult request code for the caller.
        startWithRootTeam(activity, usercode, data, requestcode, false);
    }

    /**
     * 打开修改页
     *
     * @param activity    Activity
     * @param usercode    usercode
     * @param data        data
     * @param requestcode requestcode
     * @param rootTeam    是否根部门
     */
    public static void startWithRootTeam(Activity activity, String usercode, String data, int requestcode, boolean rootTeam) {
        Bundle bundle = new Bundle();
        bundle.putString("user_code", usercode);
        bundle.putString("src_data", data);
        bundle.putInt("request_code", requestcode);
        bundle.putBoolean("root_team", rootTeam);
        ActivityUtils.startForResult(activity, UserInfoEditActivity.class, requestcode, bundle);
    }

    /**
     * Enables save with the confirm colour, or disables it and greys it out.
     */
    private void updateRightButton(boolean isEnable) {
        if (isEnable) {
            setRightLayoutEnable(true);
            setRightTvColor(getResources().getColor(R.color.confirm_text_color));
        } else {
            setRightLayoutEnable(false);
            setRightTvColor(getResources().getColor(R.color.text_gray));
        }
    }

    private void initPresenters() {
        // The success handler re-reads the field instead of keeping the submitted value. It stores
        // the nickname locally only in mode 1, and the posted event carries null for whichever of
        // nick and phone was not edited.
        userInfoPresenter = new UserInfoPresenter(new UserInfoPresenter.UserInfoPresenterCallback() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                String newData = inputEdit.getText().toString().trim();
                String nick = null;
                String phone = null;
                if (1 == requestCode) {
                    UserPreferences.saveUserName(UserInfoEditActivity.this, newData);
                    nick = newData;
                } else if (2 == requestCode) {
                    phone = newData;
                }
                // 通知 更改成功
                EventBus.getDefault().post(new EBModifyUserInfo(userCode, nick, phone));
                hideSoftKeyBoard();
                finish();
            }

            @Override
            public void onFailure() {
                dismissProgressDialog();
            }
        });
        // Only the modify outcome callbacks act here; the dept and message callbacks are empty.
        TeamInfoPresenter.DeptInfoCallback deptInfoCallback = new TeamInfoPresenter.DeptInfoCallback() {
            @Override
            public void onModifySuccess() {
                dismissProgressDialog();
                dismissProgressDialog();
                hideSoftKeyBoard();
                finish();
            }

            @Override
            public void onDeptSelfLoaded(DeptSelfPojo data) {
            }

            @Override
            public void onMessage(String data) {
            }

            @Override
            public void onModifyFailed(String data) {
                dismissProgressDialog();
            }
        };
        teamInfoPresenter = new TeamInfoPresenter(deptInfoCallback);

    }

    private void setupViews() {
        setMidText(R.string.edit_user_info_title);
        setRightTvText(R.string.save);
        updateRightButton(false);
        // srcData is null when the extra was absent. Otherwise it is cut to 20 characters, the
        // same limit as the LengthFilter, and the cursor is placed at its end.
        if (null != srcData) {
            if (srcData.length() > 20) {
                srcData = srcData.substring(0, 20);
            }
            inputEdit.setText(srcData);
            inputEdit.setSelection(srcData.length());
        }
        if (1 == requestCode) {
            titleText.setText(getResources().getString(R.string.person_detail_name));
        } else if (2 == requestCode) {
            titleText.setText(getResources().getString(R.string.person_detail_phone));
            inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            if (AppSettings.isPhoneNoticeEnabled()) {
                phoneNoticeText.setVisibility(View.VISIBLE);
            } else {
                phoneNoticeText.setVisibility(View.GONE);
            }
        } else if (3 == requestCode) {
            titleText.setText(getResources().getString(R.string.person_detail_name));
        }
        // Save is re-evaluated at every edit phase; beforeTextChanged still sees the old text, so
        // the later callbacks settle the final state.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRightButton(isInputNotEmpty());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateRightButton(isInputNotEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRightButton(isInputNotEmpty());
            }
        });
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tv_group_name_show);
        inputEdit = (ClearEditText) findViewById(R.id.edit_group_name);
        groupNameText = (TextView) findViewById(R.id.tv_group_name);
        phoneNoticeText = (TextView) findViewById(R.id.id_tv_edit_phone_notice);
        InputFilter[] filters = new InputFilter[1];
        // Caps typed input at 20 characters, matching the truncation of the initial text in
        // setupViews.
        filters[0] = new InputFilter.LengthFilter(20);
        inputEdit.setFilters(filters);
    }


    /**
     * An empty trimmed value shows the field's hint as a toast, if one is set, and sends nothing.
     * Otherwise only the field for the current mode is non-null; for example, mode 1 with "  Blue
     * " sends nick "Blue" and phone null.
     */
    private void submit() {
        String newData = inputEdit.getText().toString().trim();
        if (StringUtils.isEmpty(newData)) {
            if (null != inputEdit.getHint()) {
                toast(inputEdit.getHint().toString());
            }
            return;
        }
        String nick = null;
        String phone = null;
        String teamName = null;
        if (1 == requestCode) {
            nick = newData;
        } else if (2 == requestCode) {
            phone = newData;
        } else if (3 == requestCode) {
            teamName = newData;
        }
        showProgressDialog("");
        if (3 == requestCode) {
            // Team edits pass rootTeam, userCode and the new name, with the remaining arguments
            // null.
            teamInfoPresenter.modifyTeamInfo(rootTeam, userCode, teamName, null, null);
        } else {
            userInfoPresenter.modifyUserInfo(userCode, nick, phone);
        }

    }

    private boolean isInputNotEmpty() {
        return !StringUtils.isEmpty(inputEdit.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.rightLayout == v.getId()) { // 更改昵称、手机号或团队名称
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_modify_user_info);
        readIntentExtras();
        initPresenters();
        bindViews();
        setupViews();
        // Delays the focus and keyboard request by 50 ms, so it runs after onCreate has returned
        // and the views are set up.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEdit.requestFocus();
                showSoftInputFromWindow();
            }
        }, 50L);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each presenter is destroyed only if initPresenters created it.
        if (userInfoPresenter != null) {
            userInfoPresenter.destroy();
        }
        if (teamInfoPresenter != null) {
            teamInfoPresenter.destroy();
        }
    }
}
