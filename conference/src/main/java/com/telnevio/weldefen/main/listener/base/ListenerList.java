/*
 * Base for the dispatchers: keeps listeners in an ArrayList in the order they were added, which is
 * the order subclasses call them in. Adding ignores null and any listener already present by
 * equals, so each is called once per notify.
 */
package com.telnevio.weldefen.main.listener.base;

import com.telnevio.core.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ListenerList<T> implements ListenerHolder<T> {

    protected List<T> listeners;

    public ListenerList() {
        listeners = new ArrayList<>();
    }

    /**
     * Clears and drops the list only when it holds listeners; an empty list is kept.
     */
    public void release() {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            listeners.clear();
            listeners = null;
        }
    }

    public void addListener(T listener) {
        if (listener == null) {
            return;
        }

        if (!this.listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(T listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

}
