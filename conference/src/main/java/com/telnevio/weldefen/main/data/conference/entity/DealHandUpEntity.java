package com.telnevio.weldefen.main.data.conference.entity;

import java.util.List;

/**
 * Result of handling a hand-up command: the new hand-up state, the codes it applies to, and
 * whether this user's request was agreed or refused.
 */
public class DealHandUpEntity {

    private int handUpState;
    private List<String> codeList;
    private boolean handupAgreed;
    private boolean handupRefused;

    public int getHandUpState() {
        return handUpState;
    }

    public void setHandUpState(int handUpState) {
        this.handUpState = handUpState;
    }

    public List<String> getCodeList() {
        return codeList;
    }

    public void setCodeList(List<String> codeList) {
        this.codeList = codeList;
    }

    public boolean isHandupAgreed() {
        return handupAgreed;
    }

    public void setHandupAgreed(boolean handupAgreed) {
        this.handupAgreed = handupAgreed;
    }

    public boolean isHandupRefused() {
        return handupRefused;
    }

    public void setHandupRefused(boolean handupRefused) {
        this.handupRefused = handupRefused;
    }
}
