/*
 * Implements the participant list view by passing each callback to the owning fragment. List
 * changes go to updateParticipants along with a host flag read from the operate presenter at that
 * moment. Hand-raise and row refresh calls go to the fragment's list adapter, and loading calls
 * map to the fragment's dialog methods. The adapter field is read on every call, so calls made
 * before it is set are dropped.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;
import java.util.Map;

class ParticipantListViewAdapter implements ParticipantListView {
    final ParticipantFragment fragment;

    ParticipantListViewAdapter(ParticipantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onParticipantListChanged(List<ParticipantPojo> list) {
        Logger.debug(fragment.tag, "onParticipantListChanged");

        // The host flag is fetched again on every list change, so a change of host shows up at the
        // next update.
        boolean isHost = fragment.getOperatePresenter().isHostAccount();

        fragment.updateParticipants(list, isHost);
    }

    @Override
    public void onApplyHandupListChanged(List<String> codeList, int payload) {
        Logger.debug(fragment.tag, "onApplyHandupListChanged " + (codeList == null ? "[]" : codeList.toString()));

        // Both row callbacks use this same path, and payload reaches the adapter unchanged.
        if (fragment.adapter != null) {
            fragment.adapter.notifyParticipantItem(codeList, payload);
        }
    }

    @Override
    public void notifyParticipantItem(List<String> codeList, int payload) {
        Logger.debug(fragment.tag, "notifyParticipantItem " + (codeList == null ? "[]" : codeList.toString()));

        if (fragment.adapter != null) {
            fragment.adapter.notifyParticipantItem(codeList, payload);
        }
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String message) {
        // The message is shown as the text of the loading dialog.
        fragment.showLoadingDialog(message);
    }

    @Override
    public Map<String, String> getVisibleCodeMap() {
        // Callers get null, not an empty map, until the adapter exists.
        if (fragment.adapter == null)
            return null;

        return fragment.adapter.getVisibleCodeMap(false);
    }
}
