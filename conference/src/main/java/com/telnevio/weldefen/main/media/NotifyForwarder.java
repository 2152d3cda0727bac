/*
 * Receives SDK session notifications and only writes them to the debug log using the
 * notification's toString().
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.SessionListener;
import com.telnevio.core.utils.Logger;

import org.zendanex.droid.lib.model.Notify;

final class NotifyForwarder implements SessionListener {

    @Override
    public void onNotify(Notify notify) {
        Logger.debug("ZendaNexEngine", "onNotify notify=" + notify.toString());
    }
}
