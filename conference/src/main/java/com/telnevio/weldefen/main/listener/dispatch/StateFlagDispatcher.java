/*
 * Passes the boolean flag to every registered RoomListener through onCameraInProgress, in
 * registration order on the caller's thread; nothing happens without listeners.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.listener.RoomListener;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

public class StateFlagDispatcher extends ListenerList<RoomListener> {

    public StateFlagDispatcher() {

    }

    public void notifyFlagChanged(boolean enabled) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (RoomListener listener : listeners) {
                listener.onCameraInProgress(enabled);
            }
        }
    }

}
