/*
 * Serializable parameter holder whose action is given at construction, either ACTION_NONE or
 * ACTION_JOIN_MEETING. conferenceId and userName stay null until set. GO_MAIN_PAGE_ENTITY is a key
 * string kept with the class.
 */
package com.telnevio.weldefen.main.data.domain;

import java.io.Serializable;

public class GoHomePageParams implements Serializable {

    private static final long serialVersionUID = 7864741174231997190L;

    public static final int ACTION_NONE = 0;
    public static final int ACTION_JOIN_MEETING = 1;

    public static final String GO_MAIN_PAGE_ENTITY = "go_main_page_entity";

    private int action;
    private String conferenceId;
    private String userName;

    /**
     * No no-arg constructor exists, so every instance must be created with an explicit action; the
     * value is stored without checking.
     */
    public GoHomePageParams(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
