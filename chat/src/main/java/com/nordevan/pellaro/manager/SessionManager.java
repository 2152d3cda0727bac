package com.nordevan.pellaro.manager;

import com.nordevan.pellaro.event.RefreshChatEvent;
import com.ypy.eventbus.EventBus;

/**
 * Flags telling that the conversation list is out of date (2: a local contact was added, 4: a company directory page
 * was left); setting one asks the conversation list to reload.
 */
public class SessionManager {

    private static SessionManager sInstance;

    private int state;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public synchronized void setState(int flag) {
        state |= flag;
        EventBus.getDefault().post(new RefreshChatEvent());
    }

    public void setSessionState(int flag) {
        setState(flag);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void clear(int flag) {
        state &= ~flag;
    }
}
