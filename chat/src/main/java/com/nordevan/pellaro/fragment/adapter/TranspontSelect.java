package com.nordevan.pellaro.fragment.adapter;

import com.nordevan.pellaro.contact.ContactSelectManager;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.ypy.eventbus.EventBus;

/**
 * A tap on a receiver of the forward screen: in multiple choice it is added / removed, otherwise it becomes the only
 * one; the screen then reloads its picked receivers (RefreshAddGroupMemEvent).
 */
final class TranspontSelect {

    private TranspontSelect() {
    }

    static void tap(Object receiver, boolean multiSelect) {
        ContactSelectManager manager = ContactSelectManager.getInstance();
        if (multiSelect) {
            manager.toggle(receiver);
        } else {
            manager.clearSelection();
            manager.select(receiver);
        }
        EventBus.getDefault().post(new RefreshAddGroupMemEvent(true));
    }
}
