package com.nordevan.pellaro.core.state;

import org.linphone.core.LinphoneCall;

/**
 * Groups the SIP call states into the phases the call screens show.
 */
public class CallStateHelper {

    private CallStateHelper() {
    }

    /** The call has ended, failed or was never placed. */
    public static boolean isTerminalState(LinphoneCall.State state) {
        return state == null
                || state == LinphoneCall.State.Idle
                || state == LinphoneCall.State.CallEnd
                || state == LinphoneCall.State.Error
                || state == LinphoneCall.State.CallReleased;
    }

    /** The call is through (media runs, or it is held or being resumed). */
    public static boolean isConnectedState(LinphoneCall.State state) {
        return state == LinphoneCall.State.Connected
                || state == LinphoneCall.State.StreamsRunning
                || state == LinphoneCall.State.Pausing
                || state == LinphoneCall.State.Paused
                || state == LinphoneCall.State.Resuming
                || state == LinphoneCall.State.PausedByRemote;
    }

    public static boolean isConnected(LinphoneCall.State state) {
        return isConnectedState(state);
    }

    /** An outgoing call is dialling or ringing at the other side. */
    public static boolean isPendingState(LinphoneCall.State state) {
        return state == LinphoneCall.State.OutgoingInit
                || state == LinphoneCall.State.OutgoingProgress
                || state == LinphoneCall.State.OutgoingRinging
                || state == LinphoneCall.State.OutgoingEarlyMedia;
    }

    /** An incoming call rings here and is not answered yet. */
    public static boolean isRinging(LinphoneCall.State state) {
        return state == LinphoneCall.State.IncomingReceived;
    }

    /** The call was answered and the media are being set up. */
    public static boolean isConnecting(LinphoneCall.State state) {
        return state == LinphoneCall.State.Connected && !isPendingState(state);
    }
}
