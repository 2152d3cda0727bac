package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The members' states in a group meeting (joined, left, muted), as carried by a conference state
 * message.
 */
public class ConfStateEvent {

    private final String groupCode;
    private final ArrayList<ChatMsg.Body.DataList> states;

    public ConfStateEvent(String groupCode, List<ChatMsg.Body.DataList> states) {
        this.groupCode = groupCode;
        this.states = states == null ? new ArrayList<ChatMsg.Body.DataList>() : new ArrayList<>(states);
    }

    public String getGroupCode() {
        return groupCode;
    }

    public List<ChatMsg.Body.DataList> getDataList() {
        return states;
    }

    public ArrayList<ChatMsg.Body.DataList> getStates() {
        return states;
    }
}
