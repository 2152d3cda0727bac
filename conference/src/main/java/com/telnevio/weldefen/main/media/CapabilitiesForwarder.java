/*
 * Relays mute and pause changes from the SDK's ChatListener to the session manager's
 * MuteStateDispatcher. It looks the dispatcher up on every call, so the current manager instance
 * receives the event.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.ChatListener;
import com.telnevio.weldefen.main.listener.dispatch.MuteStateDispatcher;

final class CapabilitiesForwarder implements ChatListener {

    @Override
    public void onMuteChanged(boolean muted) {
        MuteStateDispatcher handler = MediaSessionManager.getInstance().getCapabilitiesHandler();
        // Null after the manager's release(); the event is then dropped.
        if (handler != null) {
            handler.notifyMuteChanged(muted);
        }
    }

    @Override
    public void onPauseChanged(boolean paused) {
        MuteStateDispatcher handler = MediaSessionManager.getInstance().getCapabilitiesHandler();
        if (handler != null) {
            handler.notifyPauseChanged(paused);
        }
    }


}
