/*
 * Only stores PeersListener instances and adds no notify method of its own.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.listener.PeersListener;
import com.telnevio.weldefen.main.listener.base.ListenerList;

public class StatsListenerList extends ListenerList<PeersListener> {

    public StatsListenerList() {

    }

}
