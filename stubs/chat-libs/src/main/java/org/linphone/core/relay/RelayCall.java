// Stand-in for a linphone 3.x call (org.linphone.core.LinphoneCall, its call log, error info and stats; not served):
// a call whose signalling (INVITE, ringing, accept, decline, cancel, bye, pause, resume, update) the stand-in core
// carries through the chat server stand-in's SIP relay. Audio and video are plain: no media flows, so the RTP
// counters and quality stay 0.
package org.linphone.core.relay;

import org.linphone.core.CallDirection;
import org.linphone.core.ErrorInfo;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.Reason;

final class RelayCall implements LinphoneCall {
    final String callId;
    final CallDirection direction;
    final SipAddress local;
    final SipAddress remote;
    final long createdAt = System.currentTimeMillis();
    volatile RelayCallParams params;
    volatile RelayCallParams remoteParams;
    volatile State state = State.Idle;
    volatile boolean localPaused;
    volatile boolean remotePaused;
    /** An answer (accept or decline) of this incoming call is on its way to the relay. */
    volatile boolean answered;
    volatile long connectedAt;
    volatile long endedAt;
    private volatile Reason reason = Reason.None;
    private volatile int protocolCode;
    private final CallLog log = new CallLog();

    RelayCall(String callId, CallDirection direction, SipAddress local, SipAddress remote, RelayCallParams params,
              RelayCallParams remoteParams) {
        this.callId = callId;
        this.direction = direction;
        this.local = local;
        this.remote = remote;
        this.params = params;
        this.remoteParams = remoteParams;
    }

    void setError(Reason reason, int code, String phrase) {
        this.reason = reason == null ? Reason.None : reason;
        this.protocolCode = code;
    }

    boolean isTerminated() {
        return state == State.CallEnd || state == State.Error || state == State.CallReleased;
    }

    boolean isRinging() {
        return direction == CallDirection.Incoming && state == State.IncomingReceived;
    }

    boolean isOutgoingPending() {
        return direction == CallDirection.Outgoing && (state == State.Idle || state == State.OutgoingInit
                || state == State.OutgoingProgress || state == State.OutgoingRinging
                || state == State.OutgoingEarlyMedia);
    }

    /** The state a running call settles in after a change: held by us, held by the other side, or running. */
    State settledState() {
        return localPaused ? State.Paused : remotePaused ? State.PausedByRemote : State.StreamsRunning;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public CallDirection getDirection() {
        return direction;
    }

    @Override
    public LinphoneAddress getRemoteAddress() {
        return remote;
    }

    @Override
    public LinphoneCallLog getCallLog() {
        return log;
    }

    @Override
    public ErrorInfo getErrorInfo() {
        final Reason r = reason;
        final int code = protocolCode;
        return new ErrorInfo() {
            @Override
            public Reason getReason() {
                return r;
            }

            @Override
            public int getProtocolCode() {
                return code;
            }
        };
    }

    @Override
    public Reason getReason() {
        return reason;
    }

    @Override
    public LinphoneCallParams getRemoteParams() {
        RelayCallParams p = remoteParams;
        return p == null ? null : p.copy();
    }

    @Override
    public int getDuration() {
        long start = connectedAt;
        if (start == 0) {
            return 0;
        }
        long end = endedAt != 0 ? endedAt : System.currentTimeMillis();
        return (int) ((end - start) / 1000);
    }

    @Override
    public float getAverageQuality() {
        return 0f;
    }

    @Override
    public int getAudioPackageRecv() {
        return 0;
    }

    @Override
    public int getAudioPackageSent() {
        return 0;
    }

    @Override
    public void enableCamera(boolean enabled) {
    }

    @Override
    public String toString() {
        return "call " + callId + " " + direction + " " + remote + " " + state;
    }

    private final class CallLog implements LinphoneCallLog {
        @Override
        public String getCallId() {
            return callId;
        }

        @Override
        public CallDirection getDirection() {
            return direction;
        }

        @Override
        public long getTimestamp() {
            return createdAt;
        }
    }
}
