/*
 * Turns a tap on the start button into a presenter startMeeting call with the trimmed topic and
 * nickname, plus the id stored in the switch's tag when the personal switch is on.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;
import com.telnevio.core.utils.Logger;

class StartMeetingClickListener implements View.OnClickListener {

    final CreateMeetingFragment fragment;

    StartMeetingClickListener(CreateMeetingFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps, as judged by ClickUtils, are dropped before creatingMeeting is
        // touched.
        if (ClickUtils.isFastDoubleClick(1000)) {
            return;
        }

        if (this.fragment.creatingMeeting) {
            Logger.warn(this.fragment.tag, "mStartMeetingButton onClick isCreateMeeting is true>warn!");
            return;
        }

        // Set before the request, so a second tap is refused until onCreateFailed clears it.
        this.fragment.creatingMeeting = true;
        this.fragment.hideSoftInput(fragment.topicEdit, fragment.getActivity());

        String userConfId = null;
        if (this.fragment.usePersonalConfId) {
            // 使用个人会议号
            Object tag = this.fragment.personalConfSwitch.getTag();
            // A missing or non-string tag leaves userConfId null.
            if (tag != null && tag instanceof String) {
                userConfId = (String) tag;
            }
        }

        this.fragment.getPresenter().startMeeting(this.fragment.getActivity(), this.fragment.getTopicText(),
                this.fragment.nickNameEdit.getText().toString().trim(), userConfId);
    }
}
