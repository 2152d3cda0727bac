/*
 * Lets the user enter a meeting ID and a nickname and join a conference through
 * JoinMeetingPresenter. onCreate reads the page parameters, builds the views and attaches the text
 * watchers, and only then hands the parameters to the presenter. Because of this order, text the
 * presenter fills in through showConferenceId or showNickName also passes through the watchers.
 * Every edit to either field reports both trimmed values to the presenter. The presenter answers
 * through the JoinMeetingView callbacks, which prefill fields, toggle the join button, show
 * progress and finish the screen on success.
 */
package com.weldefen.vp.meeting.join;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.weldefen.data.entity.GoJoinMeetingPageParams;

import java.io.Serializable;

/**
 * 功能：加入会议页面
 */
public class JoinMeetingActivity extends BaseActivity {

    private GoJoinMeetingPageParams pageParams;
    private ClearEditText meetingIdInput;
    private ClearEditText nickNameInput;
    private Button joinButton;
    private JoinMeetingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntentParams();
        initViews();
        setupTextWatchers();
        initPresenter();
    }

    private void parseIntentParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("go_join_meeting_page_params");
            // A missing extra, or one of another type, leaves pageParams null, and that null is
            // passed to the presenter's init as it is.
            if (serializable instanceof GoJoinMeetingPageParams) {
                this.pageParams = (GoJoinMeetingPageParams) serializable;
            }
        }
    }

    /**
     * 启动入口
     *
     * @param context     上下文
     * @param isNewTask   是否新建任务栈
     * @param pageParams 页面参数
     */
    public static void start(Context context, GoJoinMeetingPageParams pageParams, boolean isNewTask) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("go_join_meeting_page_params", pageParams);
        // With isNewTask set the plain start is used; otherwise startActivityWithAnim is called
        // with its two int arguments set to 0.
        if (isNewTask) {
            ActivityUtils.startActivity(context, JoinMeetingActivity.class, bundle);
        } else {
            ActivityUtils.startActivityWithAnim(context, JoinMeetingActivity.class, 0, 0, bundle);
        }
    }

    private void initViews() {
        setMidText(R.string.join_the_meeting);
        setContentView(R.layout.page_join_meeting);
        meetingIdInput = findViewById(R.id.cet_meeting_id);
        nickNameInput = findViewById(R.id.cet_nick_name);
        joinButton = findViewById(R.id.btn_join_conference);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the request, and the presenter receives the
                // trimmed field values.
                hideSoftKeyBoard();
                getPresenter().joinConference(JoinMeetingActivity.this, getMeetingId(), getNickName());//加入会议
            }
        });
    }

    private void setupTextWatchers() {
        meetingIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including setText calls from the presenter callbacks, so
                // the join button state follows both prefilled and typed text.
                refreshJoinState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshJoinState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initPresenter() {
        // This is the first call to getPresenter, so the presenter and its view callback are
        // created here.
        getPresenter().init(pageParams);
    }

    private String getMeetingId() {
        // The value is trimmed, so "  8001 " yields "8001", and a field holding only spaces counts
        // as empty.
        return meetingIdInput.getText().toString().trim();
    }

    private String getNickName() {
        return nickNameInput.getText().toString().trim();
    }

    private JoinMeetingPresenter getPresenter() {
        // Created once and kept in the field, so every later call reaches the same presenter and
        // view callback.
        if (presenter == null) {
            JoinMeetingPresenter.JoinMeetingView callback = new JoinMeetingPresenter.JoinMeetingView() {
                @Override
                public void initSelectionAndSoftKeyBoard() {
                    LogUtils.info(TAG, "initSelectionAndSoftKeyBoard");
                    initSelection();
                }

                @Override
                public void showConferenceId(String meetingId) {
                    LogUtils.info(TAG, "showConferenceId conferenceId=" + meetingId);
                    // An empty ID from the presenter leaves whatever the field already holds.
                    if (!TextUtils.isEmpty(meetingId)) {
                        meetingIdInput.setText(meetingId);
                    }
                }

                @Override
                public void showNickName(String nickName) {
                    LogUtils.info(TAG, "showNickName nickname=" + nickName);
                    if (!TextUtils.isEmpty(nickName)) {
                        nickNameInput.setText(nickName);
                    }
                }

                @Override
                public void showLoading(String loadingMsg) {
                    showProgressDialog(loadingMsg);
                }

                @Override
                public void doJoinConferenceFailed(String errorMsg) {
                    // Only the progress dialog is closed; the screen and its inputs stay as they
                    // were.
                    LogUtils.info(TAG, "doJoinConferenceFailed errorMsg=" + errorMsg);
                    dismissProgressDialog();
                }

                @Override
                public void setJoinConferenceButtonEnable(boolean enable) {
                    LogUtils.info(TAG, "setJoinConferenceButtonEnable enable=" + enable);
                    // The enabled state and the background are switched together, so the button's
                    // look matches whether it accepts clicks.
                    joinButton.setEnabled(enable);
                    joinButton.setBackgroundResource(enable ? R.drawable.selector_rectangle_common_button : R.drawable.shape_rectangle_common_button_unable);
                }

                @Override
                public void doJoinConferenceSuccess() {
                    LogUtils.info(TAG, "doJoinConferenceSuccess");
                    dismissProgressDialog();
                    finish();
                }
            };
            presenter = new JoinMeetingPresenter(callback);
        }
        return presenter;
    }


    private void initSelection() {
        LogUtils.info(TAG, "initSelectionAndSoftKeyBoard");
        String meetingId = getMeetingId();
        String nickName = getNickName();
        EditText needSelectView = null;
        // Focus goes to the first empty field: with an ID of 8001 and no nickname, the nickname
        // field gets the cursor and the keyboard, and with both fields filled neither happens.
        if (TextUtils.isEmpty(meetingId)) {
            needSelectView = meetingIdInput;
        } else if (TextUtils.isEmpty(nickName)) {
            needSelectView = nickNameInput;
        }
        if (needSelectView != null) {
            Editable text = needSelectView.getText();
            // The emptiness test uses trimmed text, but the cursor goes to the end of the raw
            // text, so an ID field holding three spaces gets its cursor at 3.
            int length = text.length();
            needSelectView.setSelection(length);
            showSoftKeyBoard(needSelectView);
        }
        // Runs even when no field was selected, so the button state is refreshed after prefilling.
        refreshJoinState();
    }

    private void refreshJoinState() {
        // Both values are sent on every change, not just the one from the field that changed.
        getPresenter().onInputChanged(getMeetingId(), getNickName());
    }
}
