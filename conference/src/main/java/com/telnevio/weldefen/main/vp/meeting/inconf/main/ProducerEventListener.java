/*
 * Logs each producer event and reduces it to dealProducersChanged(kind, code). The codes are 1 for
 * added, 2 for removed, 3 for resumed and 4 for paused. The producer id is only logged and never
 * forwarded.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.zendanex.sdk.listener.ProducersListener;
import com.telnevio.core.utils.Logger;

class ProducerEventListener implements ProducersListener {
    final InConfPresenter controller;

    ProducerEventListener(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onProducerAdded(final String producerId, String kind) {
        Logger.info(controller.tag, "addProducer producerId=" + producerId + ",kind=" + kind);
        // Only the kind and the event code reach the presenter, so producers of the same kind are
        // not told apart there.
        controller.dealProducersChanged(kind, 1);
    }

    @Override
    public void onProducerResumed(final String producerId, String kind) {
        Logger.info(controller.tag, "producerResumed producerId=" + producerId + ",kind=" + kind);
        // producer已打开，传递
        controller.dealProducersChanged(kind, 3);
    }

    @Override
    public void onProducerRemoved(final String producerId, String kind) {
        Logger.info(controller.tag, "removeProducer producerId=" + producerId + ",kind=" + kind);
        controller.dealProducersChanged(kind, 2);
    }

    @Override
    public void onProducerPaused(final String producerId, String kind) {
        Logger.info(controller.tag, "producerPaused producerId=" + producerId + ",kind=" + kind);
        // producer已关闭，传递
        controller.dealProducersChanged(kind, 4);
    }
}
