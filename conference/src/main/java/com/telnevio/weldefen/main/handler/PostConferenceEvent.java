package com.telnevio.weldefen.main.handler;

import bolts.Continuation;
import bolts.Task;

import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.event.ConferenceEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the same pojo object that ConferenceSaveTask changes. Subscribers therefore see the state
 * and host fields set there.
 */
final class PostConferenceEvent implements Continuation<Void, Void> {

    final ConferencePojo pojo;

    PostConferenceEvent(ConferencePojo pojo) {
        this.pojo = pojo;
    }

    @Override
    public Void then(Task<Void> task) {
        // The task is read only for failure. The event is built only from the stored pojo.
        if (task.isFaulted() || task.isCancelled()) {
            return null;
        }
        ConferenceEvent event = new ConferenceEvent(pojo);
        EventBus.getDefault().post(event);
        return null;
    }

}
