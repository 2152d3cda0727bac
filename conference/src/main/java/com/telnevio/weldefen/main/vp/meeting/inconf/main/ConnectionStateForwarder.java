/*
 * Forwards SDK connection-state changes to the presenter's view. A change is dropped when no view
 * is attached, so a callback that arrives after the view detaches touches nothing.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.zendanex.sdk.listener.ConnectionStateListener;

/**
 * 拿到连接状态改变回调
 */
class ConnectionStateForwarder implements ConnectionStateListener {
    final InConfPresenter controller;

    ConnectionStateForwarder(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onConnectionStateChanged(final ConnectionStateListener.ConnectionState connectionState) {
        if (controller.isViewAttached()) {
            controller.view.onConnectionStateChanged(connectionState);
        }
    }
}
