/*
 * Inflates a recorder layout, finds an AudioRecorderButton and an InterceptLinearLayout in it, and
 * configures the button once the view exists. onCreateView binds the views. onViewCreated then
 * registers this fragment as the layout's interception listener and runs setupRecorder, which
 * subclasses override to set recodeType and initColor before calling super. setBurnMode and
 * setRecordStateListener store their value and reapply it only when the button is already bound.
 * Because setupRecorder reapplies both, they may be called before or after the view is created.
 */
package com.nordevan.pellaro.fragment.chatroom.recorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.fragment.FixOnDetachBugFragment;
import com.nordevan.pellaro.view.InterceptLinearLayout;
import com.nordevan.pellaro.view.recordAndPlay.AudioRecorderButton;

public class BaseRecorderFragment extends FixOnDetachBugFragment implements InterceptLinearLayout.InterceptionListener {
    protected AudioRecorderButton recorderButton;
    protected InterceptLinearLayout interceptLayout;
    private boolean burnMode = false;
    protected int burnColor;
    protected int initColor;
    private AudioRecorderButton.RecordEventListener recordStateListener;

    /**
     * Record type handed to the button by applyRecodeType. Subclasses assign it in setupRecorder
     * before calling super: 0 in OriginalRecorderFragment and 1 in ChangeVoiceRecorderFragment.
     */
    protected int recodeType = 0;

    private void registerInterception() {
        interceptLayout.setMonInterceptionListener(this);
    }

    private void updateCircleColor() {
        if (null != recorderButton) {
            // Burn mode picks burnColor, otherwise initColor; both stay 0 until setupRecorder
            // loads them.
            recorderButton.setmCircleColor(burnMode ? burnColor : initColor);
        }
    }

    private void bindRecordListener() {
        if (null != recorderButton) {
            recorderButton.setOnRecordStateListener(recordStateListener);
        }
    }

    protected void setupRecorder() {
        // Loaded before the null check, so burnColor is set even when the layout has no record
        // button.
        burnColor = getResources().getColor(R.color.color_audio_record_burn);
        if (null == recorderButton) {
            return;
        }
        updateCircleColor();
        bindRecordListener();
        applyRecodeType();
    }

    //设置按钮图标
    protected void setRecordLevel(int recordLevedRes) {
        if (null != recorderButton) {
            recorderButton.setInnerDrawable(recordLevedRes);
        }
    }

    protected void bindViews(View v) {
        recorderButton = v.findViewById(R.id.ab_record);
        interceptLayout = v.findViewById(R.id.il_record_voice);
    }

    public void setRecordStateListener(AudioRecorderButton.RecordEventListener stateListener) {
        this.recordStateListener = stateListener;
        bindRecordListener();
    }

    public void setBurnMode(boolean burnMode) {
        this.burnMode = burnMode;
        updateCircleColor();
    }

    protected void applyRecodeType() {
        if (null != recorderButton) {
            recorderButton.setRecodeType(recodeType);
        }
    }

    public boolean isRecording() {
        return null != recorderButton && recorderButton.loadInnerBitmap();
    }

    @Override
    public boolean intercept() {
        // Answers the layout's intercept query with isRecording, which is false whenever no button
        // is bound.
        return isRecording();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chatroom_recorder, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerInterception();
        setupRecorder();
    }
}
