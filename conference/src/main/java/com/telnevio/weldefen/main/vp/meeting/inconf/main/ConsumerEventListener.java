/*
 * Relays media consumer events from the SDK to the in-conference presenter. Each callback logs the
 * peer and kind, then calls dealConsumersChanged with the peer, the kind and a fixed code for that
 * event: added passes 1, removed 2, resumed 3 and paused 4. The presenter tells the four events
 * apart only by that code.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.zendanex.sdk.listener.ConsumersListener;
import com.telnevio.core.utils.Logger;

class ConsumerEventListener implements ConsumersListener {

	/**
	 * Shared presenter; its tag labels every log line written here.
	 */
	final InConfPresenter presenter;

	ConsumerEventListener(InConfPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onConsumerRemoved(String peerId, String consumerId, String kind) {
		Logger.info(
				presenter.tag, "removeConsumer peerId=" + peerId + ",consumerId=," + "kind=" + kind);
		// The consumer id and originator are logged only; the presenter receives just the peer,
		// the kind and the code.
		presenter.dealConsumersChanged(
				peerId, kind, 2);
	}

	@Override
	public void onConsumerResumed(String peerId, String consumerId, String kind, String originator) {
		Logger.info(
				presenter.tag,
				"consumerResumed peerId=" + peerId + ",consumerId=," + "kind=" + kind + ",originator=" + originator);
		presenter.dealConsumersChanged(
				peerId, kind, 3);
	}

	@Override
	public void onConsumerAdded(String peerId, String consumerId, String kind) {
		Logger.info(presenter.tag, "addConsumer peerId=" + peerId + ",consumerId=," + "kind=" + kind);
		presenter.dealConsumersChanged(peerId, kind, 1);
	}

	@Override
	public void onConsumerPaused(String peerId, String consumerId, String kind, String originator) {
		Logger.info(
				presenter.tag,
				"consumerPaused peerId=" + peerId + ",consumerId=," + "kind=" + kind + ",originator=" + originator);
		presenter.dealConsumersChanged(
				peerId, kind, 4);
	}
}
