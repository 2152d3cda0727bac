package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

/**
 * Forwards row button taps to the fragment's presenter. getPresenter creates the presenter if it
 * does not exist yet.
 */
class HandUpAdapterListener implements HandUpListAdapter.HandUpItemListener {

    final HandUpFragment fragment;

    HandUpAdapterListener(HandUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefuseClicked(ParticipantPojo pojo) {
        fragment.getPresenter().refuseHandUp(pojo);
    }

    @Override
    public void onAgreeClicked(ParticipantPojo pojo) {
        fragment.getPresenter().agreeHandUp(pojo);
    }
}
