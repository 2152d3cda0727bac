package com.nordevan.pellaro.event;

/**
 * Tells whether the own QR card page has been opened (openState 1) or closed (0).
 */
public class VerifyRemoteMineQrCodePageEvent {

    private int openState;

    public VerifyRemoteMineQrCodePageEvent(int openState) {
        this.openState = openState;
    }

    public int getOpenState() {
        return openState;
    }
}
