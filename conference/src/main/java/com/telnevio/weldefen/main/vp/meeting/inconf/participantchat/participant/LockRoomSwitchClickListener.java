package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class LockRoomSwitchClickListener implements View.OnClickListener {
    final ParticipantFragment fragment;

    LockRoomSwitchClickListener(ParticipantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // ParticipantFragment sets this on the lock-room switch. A click that ClickUtils reports as
        // too fast is ignored, and the rest go to the presenter's toggleLockRoom.
        if (ClickUtils.isFastClick())
            return;

        fragment.getOperatePresenter().toggleLockRoom(fragment.getActivity());
    }
}
