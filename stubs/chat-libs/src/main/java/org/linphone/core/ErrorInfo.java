// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

public interface ErrorInfo {
    Reason getReason();

    /** The SIP status code (e.g. 486), 0 when none. */
    int getProtocolCode();
}
