/*
 * Plain recorder: sets record type 0 and the normal initial circle color, then runs the base setup
 * unchanged.
 */
package com.nordevan.pellaro.fragment.chatroom.recorder;

import com.nordevan.pellaro.R;

public class OriginalRecorderFragment extends BaseRecorderFragment {
    @Override
    protected void setupRecorder() {
        recodeType = 0;
        initColor = getResources().getColor(R.color.color_audio_record_init);
        super.setupRecorder();
    }
}
