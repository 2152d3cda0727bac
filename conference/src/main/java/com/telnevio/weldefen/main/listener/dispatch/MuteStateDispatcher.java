/*
 * Fans out two boolean flags to every registered ChatListener: notifyMuteChanged calls
 * onMuteChanged and notifyPauseChanged calls onPauseChanged. Both loop on the caller's thread in
 * registration order and do nothing without listeners.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.listener.ChatListener;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

public class MuteStateDispatcher extends ListenerList<ChatListener> {

    public MuteStateDispatcher() {

    }

    public void notifyMuteChanged(boolean muted) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ChatListener listener : listeners) {
                listener.onMuteChanged(muted);
            }
        }
    }

    public void notifyPauseChanged(boolean paused) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ChatListener listener : listeners) {
                listener.onPauseChanged(paused);
            }
        }
    }

}
