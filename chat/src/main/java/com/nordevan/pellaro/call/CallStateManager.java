package com.nordevan.pellaro.call;

/**
 * The video call screens' name for the call in progress: the same state that CallManager keeps.
 */
public class CallStateManager {

    private CallStateManager() {
    }

    public static CallManager getInstance() {
        return CallManager.getInstance();
    }

    /** Call state callbacks, as CallManager delivers them. */
    public interface CallStateListener extends CallManager.CallStateListener {
    }
}
