/*
 * Screen where the user enters a meeting topic and starts a meeting. onCreate binds the views,
 * attaches the click listeners, then asks the presenter to load data and focuses the topic field
 * with the keyboard shown. Clicks and the trimmed topic are forwarded to a lazily built
 * CreateMeetingPresenter. The presenter reports back through a callback that sets the support tip
 * text, shows or hides a progress dialog, or closes the screen. The callback writes into the view
 * fields, so the views must be bound before the presenter is first used.
 */
package com.weldefen.vp.meeting.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ClearEditText;

/**
 * 创建会议
 */
public class CreateMeetingActivity extends BaseActivity {

    private ClearEditText topicEditText;
    private TextView supportTipView;
    private TextView feedbackView;
    private Button startButton;
    private CreateMeetingPresenter presenter;

    // 初始化界面布局元素
    private void initView() {
        setMidText(R.string.create_meeting);
        setContentView(R.layout.page_create_meeting);
        topicEditText = findViewById(R.id.cet_meeting_topic);
        supportTipView = findViewById(R.id.tv_support_tip);
        feedbackView = findViewById(R.id.tv_feedback);
        startButton = findViewById(R.id.btn_start_meeting);
    }

    /**
     * Launches this screen with no extras; it needs no input from the caller.
     */
    public static void start(Context context) {
        ActivityUtils.startActivity(context, CreateMeetingActivity.class);
    }

    // 初始化界面布局监听器
    private void initListener() {
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onFeedbackClick(CreateMeetingActivity.this);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard opened in initData before handing the topic to the presenter.
                hideSoftKeyBoard();
                getPresenter().createMeeting(CreateMeetingActivity.this, getTopic());
            }
        });
    }

    private void initData() {
        getPresenter().loadData();
        showSoftKeyBoard(topicEditText);
    }

    /**
     * Trims surrounding whitespace, so "  Q3 review " is sent as "Q3 review"; a blank field yields
     * an empty string, which is passed on without a check here.
     */
    private String getTopic() {
        return topicEditText.getText().toString().trim();
    }

    /**
     * Creates the presenter on first use and reuses it afterwards, so every caller shares one
     * instance and one callback.
     */
    private CreateMeetingPresenter getPresenter() {
        if (presenter == null) {
            presenter = new CreateMeetingPresenter(new CreateMeetingPresenter.CreateMeetingCallback() {
                @Override
                public void showSupportTip(String supportTip) {
                    LogUtils.info(TAG, "showSupportTip supportTip=" + supportTip);
                    supportTipView.setText(supportTip);
                }

                @Override
                public void hideProgress() {
                    dismissProgressDialog();
                }

                @Override
                public void showProgress(String title) {
                    showProgressDialog(title);
                }

                @Override
                public void finishPage() {
                    LogUtils.info(TAG, "createMeetingFailed");
                    finish();
                }

                @Override
                public void createMeetingFailed(String errorMsg) {
                    LogUtils.info(TAG, "createMeetingFailed errorMsg=" + errorMsg);
                    dismissProgressDialog();
                }
            });
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the listeners and initData use the view fields, which stay null until
        // initView binds them.
        initView();
        initListener();
        initData();
    }
}
