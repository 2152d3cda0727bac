package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.SessionListener;
import com.telnevio.core.utils.Logger2;

import org.zendanex.droid.lib.model.Notify;

/**
 * Room notifications are only logged at debug level.
 */
final class NotifyForwarder implements SessionListener {

    @Override
    public void onNotify(Notify notify) {
        Logger2.debug("ZendaNexEngine", "onNotify notify=" + notify.toString());
    }
}
