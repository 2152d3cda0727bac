/*
 * Click handler for one participant row. It passes the row's participant to the adapter's listener
 * unless the row is the local user or the adapter is marked not operable.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

class ParticipantRootClickListener implements View.OnClickListener {
    private static final String TAG = "ParticipantAdapter";

    final ParticipantAdapter.ParticipantHolder holder;
    final boolean isSelf;
    final ParticipantPojo pojo;

    ParticipantRootClickListener(ParticipantAdapter.ParticipantHolder holder, boolean isSelf, ParticipantPojo pojo) {
        this.holder = holder;
        this.isSelf = isSelf;
        this.pojo = pojo;
    }

    @Override
    public void onClick(View v) {
        // operable is read at click time, so toggling it affects rows that are already bound;
        // blocked clicks are only logged.
        if (isSelf || !holder.adapter.operable) {
            Logger.debug(TAG, "ParticipantHolder mRootLayout onClick");
            return;
        }

        // With no listener registered, clicks are ignored.
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onParticipantClick(pojo);
        }
    }
}
