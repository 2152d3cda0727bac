// Stand-in for com.ypy.eventbus.c, the name some chat files use for the EventBus 2 fork's bus
// class (c.a().d(event)): hands on to com.ypy.eventbus.EventBus (and so to greenrobot's EventBus).
package com.ypy.eventbus;

public final class c {
    private c() {
    }

    /** The default bus (getDefault()). */
    public static EventBus a() {
        return EventBus.getDefault();
    }
}
