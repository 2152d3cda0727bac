/*
 * Passes SDK producer events on to the participant list presenter. Each of the four callbacks
 * (added, removed, paused, resumed) logs the producer id and kind, then calls
 * notifySelfCodeChanged with only the kind. All four events therefore lead to the same presenter
 * call.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.zendanex.sdk.listener.ProducersListener;
import com.telnevio.core.utils.Logger;

/**
 * 生产者变化监听器
 */
class ProducerChangeListener implements ProducersListener {
    /**
     * The owning presenter: its tag labels the log lines, and it receives every change.
     */
    final ParticipantListPresenter presenter;

    ProducerChangeListener(ParticipantListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onProducerAdded(String producerId, String kind) {
        Logger.debug(presenter.tag, "addProducer producerId=" + producerId + ",kind=" + kind);
        // The producer id reaches only the log, so the presenter cannot tell which producer
        // changed, only which kind.
        presenter.notifySelfCodeChanged(kind);
    }

    @Override
    public void onProducerRemoved(String producerId, String kind) {
        Logger.debug(presenter.tag, "removeProducer producerId=" + producerId + ",kind=" + kind);
        presenter.notifySelfCodeChanged(kind);
    }

    @Override
    public void onProducerPaused(String producerId, String kind) {
        Logger.debug(presenter.tag, "producerPaused producerId=" + producerId + ",kind=" + kind);
        presenter.notifySelfCodeChanged(kind);
    }

    @Override
    public void onProducerResumed(String producerId, String kind) {
        Logger.debug(presenter.tag, "producerResumed producerId=" + producerId + ",kind=" + kind);
        presenter.notifySelfCodeChanged(kind);
    }
}
