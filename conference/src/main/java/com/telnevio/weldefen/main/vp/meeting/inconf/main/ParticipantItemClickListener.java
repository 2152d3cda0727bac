/*
 * Per-row click listener that captures the view holder, adapter position and participant when it
 * is created, and forwards them to the adapter's participant click listener on each tap.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.view.View;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

class ParticipantItemClickListener implements View.OnClickListener {

    final ParticipantAdapter.ParticipantViewHolder holder;
    final int position;
    final ParticipantPojo pojo;

    ParticipantItemClickListener(ParticipantAdapter.ParticipantViewHolder holder, int position, ParticipantPojo pojo) {
        this.holder = holder;
        this.position = position;
        this.pojo = pojo;
    }

    @Override
    public void onClick(View v) {
        // The adapter's listener may be unset, and then the tap is dropped.
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onParticipantClick(position, pojo);
        }
    }
}
