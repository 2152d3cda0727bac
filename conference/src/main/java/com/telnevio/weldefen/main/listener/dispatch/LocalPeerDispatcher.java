/*
 * Passes an updated Me to each registered MessageListener through onMeUpdated, in registration
 * order on the caller's thread; nothing happens without listeners.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.listener.MessageListener;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

import org.zendanex.droid.lib.model.Me;

public class LocalPeerDispatcher extends ListenerList<MessageListener> {

    public LocalPeerDispatcher() {

    }

    public void notifyLocalPeerChanged(Me me) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (MessageListener listener: listeners) {
                listener.onMeUpdated(me);
            }
        }
    }



}
