/*
 * Passes SDK consumer events for remote peers on to the participant list presenter. Each of the
 * four callbacks (added, removed, paused, resumed) logs the event and then calls
 * notifyConsumersChanged with only the peer id and the media kind. The presenter therefore handles
 * all four events the same way. The consumer id and the originator go only to the log.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.zendanex.sdk.listener.ConsumersListener;
import com.telnevio.core.utils.Logger;

/**
 * 消费者变化监听器
 */
class ConsumerChangeListener implements ConsumersListener {

    /**
     * The owning presenter: its tag labels the log lines, and it receives every change.
     */
    final ParticipantListPresenter presenter;

    ConsumerChangeListener(ParticipantListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onConsumerRemoved(String peerId, String consumerId, String kind) {
        Logger.debug(presenter.tag, "removeConsumer peerId=" + peerId + ",consumerId=,kind=" + kind);
        // A removal and an addition for the same peer and kind lead to the identical presenter
        // call.
        presenter.notifyConsumersChanged(peerId, kind);
    }

    @Override
    public void onConsumerResumed(String peerId, String consumerId, String kind, String originator) {
        Logger.debug(presenter.tag, "consumerResumed peerId=" + peerId + ",consumerId=,kind=" + kind + ",originator=" + originator);
        presenter.notifyConsumersChanged(peerId, kind);
    }

    @Override
    public void onConsumerAdded(String peerId, String consumerId, String kind) {
        Logger.debug(presenter.tag, "addConsumer peerId=" + peerId + ",consumerId=,kind=" + kind);
        presenter.notifyConsumersChanged(peerId, kind);
    }

    @Override
    public void onConsumerPaused(String peerId, String consumerId, String kind, String originator) {
        Logger.debug(presenter.tag, "consumerPaused peerId=" + peerId + ",consumerId=,kind=" + kind + ",originator=" + originator);
        presenter.notifyConsumersChanged(peerId, kind);
    }

}
