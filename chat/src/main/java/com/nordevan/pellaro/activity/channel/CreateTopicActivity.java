/*
 * Screen for naming and creating a new topic in a team, with names capped at 40 characters.
 * onCreate runs three setup steps in order: read the team id and optional prefilled name from the
 * launch extras, inflate the layout and wire the name input, then show the limit hint, apply the
 * prefill and build the presenter. The confirm button stays disabled until the trimmed name is
 * non-blank. Tapping it hands the name to ChannelCreatePresenter, which answers through
 * onCreateSuccess or onCreateFailed with a result dialog. After a success dialog is dismissed, the
 * screen opens the discussion list, posts a refresh event and closes.
 */
package com.nordevan.pellaro.activity.channel;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.channel.ChannelDialogUtils;
import com.nordevan.pellaro.channel.ChannelInputChecker;
import com.nordevan.pellaro.event.channel.MomentListRefreshEvent;
import com.nordevan.pellaro.presenter.channel.ChannelCreatePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.inputlimit.DealPasteListener;
import com.nordevan.pellaro.view.inputlimit.InputOverLimitClearEditText;
import com.ypy.eventbus.EventBus;

/**
 * 描述：新建频道
 */
public class CreateTopicActivity extends ChannelBaseActivity implements
        ChannelCreatePresenter.ChannelCreateView {

    /**
     * Stays null until hasTopicListActivity runs, and submitTopic calls it without a null check,
     * so it must be created during onCreate.
     */
    private ChannelCreatePresenter presenter;
    private String teamId;
    /**
     * Optional prefilled name from the launch extras. submitTopic uses a local of the same name
     * instead of this field.
     */
    private String topicName;

    private InputOverLimitClearEditText topicNameEdit;
    private TextView lengthLimitText;
    /**
     * Built on the first over-limit paste and reused for every later one.
     */
    CommonDialog dialog;

    public static void launch(Context context, String teamId) {
        launch(context, teamId, null);
    }

    /**
     * The name extra is only put when it is non-empty, so bindViews reads null for both a null and
     * an empty name.
     */
    public static void launch(Context context, String teamId, String topicName) {
        Bundle args = new Bundle();
        args.putString("team_id", teamId);
        if (!TextUtils.isEmpty(topicName)) {
            args.putString("create_topic_name", topicName);
        }
        ActivityUtils.startActivity(context, CreateTopicActivity.class, args);
    }

    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            setRightLayoutEnable(true);
            setRightTvColor(getResources().getColor(R.color.confirm_text_color));
        } else {
            setRightLayoutEnable(false);
            setRightTvColor(getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * Without extras, both teamId and topicName stay null.
     */
    private void bindViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            teamId = bundle.getString("team_id");
            topicName = bundle.getString("create_topic_name");
        }
    }

    /**
     * setContentView must come before both findViewById lookups, or they return null. The later
     * steps in onCreate rely on both views.
     */
    private void exitChannel() {
        setMidText(R.string.create_channel);
        setRightTvText(R.string.create);
        setContentView(R.layout.page_create_topic);
        initNameInput();
        lengthLimitText = findViewById(R.id.tv_topic_name_limit_length);
    }

    /**
     * Must run after exitChannel because it uses lengthLimitText and topicNameEdit. The confirm
     * button is disabled first. Setting the prefilled text then fires the TextWatcher, which
     * re-enables it if the prefill is not blank.
     */
    private void hasTopicListActivity() {
        setRightLayoutEnable(false);
        String limitMsg = String.format(getString(R.string.numbers_must_be_shorter_than_what_characters), "40");
        lengthLimitText.setText(limitMsg);
        if (!TextUtils.isEmpty(topicName)) topicNameEdit.setText(topicName);
        createPresenter();
    }

    private void initNameInput() {
        topicNameEdit = findViewById(R.id.cet_create_name);
        showSoftKeyBoard(topicNameEdit);
        // The filter cuts typed or pasted text at 40 characters. The paste check below uses the
        // same 40 so it can warn before the text is cut.
        topicNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        topicNameEdit.setDealPasteListener(new DealPasteListener() {
            @Override
            public boolean dealPaste() {
                // Returns true whether or not the warning dialog was shown.
                boolean isOverLimit = ChannelInputChecker.isPasteContentLengthOverLimit(CreateTopicActivity.this, topicNameEdit, 40);
                LogUtils.log(TAG, "dealPaste isPasteContentLengthOverLimit=" + isOverLimit);
                if (isOverLimit) {
                    showOverLimitDialog();
                }
                return true;
            }
        });
        topicNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so a name of only spaces, such as "   ", becomes "" and
                // keeps confirm disabled.
                setConfirmEnabled(!TextUtils.isEmpty(topicNameEdit.getText().toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    private void showOverLimitDialog() {
        if (dialog == null) {
            String comment = String.format(getString
                    (R.string.numbers_must_be_shorter_than_characters_please_check_the_comment),
                    "40");
            dialog = new CommonDialog(this)
                    .builder()
                    .setMessage(comment)
                    .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        dialog.show();
    }

    @Override
    protected void reload() {

    }

    private void createPresenter() {
        presenter = new ChannelCreatePresenter(teamId, this);
    }

    @Override
    protected void clickBack() {
        hideSoftKeyBoard();
        ActivityUtils.finishActivity(this);
    }

    private void submitTopic() {
        LogUtils.log(TAG, "createTopic");
        // Trimming here matches the TextWatcher's check, so the guard below only trips if the
        // button was somehow enabled for a blank name.
        final String topicName = topicNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(topicName)) {
            LogUtils.log(TAG, "createTopic topicName is null>error!");
            return;
        }
        hideSoftKeyBoard();
        // loadingDialog is a field from the base class. The success or failure callback receives
        // it and replaces it with the result dialog.
        loadingDialog = ChannelDialogUtils.showLoadingDialog(this, null, null);
        presenter.createTopic(topicName);
    }

    @Override
    public void onCreateSuccess(final String topicId, final String topicName, final String message) {
        LogUtils.log(TAG, "createSuccess topicId=" + topicId);
        // Both callbacks log the same event name, with result 1 for success and 0 for failure.
        AnalyticsUtils.logEvent("aAddCnl", EventParams.ofResult(1));
        ChannelDialogUtils.showSuccessDialog(this, loadingDialog, message,
                R.drawable.ic_channel_operate_success, new ChannelDialogUtils.ChannelDialogCallback() {
                    @Override
                    public void onDismiss() {
                        // These steps run only after the success dialog is dismissed. clickBack
                        // hides the keyboard and finishes this screen, so going back from the
                        // discussion list skips the create form.
                        DiscussListActivity.start(CreateTopicActivity.this, teamId, topicId, topicName);
                        EventBus.getDefault().post(new MomentListRefreshEvent(1));
                        clickBack();
                    }
                });
    }

    @Override
    public void onCreateFailed(String message) {
        LogUtils.log(TAG, "createFailed");
        AnalyticsUtils.logEvent("aAddCnl", EventParams.ofResult(0));
        ChannelDialogUtils.showFailedDialog(this, loadingDialog, message,
                R.drawable.ic_channel_operate_failed);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                // ignore repeated clicks within 2 seconds
                if (ClickUtils.isFastClick(2000)) {
                    return;
                }
                // Only the right layout submits. Other clicks go to the base class through
                // super.onClick.
                submitTopic();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: extras first, then views, then setup that needs both.
        bindViews();
        exitChannel();
        hasTopicListActivity();
    }

}
