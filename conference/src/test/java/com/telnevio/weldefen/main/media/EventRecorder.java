package com.telnevio.weldefen.main.media;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/** Records every event posted on the app's EventBus (public, as EventBus calls it by reflection). */
public class EventRecorder {
    private final List<Object> events;

    public EventRecorder(List<Object> events) {
        this.events = events;
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }
}
