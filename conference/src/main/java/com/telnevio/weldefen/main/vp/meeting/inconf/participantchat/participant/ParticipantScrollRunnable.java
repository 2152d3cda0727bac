/*
 * Calls the fragment's moveOperateBar with its peek height, read at run time, plus 0 and 1.0F.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

class ParticipantScrollRunnable implements Runnable {
    final ParticipantFragment fragment;

    ParticipantScrollRunnable(ParticipantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.moveOperateBar(fragment.getPeekHeight(), 0, 1.0F);
    }
}
