package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import android.view.View;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

/**
 * clickRefuse：HandupListAdapter.ViewHolder
 */
class RefuseClickListener implements View.OnClickListener {

    /**
     * Keeps the pojo captured at bind time. The listener is looked up at click time, so a tap
     * before setListener does nothing.
     */
    final HandUpListAdapter.HandUpViewHolder viewHolder;
    final ParticipantPojo pojo;

    RefuseClickListener(HandUpListAdapter.HandUpViewHolder viewHolder, ParticipantPojo pojo) {
        this.viewHolder = viewHolder;
        this.pojo = pojo;
    }

    @Override
    public void onClick(View view) {
        if (viewHolder.adapter.listener != null) {
            viewHolder.adapter.listener.onRefuseClicked(pojo);
        }
    }
}
