// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException() {
    }

    public LinphoneCoreException(String message) {
        super(message);
    }

    public LinphoneCoreException(Throwable cause) {
        super(cause);
    }

    public LinphoneCoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
