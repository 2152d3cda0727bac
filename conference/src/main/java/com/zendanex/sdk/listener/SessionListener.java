package com.zendanex.sdk.listener;

import org.zendanex.droid.lib.RoomEvents;

/** Room notices: onNotify(Notify). */
public interface SessionListener extends RoomEvents.OnNotify {
}
