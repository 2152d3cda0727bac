/*
 * Two video-call scenarios run against a live second core held by CallPeer. In the first, the peer
 * places a video call, and the test drives the app's VideoCallActivity through ringing, answering,
 * muting and the peer's hang-up. It then checks the chat database for the stored call record and
 * the chat list's name. In the second, the user calls from the person card on Wi-Fi and the
 * dialing screen is recreated while it rings. The peer's recorded states then show how many call
 * updates the app sent. Every wait goes through peer.until so that the peer's core keeps
 * iterating.
 */
package com.nordevan.pellaro.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.biz.chat.GroupNameBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCoreFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Video call, the callee's side: another account places a video call; the logged-in app rings on the video
 * call screen with the caller's name (no busy notice, no streaming controls), the user answers (video on; the
 * caller's name hides) and mutes; the caller hangs up, the screen closes, and the call's end is stored in the chat
 * with the caller, listed under the caller's name. A video call the user places whose screen is rebuilt while it
 * rings switches video on once when answered, from the screen shown.
 */
@RunWith(ChatTestRunner.class)
public class VideoCallJobTest {

    private ChatTestSupport support;
    /**
     * Assigned in each test, so tearDown destroys only a core that was actually built.
     */
    private CallPeer peer;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.core.destroy();
        }
        support.stop();
    }

    @Test
    public void incomingVideoCallRingsIsAnsweredAndHungUp() throws Exception {
        String me = support.server.createAccount(2, "13922220001", "secret123", "Mira");
        String other = support.server.createAccount(2, "13922220002", "secret456", "Olek");
        peer = new CallPeer(support, other, "secret456");

        ActivityController<MainActivity> main = peer.logInUntilBothRegister("13922220001", "secret123");

        // The params come from the peer's core with video enabled, so the invite offers video and
        // the app is expected to open VideoCallActivity.
        LinphoneCallParams params = peer.core.createCallParams(null);
        params.setVideoEnabled(true);
        peer.core.inviteAddressWithParams(LinphoneCoreFactory.instance().createLinphoneAddress(
                "sip:" + me + "@127.0.0.1"), params);

        Intent ringing = ChatTestSupport.startedActivity(VideoCallActivity.class, 8000);
        assertNotNull("the incoming call opens the video call screen", ringing);
        ActivityController<VideoCallActivity> screen = Robolectric.buildActivity(VideoCallActivity.class, ringing)
                .setup().visible();
        VideoCallActivity call = screen.get();
        // The name is polled rather than read once, because it may be filled in after the screen
        // is built. "Olek" is the display name the other account was created with.
        assertTrue("the caller shows by its name", peer.until(() ->
                "Olek".equals(((TextView) call.findViewById(R.id.tv_name)).getText().toString())));
        assertEquals(View.VISIBLE, call.findViewById(R.id.layout_video_call_incoming_button_group).getVisibility());
        // isShown is false when the view or any of its ancestors is hidden, so both controls must
        // be out of sight, not merely their own visibility flags.
        assertTrue("a ringing call shows neither the busy notice nor the streaming controls",
                !call.findViewById(R.id.tv_busy_notice).isShown() && !call.findViewById(R.id.btn_mute).isShown());

        call.findViewById(R.id.btn_answer).performClick();
        assertTrue("the answer reaches the caller with video", peer.until(() ->
                peer.states.contains(LinphoneCall.State.Connected) && CallManager.getInstance().isConnected()));
        // The peer reads the remote params of the answered call, which checks that the app's
        // answer kept video on, not just that the call connected.
        assertTrue(peer.call.getRemoteParams().getVideoEnabled());
        assertEquals(View.VISIBLE, call.findViewById(R.id.layout_streaming_button_group).getVisibility());
        assertTrue("the answered call hides the caller's name", !call.findViewById(R.id.tv_name).isShown());

        call.findViewById(R.id.btn_mute).performClick();
        // Mute is checked on the app's own core from CoreHolder, not on the peer's core.
        assertTrue("mute silences the microphone", CoreHolder.getCore().isMicMuted());

        peer.core.terminateCall(peer.call);
        // The hang-up comes from the peer, so the screen must close in reaction to the remote end.
        // isFinishing is polled while the peer's core iterates.
        assertTrue("the caller's hang-up closes the video call screen", peer.until(call::isFinishing));
        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        // The stored call record is recognised by the start of its content, so the prefix is read
        // from the app's own string resource.
        String prefix = call.getString(R.string.call_state_call_times);
        assertTrue("the call's end is stored in the chat with the caller", peer.until(() -> {
            // The record may be written after the screen closes, so the whole query is repeated
            // inside peer.until. The query is made with the other account's code, which names the
            // chat with the caller.
            for (ChatMsg m : messages.queryAll(false, other)) {
                if (m.getContent() != null && m.getContent().startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }));
        // getRecentMsg is keyed by the caller's code, and its chat room name must be the caller's
        // display name, not the code.
        assertEquals("the chat list names the caller", "Olek",
                DatabaseManager.getBiz(GroupNameBiz.class).getRecentMsg(other).getChatroomName());

        screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void aVideoCallScreenRebuiltWhileRingingSwitchesVideoOnOnce() throws Exception {
        // The user's own code isn't needed here, because the app places the call to the other
        // account.
        support.server.createAccount(2, "13922220003", "secret123", "Mira");
        String other = support.server.createAccount(2, "13922220004", "secret456", "Olek");
        peer = new CallPeer(support, other, "secret456");
        ActivityController<MainActivity> main = peer.logInUntilBothRegister("13922220003", "secret123");

        // on Wi-Fi (a mobile network asks first) the user video-calls from the person card
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The person card is opened for the other account's code and name, and its video-call
        // button starts the call.
        PersonageInfoActi.start(main.get(), other, "Olek");
        ActivityController<PersonageInfoActi> card = Robolectric.buildActivity(PersonageInfoActi.class,
                ChatTestSupport.nextStarted(PersonageInfoActi.class)).setup().visible();
        card.get().findViewById(R.id.id_tv_video_call).performClick();
        Intent dialingIntent = ChatTestSupport.startedActivity(VideoCallActivity.class, 8000);
        assertNotNull("the video call opens its screen", dialingIntent);
        ActivityController<VideoCallActivity> dialing = Robolectric.buildActivity(VideoCallActivity.class, dialingIntent)
                .setup().visible();
        // The rebuild waits until the peer reports IncomingReceived, so the screen is recreated
        // while the call rings rather than before the invite goes out.
        assertTrue("the other account's core rings", peer.until(() ->
                peer.states.contains(LinphoneCall.State.IncomingReceived)));
        // the screen is rebuilt while it rings (the phone turned); the other account answers, then the user hangs up
        dialing.recreate();
        // The peer answers the last call its callState listener recorded.
        peer.core.acceptCall(peer.call);
        assertTrue("the answer reaches the user", peer.until(() -> CallManager.getInstance().isConnected()));
        dialing.get().findViewById(R.id.btn_hand_up).performClick();
        assertTrue("the hang-up reaches the other side", peer.until(() ->
                peer.states.contains(LinphoneCall.State.CallEnd)));
        // Each update the app sends to switch video on appears once on the peer as
        // CallUpdatedByRemote. A count of exactly 1 means one switch happened, not zero and not
        // one from each of the old and rebuilt screens.
        assertEquals("video is switched on once, by the screen shown", 1, peer.states.stream()
                .filter(LinphoneCall.State.CallUpdatedByRemote::equals).count());

        dialing.pause().stop().destroy();
        card.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
