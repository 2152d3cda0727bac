// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

public interface LinphoneCall {

    /** Call states, in the order a call passes them. */
    enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Refered, Error, CallEnd, PausedByRemote,
        CallUpdatedByRemote, CallIncomingEarlyMedia, CallUpdating, CallReleased;

        public int value() {
            return ordinal();
        }

    }

    State getState();

    CallDirection getDirection();

    LinphoneAddress getRemoteAddress();

    LinphoneCallLog getCallLog();

    ErrorInfo getErrorInfo();

    Reason getReason();

    LinphoneCallParams getRemoteParams();

    int getDuration();

    float getAverageQuality();

    /** RTP audio packets received so far. */
    int getAudioPackageRecv();

    /** RTP audio packets sent so far. */
    int getAudioPackageSent();

    void enableCamera(boolean enabled);
}
