/*
 * Serializable record that pairs a call id with an integer rating; the constructor sets both
 * values and the setters can replace either one later.
 */
package com.nordevan.pellaro.model.call;

import java.io.Serializable;

/**
 * 通话评价
 */
public class CallEvluation implements Serializable {
    private static final long serialVersionUID = 1751766649588147465L;
    private String callId;
    /**
     * Stored as a plain int; nothing in this class limits its range.
     */
    private int evluation;

    public CallEvluation(String callId, int evluation) {
        this.callId = callId;
        this.evluation = evluation;
    }

    public String getCallId() {
        return callId;
    }

    public int getEvluation() {
        return evluation;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setEvluation(int evluation) {
        this.evluation = evluation;
    }
}
