/*
 * Carries one call state change as an ImNotification: the call id, the state before and after, and
 * an integer reason code. Values are filled through setters and read through getters, and toString
 * prints all four fields for logging.
 */
package com.telnevio.hxim.entity;

import com.telnevio.imservice.notification.ImNotification;

public class CallChangedNotification extends ImNotification {

    /**
     * Possible call states; each notification stores one for the previous state and one for the
     * new state.
     */
    public enum HXIMCallState{
        HXIMCallStateNotSupport,
        HXIMCallStateIdle,
        HXIMCallStateStartCall,
        HXIMCallStateCalling,
        HXIMCallStateRinging,
        HXIMCallStateInCall,
        HXIMCallStateInConference,
        HXIMCallStateInLive,
    }

    /**
     * Identifies the call the change refers to; the setter does not check it, so it may be null.
     */
    private String callId;

    /**
     * 新状态
     */
    private HXIMCallState newCallState;

    /**
     * 旧状态
     */
    private HXIMCallState oldCallState;

    /**
     * 原因
     */
    private int stateChangeReason;

    public String getCallId() {
        return callId;
    }

    public void setStateChangeReason(int stateChangeReason) {
        this.stateChangeReason = stateChangeReason;
    }

    public void setNewCallState(HXIMCallState newCallState) {
        this.newCallState = newCallState;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public HXIMCallState getNewCallState() {
        return newCallState;
    }

    public void setOldCallState(HXIMCallState oldCallState) {
        this.oldCallState = oldCallState;
    }

    public int getStateChangeReason() {
        return stateChangeReason;
    }

    @Override
    public String toString() {
        return "CallChangedNotification{" +
                "callId='" + callId + '\'' +
                ", newCallState=" + newCallState +
                ", oldCallState=" + oldCallState +
                ", stateChangeReason=" + stateChangeReason +
                '}';
    }
}
