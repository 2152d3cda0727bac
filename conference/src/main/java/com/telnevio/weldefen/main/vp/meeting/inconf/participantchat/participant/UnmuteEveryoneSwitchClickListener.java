package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class UnmuteEveryoneSwitchClickListener implements View.OnClickListener {
    final ParticipantFragment fragment;

    UnmuteEveryoneSwitchClickListener(ParticipantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A click that ClickUtils reports as too fast is ignored, and the rest go to the
        // presenter's showUnmuteEveryoneDialog.
        if (ClickUtils.isFastClick())
            return;

        fragment.getOperatePresenter().showUnmuteEveryoneDialog(fragment.getActivity());
    }
}
