package com.nordevan.pellaro.call;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.service.CallService;
import com.nordevan.pellaro.utils.LogUtils;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The one-to-one call in progress: who it is with, its direction and type, its SIP call and state,
 * and the in-call switches (mute, hold, speaker, camera). It places, accepts, declines and ends
 * calls on the SIP core, and follows the core's call states so that the call screens, the float
 * windows and CallService read one state. An INVITE that reaches this account's core starts
 * CallService for the callee.
 */
public class CallManager {

    private static final String TAG = "CallManager";

    /** Call type of a voice call; 1 is a video call. */
    public static final int CALL_TYPE_AUDIO = 0;
    public static final int CALL_TYPE_VIDEO = 1;

    /** Audio bandwidth (kbit/s) asked for a low bandwidth call. */
    private static final int LOW_AUDIO_BANDWIDTH = 36;

    private static volatile CallManager instance;

    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        // The core may have been created after the first call; follow it once it exists.
        instance.attachCore(CoreHolder.getCore());
        return instance;
    }

    /**
     * Call state callbacks. A screen overrides the ones it shows.
     */
    public interface CallStateListener {
        /** The call was answered ({@code established} true) and media runs. */
        default void onCallConnected(boolean established) {
        }

        /** The call went through; the argument tells whether this side placed it. */
        default void onCallThrough(boolean isOutgoing) {
        }

        /** Hold became possible or impossible (false while the other side holds the call). */
        default void onCallPauseResumeClickable(boolean clickable) {
        }

        /** Any other change of the call's state. */
        default void onCallStatusChanged(boolean status) {
        }

        /** The call failed or ended; the argument tells whether it was a video call. */
        default void onCallFailed(boolean isVideoCall) {
        }

        /** The call ended and nothing is in progress any more. */
        default void onCallIdle(boolean hadDuration) {
        }
    }

    /** Duration callback, once a second while the call is through. */
    public interface CallDurationListener {
        void onDurationChanged(int durationSeconds);
    }

    private final List<CallStateListener> stateListeners = new ArrayList<>();
    private final List<CallDurationListener> durationListeners = new ArrayList<>();
    private CallStateListener singleStateListener;
    private CallDurationListener singleDurationListener;

    private LinphoneCore attachedCore;
    private final CoreListener coreListener = new CoreListener();

    private boolean outgoing;
    private String remoteCode;
    private String remoteName;
    private int callType = CALL_TYPE_AUDIO;
    private String commonCallAddress;
    private LinphoneCall currentCall;
    private LinphoneCall.State callState = LinphoneCall.State.Idle;
    private String callId = "";
    private long startTime;

    private boolean connected;
    private boolean callThrough;
    private boolean ringing;
    private boolean onHold;
    private boolean streaming;
    private boolean paused;
    private boolean muted;
    private boolean speakerOn;
    private boolean outgoingStarted;
    private int elapsedSeconds;
    private int videoDeviceId = -1;
    private int floatWindowType;
    private WeakReference<Activity> callActivity;

    private CallManager() {
    }

    // ---------------------------------------------------------------- core

    /** Follows the call states of the given core (once per core). */
    public synchronized void attachCore(LinphoneCore core) {
        if (core == null || core == attachedCore) {
            return;
        }
        if (attachedCore != null) {
            attachedCore.removeListener(coreListener);
        }
        attachedCore = core;
        core.addListener(coreListener);
    }

    private class CoreListener extends LinphoneCoreListenerBase {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            onCoreCallState(lc, call, state);
        }
    }

    private void onCoreCallState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state) {
        LogUtils.d(TAG, "callState " + state);
        if (state == LinphoneCall.State.IncomingReceived) {
            onIncomingCall(lc, call);
            return;
        }
        // Only the one-to-one call this manager placed or rang is followed (a group meeting's
        // call is not).
        if (currentCall == null || call == null || !currentCall.equals(call)) {
            return;
        }
        callState = state;
        if (call != null && call.getCallLog() != null && !TextUtils.isEmpty(call.getCallLog().getCallId())) {
            callId = call.getCallLog().getCallId();
        }
        if (state == LinphoneCall.State.OutgoingRinging || state == LinphoneCall.State.OutgoingEarlyMedia) {
            ringing = true;
            notifyStatusChanged();
        } else if (state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning) {
            currentCall = call;
            boolean firstConnect = !callThrough;
            connected = true;
            callThrough = true;
            onHold = false;
            paused = false;
            streaming = state == LinphoneCall.State.StreamsRunning;
            if (firstConnect) {
                startTime = System.currentTimeMillis();
                for (CallStateListener l : listeners()) {
                    l.onCallConnected(true);
                    l.onCallThrough(outgoing);
                }
            }
            notifyPauseClickable(true);
        } else if (state == LinphoneCall.State.PausedByRemote) {
            onHold = true;
            streaming = false;
            notifyPauseClickable(false);
        } else if (state == LinphoneCall.State.Paused) {
            paused = true;
            notifyStatusChanged();
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            boolean video = isVideo();
            for (CallStateListener l : listeners()) {
                l.onCallFailed(video);
                l.onCallIdle(elapsedSeconds > 0);
            }
        } else {
            notifyStatusChanged();
        }
    }

    /**
     * An INVITE reached this account: the caller is read from the SIP address and the call
     * service rings (unless a call is already in progress, then it is declined as busy).
     */
    private void onIncomingCall(LinphoneCore lc, LinphoneCall call) {
        Context context = VanishApplication.getAppContext();
        if (call == null || context == null) {
            return;
        }
        if (isInCall() && currentCall != null && !currentCall.equals(call)) {
            LogUtils.d(TAG, "incoming call while in call: busy");
            lc.declineCall(call, org.linphone.core.Reason.Busy);
            return;
        }
        clear();
        LinphoneAddress from = call.getRemoteAddress();
        String code = from != null ? from.getUserName() : null;
        String name = from != null ? from.getDisplayName() : null;
        if (TextUtils.isEmpty(name)) {
            name = code;
        }
        LinphoneCallParams remoteParams = call.getRemoteParams();
        int type = remoteParams != null && remoteParams.getVideoEnabled() ? CALL_TYPE_VIDEO : CALL_TYPE_AUDIO;
        currentCall = call;
        callState = LinphoneCall.State.IncomingReceived;
        outgoing = false;
        remoteCode = code;
        remoteName = name;
        callType = type;
        String id = call.getCallLog() != null ? call.getCallLog().getCallId() : null;
        if (!TextUtils.isEmpty(id)) {
            callId = id;
        }
        CallService.startIfNotRepeat(context, false, code, name, type, id);
    }

    // ---------------------------------------------------------------- call control

    /**
     * Places a call to {@code remoteCode} on the SIP core.
     *
     * @param video             true for a video call
     * @param lowBandwidth      asks the core for a low bandwidth call
     * @param displayName       the caller name to show, null for the account's own
     * @param commonCallAddress a full SIP address to call instead of the account's
     */
    public LinphoneCall makeCall(Context context, String remoteCode, String remoteName, boolean video,
                                 boolean lowBandwidth, String displayName, String commonCallAddress) {
        LinphoneCore core = CoreHolder.getCore();
        attachCore(core);
        this.outgoing = true;
        this.remoteCode = remoteCode;
        this.remoteName = remoteName;
        this.callType = video ? CALL_TYPE_VIDEO : CALL_TYPE_AUDIO;
        if (!TextUtils.isEmpty(commonCallAddress)) {
            this.commonCallAddress = commonCallAddress;
        }
        if (core == null) {
            LogUtils.e(TAG, "makeCall: no SIP core");
            return null;
        }
        String destination = getSipUri(core, remoteCode, commonCallAddress);
        try {
            LinphoneAddress to = LinphoneCoreFactory.instance().createLinphoneAddress(destination);
            if (!TextUtils.isEmpty(displayName)) {
                to.setDisplayName(displayName);
            }
            LinphoneCallParams params = core.createCallParams(null);
            params.setVideoEnabled(video);
            if (lowBandwidth) {
                params.setAudioBandwidth(LOW_AUDIO_BANDWIDTH);
            }
            LinphoneCall call = core.inviteAddressWithParams(to, params);
            currentCall = call;
            callState = LinphoneCall.State.OutgoingInit;
            outgoingStarted = true;
            return call;
        } catch (LinphoneCoreException e) {
            LogUtils.e(TAG, "makeCall failed: " + e.getMessage());
            return null;
        }
    }

    /** sip:code@domain of the account, or the given common address. */
    public static String getSipUri(LinphoneCore core, String remoteCode, String commonCallAddress) {
        if (!TextUtils.isEmpty(commonCallAddress)) {
            return commonCallAddress.startsWith("sip:") ? commonCallAddress : "sip:" + commonCallAddress;
        }
        String domain = null;
        if (core != null && core.getDefaultProxyConfig() != null) {
            domain = core.getDefaultProxyConfig().getDomain();
        }
        return TextUtils.isEmpty(domain) ? "sip:" + remoteCode : "sip:" + remoteCode + "@" + domain;
    }

    /** Answers the ringing call. */
    public boolean acceptCall() {
        LinphoneCore core = CoreHolder.getCore();
        LinphoneCall call = currentCall != null ? currentCall : core != null ? core.getCurrentCall() : null;
        if (core == null || call == null) {
            return false;
        }
        try {
            core.acceptCall(call);
            return true;
        } catch (LinphoneCoreException e) {
            LogUtils.e(TAG, "acceptCall failed: " + e.getMessage());
            return false;
        }
    }

    /** Ends the call in progress (all calls when none is held). */
    public void terminateCall() {
        LinphoneCore core = CoreHolder.getCore();
        if (core == null) {
            return;
        }
        if (currentCall != null) {
            core.terminateCall(currentCall);
        } else {
            core.terminateAllCalls();
        }
    }

    // ---------------------------------------------------------------- listeners

    private List<CallStateListener> listeners() {
        List<CallStateListener> list = new ArrayList<>(stateListeners);
        if (singleStateListener != null && !list.contains(singleStateListener)) {
            list.add(singleStateListener);
        }
        return list;
    }

    private void notifyStatusChanged() {
        for (CallStateListener l : listeners()) {
            l.onCallStatusChanged(true);
        }
    }

    private void notifyPauseClickable(boolean clickable) {
        for (CallStateListener l : listeners()) {
            l.onCallPauseResumeClickable(clickable);
        }
    }

    public void addStateListener(CallStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addCallStateListener(CallStateListener listener) {
        addStateListener(listener);
    }

    public void removeCallStateListener(CallStateListener listener) {
        stateListeners.remove(listener);
    }

    public void setCallStateListener(CallStateListener listener) {
        singleStateListener = listener;
    }

    public void addDurationListener(CallDurationListener listener) {
        if (listener != null && !durationListeners.contains(listener)) {
            durationListeners.add(listener);
        }
    }

    public void addCallDurationListener(CallDurationListener listener) {
        addDurationListener(listener);
    }

    public void setCallDurationListener(CallDurationListener listener) {
        singleDurationListener = listener;
    }

    // ---------------------------------------------------------------- state

    public LinphoneCall.State getCallState() {
        return callState;
    }

    public LinphoneCall.State getState() {
        return callState;
    }

    public LinphoneCall getCurrentCall() {
        return currentCall;
    }

    public void setCurrentCall(LinphoneCall call) {
        currentCall = call;
        if (call != null && call.getState() != null) {
            callState = call.getState();
        }
    }

    public String getCallId() {
        return callId;
    }

    public Context getContext() {
        Activity activity = callActivity != null ? callActivity.get() : null;
        return activity != null ? activity : VanishApplication.getAppContext();
    }

    public void setCallActivity(Activity activity) {
        callActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public boolean isOutgoingCall() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean isOutgoingStarted() {
        return outgoingStarted;
    }

    public void setOutgoingStarted(boolean started) {
        outgoingStarted = started;
    }

    public String getRemoteCode() {
        return remoteCode;
    }

    public String getRemoteSipId() {
        return remoteCode;
    }

    public String getRemoteAddress() {
        return remoteCode;
    }

    public void setRemoteCode(String remoteCode) {
        this.remoteCode = remoteCode;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public boolean isVideo() {
        return callType == CALL_TYPE_VIDEO;
    }

    public void setVideoEnabled(boolean enabled) {
        callType = enabled ? CALL_TYPE_VIDEO : CALL_TYPE_AUDIO;
    }

    public String getCommonCallAddress() {
        return commonCallAddress;
    }

    public void setCommonCallAddress(String address) {
        commonCallAddress = address;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isCallConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        if (connected) {
            callThrough = true;
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
        }
    }

    /** True once the call was answered, even after it ended. */
    public boolean isCallThrough() {
        return callThrough;
    }

    public boolean isCallEnded() {
        return callState == LinphoneCall.State.CallEnd || callState == LinphoneCall.State.Error
                || callState == LinphoneCall.State.CallReleased;
    }

    /** True while a call rings, dials or runs. */
    public boolean isInCall() {
        return currentCall != null && !isCallEnded();
    }

    /** True while an outgoing call rings at the other side. */
    public boolean isWaitingAnswer() {
        return ringing && !connected;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
        notifyStatusChanged();
    }

    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
        notifyPauseClickable(!onHold);
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Hold can be used while the call is through and the other side does not hold it. */
    public boolean isPauseEnabled() {
        return connected && !onHold;
    }

    public boolean isMute() {
        return muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public void setMuted(boolean mute) {
        muted = mute;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean isSpeakerMode() {
        return speakerOn;
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

    public int getDuration() {
        return elapsedSeconds;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public void setElapsedSeconds(int seconds) {
        elapsedSeconds = seconds;
        for (CallDurationListener l : new ArrayList<>(durationListeners)) {
            l.onDurationChanged(seconds);
        }
        if (singleDurationListener != null) {
            singleDurationListener.onDurationChanged(seconds);
        }
    }

    public int getVideoDeviceId() {
        return videoDeviceId;
    }

    public void setVideoDeviceId(int id) {
        videoDeviceId = id;
    }

    /** Which float window the call was minimised to (1 = voice call window). */
    public int getFloatWindowType() {
        return floatWindowType;
    }

    public void setSource(int source) {
        floatWindowType = source;
    }

    /** A phone call came in during this call; the call screen hangs this one up itself. */
    public void markOtherCallReceived() {
    }

    /** Forgets the finished call and closes its screen; listeners of the screens are dropped with it. */
    public void clear() {
        Activity activity = callActivity != null ? callActivity.get() : null;
        if (activity != null) {
            activity.finish();
        }
        outgoing = false;
        remoteCode = null;
        remoteName = null;
        callType = CALL_TYPE_AUDIO;
        commonCallAddress = null;
        currentCall = null;
        callState = LinphoneCall.State.Idle;
        callId = "";
        startTime = 0;
        connected = false;
        callThrough = false;
        ringing = false;
        onHold = false;
        streaming = false;
        paused = false;
        muted = false;
        speakerOn = false;
        outgoingStarted = false;
        elapsedSeconds = 0;
        floatWindowType = 0;
        callActivity = null;
        stateListeners.clear();
        durationListeners.clear();
        singleStateListener = null;
        singleDurationListener = null;
    }
}
