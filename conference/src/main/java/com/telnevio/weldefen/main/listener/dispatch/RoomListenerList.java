/*
 * Only stores CmdListener instances and adds no notify method of its own.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.listener.CmdListener;
import com.telnevio.weldefen.main.listener.base.ListenerList;

public class RoomListenerList extends ListenerList<CmdListener> {

    public RoomListenerList() {

    }

}
