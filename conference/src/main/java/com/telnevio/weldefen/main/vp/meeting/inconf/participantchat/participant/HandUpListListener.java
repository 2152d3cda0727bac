/*
 * Turns the list of participants who have applied to raise their hand into a list of their codes.
 * It then passes that list to the attached view with the status payload, so the matching rows can
 * redraw their status.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.ParticipantListListener;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 举手申请成员发生变化监听器回调
 */
class HandUpListListener implements ParticipantListListener {
    final ParticipantListPresenter presenter;

    HandUpListListener(ParticipantListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onParticipantsChanged(List<ParticipantPojo> handupApplyParticipantList) {
        // With no view attached the update is dropped and nothing is built.
        if (presenter.isViewAttached()) {
            List<String> codeSet = new ArrayList<>();
            // A null or empty input still reaches the view, as an empty list; null entries are
            // skipped, so [A, null, B] becomes the codes of A and B.
            if (CollectionUtil.isListNotEmpty(handupApplyParticipantList)) {
                for (ParticipantPojo pojo : handupApplyParticipantList) {
                    if (pojo == null) {
                        continue;
                    }
                    codeSet.add(pojo.getCode());
                }
            }
            presenter.view.onApplyHandupListChanged(codeSet, ParticipantAdapter.PAYLOAD_STATUS);
        }
    }
}
