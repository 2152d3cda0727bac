package com.nordevan.pellaro.call;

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
