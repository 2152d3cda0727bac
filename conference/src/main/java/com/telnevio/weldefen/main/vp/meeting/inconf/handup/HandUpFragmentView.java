package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;

/**
 * Adapts presenter calls to the fragment and its adapter.
 */
class HandUpFragmentView implements HandUpView {

    final HandUpFragment fragment;

    HandUpFragmentView(HandUpFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void removeHandUp(ParticipantPojo pojo) {
        Logger.info(fragment.tag, "removeHandUp");
        // Before the first list arrives there is no adapter, so removals are dropped.
        if (fragment.adapter != null) {
            fragment.adapter.removePojo(pojo);
        }
    }

    @Override
    public void showHandUpList(List<ParticipantPojo> pojoList) {
        Logger.info(fragment.tag, "applyHandupListChanged");
        // The first call creates the adapter.
        fragment.updateHandUpList(pojoList);
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String message) {
        fragment.showLoadingDialog(message);
    }

    @Override
    public void removeAllHandUps(List<ParticipantPojo> pojoList) {
        Logger.info(fragment.tag, "removeAll");
        if (fragment.adapter != null) {
            fragment.adapter.removeAll(pojoList);
        }
    }
}
