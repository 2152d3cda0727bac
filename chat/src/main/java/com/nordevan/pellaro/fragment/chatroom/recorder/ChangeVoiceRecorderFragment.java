/*
 * Voice-changer recorder: before the base setup it sets record type 1 and the changer's initial
 * circle color, and afterwards it replaces the button's inner drawable.
 */
package com.nordevan.pellaro.fragment.chatroom.recorder;

import com.nordevan.pellaro.R;

public class ChangeVoiceRecorderFragment extends BaseRecorderFragment {

    @Override
    protected void setupRecorder() {
        recodeType = 1;
        initColor = getResources().getColor(R.color.color_audio_changer_init);
        super.setupRecorder();
        setRecordLevel(R.drawable.voice_changer);
    }
}
