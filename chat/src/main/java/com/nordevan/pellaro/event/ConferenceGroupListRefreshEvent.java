package com.nordevan.pellaro.event;

import java.util.List;

/**
 * The list of group codes with a running meeting changed.
 */
public class ConferenceGroupListRefreshEvent {

    private final List<String> groups;

    public ConferenceGroupListRefreshEvent(List<String> groups) {
        this.groups = groups;
    }

    public List<String> getGroups() {
        return groups;
    }
}
