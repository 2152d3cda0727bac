package com.nordevan.pellaro.event;

/**
 * Posted when the account's secure session (personal encryption keys) changed.
 */
public class EBSessionChanged {

    public EBSessionChanged() {
    }
}
