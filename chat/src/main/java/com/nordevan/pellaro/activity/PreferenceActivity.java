/*
 * Lets the user change chat preferences. Two switches are saved in SessionConfig: continuous voice
 * playback, and a rating prompt after calls. Rows open the ringtone, text size and chat background
 * screens. onCreate finds the views and binds listeners, then sets both switches from stored
 * values, and each switch change writes the setting before updating the switch.
 */
package com.nordevan.pellaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.setting.RingToneSettingActivity;
import com.nordevan.pellaro.activity.setting.SetChatBackGroundActivity;
import com.nordevan.pellaro.activity.setting.TextSizeSettingActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.view.SwitchView;

/**
 * Description文件用途描述	:偏好设置页面
 */
public class PreferenceActivity extends BaseActivity implements SwitchView.OnStateChangedListener {
    /**
     * 语音连续播放开关
     */
    private SwitchView continuousPlaySwitch;
    /**
     * 设置铃声
     */
    private RelativeLayout ringtoneLayout;
    /**
     * 设置字体大小
     */
    private RelativeLayout textSizeLayout;
    /**
     * 设置聊天背景
     */
    private RelativeLayout chatBackgroundLayout;

    // 通话后评价
    private RelativeLayout ratingCallLayout;
    /**
     * Opened means the rating prompt is shown; the stored setting is the inverse, a hide flag.
     */
    private SwitchView ratingCallSwitch;

    /**
     * 初始化View
     */
    private void initViews() {
        setMidText(R.string.preference);
        setContentView(R.layout.page_preference);
        continuousPlaySwitch = findViewById(R.id.voice_continuous_playback);
        ringtoneLayout = findViewById(R.id.rl_set_ringtone);
        textSizeLayout = findViewById(R.id.rl_set_text_size);
        chatBackgroundLayout = findViewById(R.id.rl_set_chat_background);
        ratingCallLayout = findViewById(R.id.rl_show_rating_call);
        ratingCallSwitch = findViewById(R.id.sw_show_rating_call);
        // Listeners are bound only after every view is found, since bindListeners dereferences
        // each one.
        bindListeners();
    }

    private void bindListeners() {
        continuousPlaySwitch.setOnStateChangedListener(this);
        ratingCallSwitch.setOnStateChangedListener(this);
        ringtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(PreferenceActivity.this, RingToneSettingActivity.class);
            }
        });
        textSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextSizeSettingActivity.start(PreferenceActivity.this);
                AnalyticsUtils.logEvent("cTextSize");
            }
        });
        chatBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetChatBackGroundActivity.start(PreferenceActivity.this, "all", 2);
                AnalyticsUtils.logEvent("cPreferencebackground");
            }
        });
    }

    /**
     * 刷新开关
     */
    private void refreshSwitches() {
        boolean autoPlay = SessionConfig.isVoiceContinuousPlay();
        continuousPlaySwitch.setOpened(autoPlay);
        // The rating row is always visible, and its switch shows the inverse of the stored hide
        // flag.
        ratingCallLayout.setVisibility(View.VISIBLE);
        ratingCallSwitch.setOpened(!SessionConfig.isHideRatingCall(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        refreshSwitches();
    }

    @Override
    public void toggleToOff(View view) {
        // One listener serves both switches, told apart by view id; other ids do nothing. Writing
        // the setting before setting the switch keeps stored and shown state equal.
        int id = view.getId();
        if (id == R.id.voice_continuous_playback) {
            SessionConfig.setVoiceContinuousPlay(false);
            continuousPlaySwitch.setOpened(false);
        } else if (id == R.id.sw_show_rating_call) {
            SessionConfig.setHideRatingCall(this, true);
            ratingCallSwitch.setOpened(false);
        }
    }

    @Override
    public void toggleToOn(View view) {
        // Mirror of toggleToOff: turning on enables continuous play, or clears the rating hide
        // flag.
        int id = view.getId();
        if (id == R.id.voice_continuous_playback) {
            SessionConfig.setVoiceContinuousPlay(true);
            continuousPlaySwitch.setOpened(true);
        } else if (id == R.id.sw_show_rating_call) {
            SessionConfig.setHideRatingCall(this, false);
            ratingCallSwitch.setOpened(true);
        }
    }
}
