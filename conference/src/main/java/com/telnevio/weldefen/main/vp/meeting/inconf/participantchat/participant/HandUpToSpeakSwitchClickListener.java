package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class HandUpToSpeakSwitchClickListener implements View.OnClickListener {
    final ParticipantFragment fragment;

    HandUpToSpeakSwitchClickListener(ParticipantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A click that ClickUtils reports as too fast is ignored, and the rest go to the
        // presenter's showHandUpToSpeakDialog.
        if (ClickUtils.isFastClick())
            return;

        fragment.getOperatePresenter().showHandUpToSpeakDialog(fragment.getActivity());
    }
}
