/*
 * Implements the participant view callbacks by updating the in-conference fragment's widgets. A
 * selected participant drives the full-screen renderer and the adapter highlight. A list change
 * refreshes the controller's count, the title and the adapter. Changed item codes become partial
 * adapter updates, and the raise-hand list shows or hides a count badge. Loading and message
 * callbacks map onto the fragment's loading dialog.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.text.TextUtils;
import android.view.View;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;

import java.util.List;

class ParticipantListListener implements InConfMainContract.ParticipantView {

    final InConfMainFragment fragment;

    ParticipantListListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showSelectedParticipant(ParticipantPojo participantPojo) {
        Logger.info(fragment.tag, "onSelectParticipantChanged");
        if (participantPojo == null) {
            Logger.error(fragment.tag, "onSelectParticipantChanged() participantPojo is null>error!");
            return;
        }
        fragment.getController().updateSelectFullScreenRenderer(participantPojo.getCode());

        // The adapter may not exist yet, and then only the highlight is skipped; the renderer
        // switch above has already happened.
        if (fragment.participantAdapter != null) {
            fragment.participantAdapter.setSelectedCode(participantPojo.getCode());
        }
    }

    @Override
    public void showParticipantList(List<ParticipantPojo> list) {
        Logger.info(fragment.tag, "onParticipantListChanged");
        // A null list skips the count and title but is still passed on to updateParticipants
        // below.
        if (list != null) {
            if (fragment.controller != null) {
                fragment.controller.updateParticipantCount(list.size());
            }

            // Example: a conference named Weekly with 5 participants is titled Weekly(5), and
            // middle ellipsizing keeps the trailing count visible when the name is long.
            String title = MediaSessionManager.getInstance().getConference().getConfName()
                    + "(" + list.size() + ")";
            fragment.midTitleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            fragment.midTitleText.setText(title);
        }

        fragment.updateParticipants(list);
    }

    @Override
    public void showParticipantIds(List<String> codeList, int payload) {
        Logger.info(fragment.tag, "notifyParticipantItem " + (codeList == null ? "[]" : codeList.toString()));
        // The codes and payload are forwarded unchanged; a null list is logged as [] but still
        // forwarded.
        if (fragment.participantAdapter != null) {
            fragment.participantAdapter.notifyParticipantItems(codeList, payload);
        }
    }

    @Override
    public void showHandupList(boolean isSelfHost, List<ParticipantPojo> applyHandupList) {
        Logger.info(fragment.tag, "onApplyHandupListChanged isSelfHost=" + isSelfHost);
        if (isSelfHost) {
            // In full screen, a simulated tap runs first in a fixed order: finger on, clickScreen,
            // then finger off.
            if (fragment.getController().isFullScreen()) {
                fragment.fingerOnScreen();
                fragment.getController().clickScreen();
                fragment.fingerOffScreen();
            }

            // A null list counts as zero. The badge shows only for a host with at least one
            // request, so 3 requests shows "3". A non-host or a zero count falls through and hides
            // the badge.
            int count = applyHandupList == null ? 0 : applyHandupList.size();
            if (count != 0) {
                fragment.handUpLayout.setVisibility(View.VISIBLE);
                fragment.handUpCountText.setText("" + count);
                return;
            }
        }
        fragment.handUpLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String message) {
        // Reuses the loading dialog to show the message text.
        fragment.showLoadingDialog(message);
    }
}
