package com.telnevio.weldefen.main.vp.meeting.join;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the meeting id field: every change re-checks whether the join button may be enabled
 * (both the id and the nickname must be non-empty).
 */
class MeetingIdTextWatcher implements TextWatcher {
    private final JoinMeetingFragment fragment;

    MeetingIdTextWatcher(JoinMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.checkJoinButtonEnable();
    }
}
