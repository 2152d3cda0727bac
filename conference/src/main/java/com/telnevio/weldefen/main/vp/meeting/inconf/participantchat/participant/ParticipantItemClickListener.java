/*
 * When a participant row is tapped, opens the operate-more dialog for that participant through the
 * fragment's operate presenter, in the fragment's activity.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.utils.FastClickUtils;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

class ParticipantItemClickListener implements ParticipantAdapter.OnParticipantClickListener {

    final ParticipantFragment fragment;

    ParticipantItemClickListener(ParticipantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onParticipantClick(ParticipantPojo participantPojo) {
        // 防抖处理
        if (FastClickUtils.isFastClick()) {
            return;
        }

        fragment.getOperatePresenter().showOperateMoreDialog(fragment.getActivity(), participantPojo);
    }
}
