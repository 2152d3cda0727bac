/*
 * Tracks one group's meeting through shared fields: the group code, the conference address, the
 * running SIP call, the mute flag and the audio output. queryIsMeeting caches the address.
 * inviteMembers and joinConference start a meeting on the server when no address is known;
 * otherwise they ring members or call the address. callConference attaches coreListener to the SIP
 * core and sends the INVITE. The listener passes only state changes of that call to
 * onConfCallState, which reports ACTIVE or HANGUP to the server and posts CallStateEvent;
 * leaveConference undoes all of this, and the audio methods route output and report the resulting
 * state.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.channel.ChannelDialogUtils;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.event.CallStateEvent;
import com.nordevan.pellaro.manager.BluetoothManager;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Conference;
import com.nordevan.pellaro.retorfit.entity.ConferenceState;
import com.nordevan.pellaro.retorfit.entity.IsMeeting;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;

import java.util.List;

/**
 * A group's voice meeting: asks the server whether the group meets, starts it, rings members,
 * and takes part in it by a SIP call (INVITE) to the meeting's conference address. The member
 * state (ACTIVE, HANGUP, MUTE) goes to the server, which tells the other members.
 */
public class ConfCallPresenter {

    private static final String TAG = "ConfCallPresenter";

    /** Audio output of the meeting: 1 speaker, 2 earpiece, 3 Bluetooth. */
    public static final int VOICE_SPEAKER = 1;
    public static final int VOICE_EARPIECE = 2;
    public static final int VOICE_BLUETOOTH = 3;

    /**
     * Results of the presenter. The two meeting screens name some of them differently; each is
     * called with the same result, so a screen overrides the names it uses.
     */
    public interface ConfCallCallback {
        /**
         * Gets null when the request failed or its status was not success, and the same value as
         * onMeetingLoaded.
         */
        default void onReqIsMeetingResult(IsMeeting isMeeting) {
        }

        default void onMeetingLoaded(IsMeeting isMeeting) {
        }

        /**
         * Fired after a server start and after an invitation into a running meeting, with the
         * request's outcome.
         */
        default void onStartConferenceResult(boolean isSuccess) {
        }

        /**
         * Fired together with onSelfJoinResult, with the same value, by notifySelfJoin.
         */
        default void onSelfJoinConferenceResult(boolean isSuccess) {
        }

        default void onSelfJoinResult(boolean isSuccess) {
        }

        default void onConferenceIdResult(int conferenceId) {
        }

        default void onSelfMuteChanged(boolean isMuted) {
        }

        /**
         * Gets the output to mark as current in the menu; setSpeakerMode passes the stored state
         * when the screen passes 0.
         */
        default void onShowSpeakerMenu(int voiceState) {
        }

        default void onSpeakerStateChanged(int voiceState) {
        }
    }

    /**
     * May be null; every call through it checks for null first.
     */
    private final ConfCallCallback callback;
    /**
     * Set by queryIsMeeting, inviteMembers and joinConference; reportState skips reporting without
     * it, and it is the id given to ConferenceManager.
     */
    private String groupCode;
    /**
     * The meeting's conference address; empty or null means the next join or invite starts a
     * meeting on the server first.
     */
    private String conference;
    /**
     * This user's SIP call into the meeting, null when not taking part.
     */
    private LinphoneCall confCall;
    /**
     * Sent with every state report, so the other members also learn the mute state.
     */
    private boolean muted;
    private int voiceState = VOICE_EARPIECE;
    /**
     * The core coreListener was added to, so it is added once per core instance and removed in
     * leaveConference.
     */
    private LinphoneCore listenedCore;

    private final LinphoneCoreListenerBase coreListener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            // The core reports every call it has; only changes of the meeting call pass, and none
            // pass once confCall is null.
            if (call == null || confCall == null || !call.equals(confCall)) {
                return;
            }
            onConfCallState(state);
        }
    };

    public ConfCallPresenter(ConfCallCallback callback) {
        this.callback = callback;
    }

    // ---------------------------------------------------------------- server

    /** Asks the server whether the group meets, and who takes part. */
    public void queryIsMeeting(final String groupCode) {
        this.groupCode = groupCode;
        GroupApi.isMeeting(groupCode, new ApiCallback<BaseEntity<IsMeeting>>(null, false, false) {
            @Override
            public void onSuccess(BaseEntity<IsMeeting> entity) {
                // A payload is used only under a success status.
                IsMeeting meeting = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS ? entity.getPayload() : null;
                // An address from the server replaces the cached one; a success without one clears
                // it, so the next join starts a new meeting. A failure status keeps the cached
                // address.
                if (meeting != null && !TextUtils.isEmpty(meeting.getConference())) {
                    conference = meeting.getConference();
                } else if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    conference = null;
                }
                notifyMeeting(meeting);
            }

            @Override
            public void onFail() {
                super.onFail();
                notifyMeeting(null);
            }
        });
    }

    private void notifyMeeting(IsMeeting meeting) {
        if (callback != null) {
            callback.onReqIsMeetingResult(meeting);
            callback.onMeetingLoaded(meeting);
        }
    }

    /** Rings the given members into the group's meeting (starting it when none runs). */
    public void inviteMembers(final String groupCode, List<GroupUserRelate> members) {
        this.groupCode = groupCode;
        // Codes are comma-joined, skipping null members and empty codes: members A, null, B give
        // "A,B".
        StringBuilder codes = new StringBuilder();
        if (members != null) {
            for (GroupUserRelate member : members) {
                if (member == null || TextUtils.isEmpty(member.getCode())) {
                    continue;
                }
                if (codes.length() > 0) {
                    codes.append(',');
                }
                codes.append(member.getCode());
            }
        }
        // With no known address the meeting is started with those members as the invitees; no page
        // is passed, so this user's own join does not follow.
        if (TextUtils.isEmpty(conference)) {
            startOnServer(groupCode, codes.toString(), null);
        } else {
            GroupApi.inviteConference(groupCode, codes.toString(), new ApiCallback<BaseEntity<Object>>(null, false, false) {
                @Override
                public void onSuccess(BaseEntity<Object> entity) {
                    if (callback != null) {
                        callback.onStartConferenceResult(entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS);
                    }
                }

                @Override
                public void onFail() {
                    super.onFail();
                    if (callback != null) {
                        callback.onStartConferenceResult(false);
                    }
                }
            });
        }
    }

    /** Starts the group's meeting on the server; then calls into it when {@code context}, the page that joins, is open. */
    private void startOnServer(final String groupCode, String memberCodes, final Context context) {
        GroupApi.startConference(groupCode, memberCodes, new ApiCallback<BaseEntity<Conference>>(null, false, false) {
            @Override
            public void onSuccess(BaseEntity<Conference> entity) {
                // Success needs a success status and a non-empty conference address in the
                // payload.
                boolean ok = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null
                        && !TextUtils.isEmpty(entity.getPayload().getConference());
                if (ok) {
                    conference = entity.getPayload().getConference();
                }
                if (callback != null) {
                    callback.onStartConferenceResult(ok);
                }
                // Only a joining page gets the self-join result: the call on success, or false so
                // the page can stop waiting.
                if (ok && ChannelDialogUtils.isAlive(context)) {
                    callConference(context);
                } else if (!ok && ChannelDialogUtils.isAlive(context)) {
                    notifySelfJoin(false);
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onStartConferenceResult(false);
                }
                if (ChannelDialogUtils.isAlive(context)) {
                    notifySelfJoin(false);
                }
            }
        });
    }

    /**
     * Tells the server this member's state (for example ACTIVE or HANGUP) together with the
     * current mute flag; nothing is sent before a group code is known.
     */
    private void reportState(String state) {
        if (TextUtils.isEmpty(groupCode)) {
            return;
        }
        GroupApi.updateConferenceState(groupCode, state,
                muted ? ConferenceState.CONFERENCE_MUTE_STATE_MUTE : ConferenceState.CONFERENCE_MUTE_STATE_UNMUTE,
                new ApiCallback<BaseEntity<Object>>(null, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        LogUtils.d(TAG, "reportState " + (entity == null ? "null" : entity.getStatus()));
                    }
                });
    }

    // ---------------------------------------------------------------- taking part

    /**
     * Takes part in the group's meeting: calls its conference address, or starts the meeting
     * first when the group has none.
     *
     * @param name the display name of this call ("group" + group code)
     */
    public void joinConference(Context context, String groupCode, String conference, String name) {
        this.groupCode = groupCode;
        // An empty address argument keeps the cached one, so a caller that lacks the address still
        // joins a meeting already known.
        if (!TextUtils.isEmpty(conference)) {
            this.conference = conference;
        }
        if (TextUtils.isEmpty(this.conference)) {
            startOnServer(groupCode, "", context);
        } else {
            callConference(context);
        }
    }

    /** Answers a meeting invitation of the group. */
    public void answerConference(Context context, String groupCode) {
        // Passes the cached address, so the call goes straight out when the meeting is known and a
        // server start happens otherwise.
        joinConference(context, groupCode, conference, "group" + groupCode);
    }

    /** The in-meeting screen's join (meeting id = group code). */
    public void startConference(Context context, String confId, String conference, String name) {
        joinConference(context, confId, conference, name);
    }

    private void callConference(Context context) {
        // Without a SIP core there is nothing to call, so the page hears of the failure at once.
        LinphoneCore core = CoreHolder.getCore();
        if (core == null) {
            LogUtils.e(TAG, "callConference: no SIP core");
            notifySelfJoin(false);
            return;
        }
        // Joining again while the call into this address runs reports success without a second
        // INVITE.
        if (isSelfInConference(conference)) {
            notifySelfJoin(true);
            return;
        }
        if (listenedCore != core) {
            core.addListener(coreListener);
            listenedCore = core;
        }
        try {
            // The meeting id is set when the INVITE goes out and again when the call connects.
            confCall = core.invite(CallManager.getSipUri(core, conference, null));
            ConferenceManager.getInstance().setConferenceId(groupCode);
        } catch (LinphoneCoreException e) {
            LogUtils.e(TAG, "callConference failed: " + e.getMessage());
            confCall = null;
            notifySelfJoin(false);
        }
    }

    private void onConfCallState(LinphoneCall.State state) {
        LogUtils.d(TAG, "conference call " + state);
        // On Connected the start time is kept, the server hears ACTIVE and the screen gets the
        // join success.
        if (state == LinphoneCall.State.Connected) {
            ConferenceManager.getInstance().setConferenceId(groupCode);
            ConferenceManager.getInstance().setStartTime(groupCode, System.currentTimeMillis());
            reportState(ConferenceState.CONFERENCE_STATE_ACTIVE);
            notifySelfJoin(true);
            EventBus.getDefault().post(new CallStateEvent(CallStateEvent.CONNECTED));
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            boolean wasIn = confCall != null;
            confCall = null;
            // Only Error counts as a failed join; a normal CallEnd just ends taking part.
            if (state == LinphoneCall.State.Error) {
                notifySelfJoin(false);
            }
            if (wasIn) {
                reportState(ConferenceState.CONFERENCE_STATE_HANGUP);
                EventBus.getDefault().post(new CallStateEvent(CallStateEvent.ENDED));
            }
        }
    }

    private void notifySelfJoin(boolean success) {
        if (callback != null) {
            callback.onSelfJoinConferenceResult(success);
            callback.onSelfJoinResult(success);
        }
    }

    /** True while this user's call into {@code conference} runs. */
    public boolean isSelfInConference(String conference) {
        if (confCall == null) {
            return false;
        }
        // Any state other than CallEnd, Error and CallReleased counts as running, including the
        // setup states before Connected.
        LinphoneCall.State state = confCall.getState();
        boolean running = state != LinphoneCall.State.CallEnd && state != LinphoneCall.State.Error
                && state != LinphoneCall.State.CallReleased;
        // An empty argument matches any meeting; otherwise it must equal the cached address.
        return running && (TextUtils.isEmpty(conference) || conference.equals(this.conference));
    }

    /** Leaves the meeting: ends the SIP call and tells the server. */
    public void leaveConference() {
        LinphoneCore core = CoreHolder.getCore();
        LinphoneCall call = confCall;
        // confCall is cleared before terminating, so the listener drops the ending call's states
        // and HANGUP is reported once, here.
        confCall = null;
        if (core != null && call != null) {
            core.terminateCall(call);
        }
        if (call != null) {
            reportState(ConferenceState.CONFERENCE_STATE_HANGUP);
            EventBus.getDefault().post(new CallStateEvent(CallStateEvent.ENDED));
        }
        // The meeting id is cleared and the listener detached even when no call ran.
        ConferenceManager.getInstance().setConferenceId("");
        if (listenedCore != null) {
            listenedCore.removeListener(coreListener);
            listenedCore = null;
        }
    }

    // ---------------------------------------------------------------- audio

    /** The meeting call runs: audio starts on the earpiece (or the headset) and the screen hears of it. */
    public void startSelfCall() {
        // A connected headset takes the audio; otherwise the stored output (earpiece by default)
        // is applied again.
        if (BluetoothManager.getInstance().isBluetoothConnected()) {
            switchToBluetooth();
        } else {
            applyVoiceState(voiceState);
        }
    }

    /** Mutes ({@code muted} true) or opens the microphone. */
    public void setCallActive(boolean muted) {
        this.muted = muted;
        LinphoneCore core = CoreHolder.getCore();
        if (core != null) {
            // The microphone is muted on the SIP core, and the screen is told even when no core
            // exists.
            core.muteMic(muted);
        }
        if (callback != null) {
            callback.onSelfMuteChanged(muted);
        }
        // The server hears the new mute flag only while the meeting call runs, as an ACTIVE
        // report.
        if (isSelfInConference(conference)) {
            reportState(ConferenceState.CONFERENCE_STATE_ACTIVE);
        }
    }

    /**
     * The speaker button: with a headset connected the user picks the output from a menu,
     * otherwise speaker and earpiece swap.
     */
    public void setSpeakerMode(int currentVoiceState) {
        if (BluetoothManager.getInstance().isBluetoothConnected()) {
            if (callback != null) {
                callback.onShowSpeakerMenu(currentVoiceState == 0 ? voiceState : currentVoiceState);
            }
            return;
        }
        // Without a headset the button toggles: speaker (1) goes to earpiece (2), and any other
        // value, including 3, goes to speaker.
        applyVoiceState(currentVoiceState == VOICE_SPEAKER ? VOICE_EARPIECE : VOICE_SPEAKER);
    }

    public void switchToBluetooth() {
        // When routing to the headset fails, the earpiece is used instead.
        if (BluetoothManager.getInstance().routeAudioToBluetooth()) {
            voiceState = VOICE_BLUETOOTH;
            if (callback != null) {
                callback.onSpeakerStateChanged(voiceState);
            }
        } else {
            applyVoiceState(VOICE_EARPIECE);
        }
    }

    public void switchToEarpiece() {
        // Bluetooth audio is stopped before the output is set, so the sound leaves the headset.
        BluetoothManager.getInstance().stopBluetoothAudio();
        applyVoiceState(VOICE_EARPIECE);
    }

    public void switchToSpeaker() {
        BluetoothManager.getInstance().stopBluetoothAudio();
        applyVoiceState(VOICE_SPEAKER);
    }

    private void applyVoiceState(int state) {
        voiceState = state;
        // Only VOICE_SPEAKER turns the speaker on; the earpiece and Bluetooth states both turn it
        // off.
        boolean speaker = state == VOICE_SPEAKER;
        LinphoneCore core = CoreHolder.getCore();
        if (core != null) {
            // The speaker is switched both on the SIP core and on the system AudioManager, each
            // only when present.
            core.enableSpeaker(speaker);
        }
        Context context = VanishApplication.getAppContext();
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.setSpeakerphoneOn(speaker);
            }
        }
        if (callback != null) {
            callback.onSpeakerStateChanged(voiceState);
        }
    }
}
