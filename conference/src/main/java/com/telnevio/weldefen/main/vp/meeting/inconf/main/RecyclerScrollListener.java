/*
 * Pauses all participant video tiles while the participant list is moving. Once the list is idle
 * it unpauses them and asks the controller to submit a pause/resume request for the RecyclerView,
 * using the in-memory participant list.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.conference.handler.VideoPauseResumeHandler;

class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    final InConfMainFragment fragment;

    RecyclerScrollListener(InConfMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 滑动状态：0：静止  1：拖动  2：滑动
        if (newState == 0) {
            if (fragment.participantAdapter != null) {
                fragment.participantAdapter.setAllPaused(false);
            }

            if (fragment.controller != null) {
                fragment.controller.submitVideoPauseResumeRequest(fragment.participantRecyclerView, MediaSessionManager.getInstance().getSession().getParticipantListFromMemory(), VideoPauseResumeHandler.delayMillis);
            }

            // The return keeps the pause below from undoing the resume just applied.
            return;
        }

        // Stop getting video frame when scroll list
        if (fragment.participantAdapter != null) {
            fragment.participantAdapter.setAllPaused(true);
        }
    }
}
