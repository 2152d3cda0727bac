/*
 * Settings screen for new-message notifications that shows four on/off preferences on switch views
 * and writes each toggle back to storage: do-not-disturb lives in ChatNotifier, the other three in
 * SessionConfig. onCreate must run initViews before initSwitchStates, because the latter reads the
 * switch fields that initViews fills. Switch changes arrive in toggleToOn and toggleToOff, which
 * branch on the view id, persist the new value and then set the switch's visual state. The
 * do-not-disturb interval row is visible only while do-not-disturb is on, and its text is re-read
 * on every resume so changes made on the interval screen appear on return. Taps on the interval
 * row and the white-list row open their own screens.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.notify.ChatNotifier;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.view.SwitchView;

/**
 * Serves as state listener for all four switches, while the two rows send their taps to the
 * onClick override below.
 */
public class NewMessageNotificationsAct extends BaseActivity implements SwitchView.OnStateChangedListener {

    /* 勿扰模式 */
    private SwitchView notDisturbSwitch;
    /* 显示详情 */
    private SwitchView showDetailsSwitch;
    /* 声音开关 */
    private SwitchView voicePlaySwitch;
    /* 震动开关 */
    private SwitchView vibratePlaySwitch;
    /* 勿扰模式时间段 */
    private RelativeLayout notDisturbIntervalLayout;
    /* 勿扰时间文本 */
    private TextView notDisturbIntervalText;
    /**
     * Row that opens the do-not-disturb white list.
     */
    private RelativeLayout whiteListLayout;
    /**
     * Divider shown and hidden together with the interval row.
     */
    private ImageView intervalDivider;

    /*** 创建视图 */
    private void initViews() {
        setMidText(R.string.new_message_notification);
        setContentView(R.layout.page_new_msg_notification);
        notDisturbSwitch = (SwitchView) findViewById(R.id.switchview_message_not_disturb);
        showDetailsSwitch = (SwitchView) findViewById(R.id.switchview_show_notification_details);
        voicePlaySwitch = (SwitchView) findViewById(R.id.sw_is_voice_play);
        vibratePlaySwitch = (SwitchView) findViewById(R.id.sw_is_vibrate_play);
        notDisturbIntervalLayout = (RelativeLayout) findViewById(R.id.not_disturb_interval);
        notDisturbIntervalText = (TextView) findViewById(R.id.not_disturb_interval_txt);
        whiteListLayout = (RelativeLayout) findViewById(R.id.rl_white_list);
        intervalDivider = (ImageView) findViewById(R.id.view_not_disturb_interval_divider);
        // Listeners are bound only after every findViewById above, since bindListeners
        // dereferences all six fields.
        bindListeners();
    }

    /**
     * Launches the screen with no extras.
     */
    public static void start(Context context) {
        ActivityUtils.startActivity(context, NewMessageNotificationsAct.class);
    }

    /**
     * Shows or hides the interval row and its divider together; when shown, the text is the
     * all-day label if all-day mode is on, otherwise the start and end texts joined by a dash.
     */
    private void updateNotDisturbInterval(boolean isOnNotDisturb) {
        if (isOnNotDisturb) {
            notDisturbIntervalLayout.setVisibility(View.VISIBLE);
            intervalDivider.setVisibility(View.VISIBLE);
            if (ChatNotifier.isAllDayNotDisturb()) {
                notDisturbIntervalText.setText(getResources().getString(R.string.calendar_all_day));
            } else {
                String startText = ChatNotifier.getStartTimeText();
                String endText = ChatNotifier.getEndTimeText();
                // A null or empty part becomes an empty string, so with no start text and an end
                // text of 07:00 the row reads -07:00.
                notDisturbIntervalText.setText((TextUtils.isEmpty(startText) ? "" : startText) + "-" +
                        (TextUtils.isEmpty(endText) ? "" : endText));
            }
        } else {
            notDisturbIntervalLayout.setVisibility(View.GONE);
            intervalDivider.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        notDisturbSwitch.setOnStateChangedListener(this);
        showDetailsSwitch.setOnStateChangedListener(this);
        voicePlaySwitch.setOnStateChangedListener(this);
        vibratePlaySwitch.setOnStateChangedListener(this);
        // The rows take the activity itself as click listener, so their taps land in onClick
        // rather than in the switch callbacks.
        notDisturbIntervalLayout.setOnClickListener(this);
        whiteListLayout.setOnClickListener(this);
    }


    private void initSwitchStates() {
        boolean isVoice = SessionConfig.isVoicePlayEnabled();
        boolean isVibrate = SessionConfig.isVibrateEnabled();
        boolean isDND = ChatNotifier.isNotDisturbEnabled();
        boolean isShowDetails = SessionConfig.isShowNotificationDetails();
        showDetailsSwitch.setOpened(isShowDetails);
        voicePlaySwitch.setOpened(isVoice);
        vibratePlaySwitch.setOpened(isVibrate);
        notDisturbSwitch.setOpened(isDND);
        // Keeps the interval row consistent with the initial do-not-disturb switch state.
        updateNotDisturbInterval(isDND);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // Only the interval and white-list row ids are handled; any other id does nothing here
        // after the base handling.
        switch (v.getId()) {
            case R.id.not_disturb_interval: {
                NoDisturbIntervalActivity.start(this);
            }
            break;
            case R.id.rl_white_list: {
                NotDisturbWhiteListActivity.start(this);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initSwitchStates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each return, since the interval screen may have changed the all-day flag or
        // times while this screen was paused.
        updateNotDisturbInterval(ChatNotifier.isNotDisturbEnabled());
    }

    /**
     * Persists the off value first, then updates the switch; ids not listed are ignored.
     */
    @Override
    public void toggleToOff(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.switchview_message_not_disturb:
                ChatNotifier.disableNotDisturb();
                notDisturbSwitch.setOpened(false);
                updateNotDisturbInterval(false);
                break;
            case R.id.switchview_show_notification_details:
                SessionConfig.setShowNotificationDetails(false);
                showDetailsSwitch.setOpened(false);
                break;
            case R.id.sw_is_vibrate_play:
                SessionConfig.setVibrateEnabled(false);
                vibratePlaySwitch.setOpened(false);
                break;
            case R.id.sw_is_voice_play:
                SessionConfig.setVoicePlayEnabled(false);
                voicePlaySwitch.setOpened(false);
                break;
        }
    }

    /**
     * Mirror of toggleToOff; turning do-not-disturb on also reveals the interval row with its
     * current text.
     */
    @Override
    public void toggleToOn(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.switchview_message_not_disturb:
                ChatNotifier.enableNotDisturb();
                notDisturbSwitch.setOpened(true);
                notDisturbIntervalLayout.setVisibility(View.VISIBLE);
                updateNotDisturbInterval(true);
                break;
            case R.id.switchview_show_notification_details:
                SessionConfig.setShowNotificationDetails(true);
                showDetailsSwitch.setOpened(true);
                break;
            case R.id.sw_is_vibrate_play:
                SessionConfig.setVibrateEnabled(true);
                vibratePlaySwitch.setOpened(true);
                break;
            case R.id.sw_is_voice_play:
                SessionConfig.setVoicePlayEnabled(true);
                voicePlaySwitch.setOpened(true);
                break;
        }
    }
}
