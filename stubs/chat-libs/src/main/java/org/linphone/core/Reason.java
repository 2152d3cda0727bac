// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

/** Why a call ended or failed. */
public enum Reason {
    None, NoResponse, BadCredentials, Declined, NotFound, NotAnswered, Busy, Media, IOError, DoNotDisturb,
    Unauthorized, NotAcceptable, NoMatch, MovedPermanently, Gone, TemporarilyUnavailable, AddressIncomplete,
    NotImplemented, BadGateway, ServerTimeout, Unknown;

    public int value() {
        return ordinal();
    }

}
