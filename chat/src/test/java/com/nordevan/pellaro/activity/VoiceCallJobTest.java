package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.call.CallPeer;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 43 (one-to-one voice call): from the person card of another account the user taps "call"; the call screen
 * dials through the SIP relay, the other account's core rings and answers, mute / speaker / hold act on the call, the
 * user hangs up, and the call's end is stored in the chat with that account and reaches the other side.
 */
@RunWith(ChatTestRunner.class)
public class VoiceCallJobTest {

    private ChatTestSupport support;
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
    public void callFromPersonCardIsAnsweredControlledAndHungUp() throws Exception {
        String me = support.server.createAccount(2, "13911110001", "secret123", "Mira");
        String other = support.server.createAccount(2, "13911110002", "secret456", "Olek");
        peer = new CallPeer(support, other, "secret456");

        Intent hub = ChatTestSupport.loginThroughApp("13911110001", "secret123");
        assertNotNull("the login lands on the chat hub", hub);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, hub).setup().visible();
        assertTrue("the app's SIP core registers with the relay", peer.until(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk));

        PersonageInfoActi.start(main.get(), other, "Olek");
        ActivityController<PersonageInfoActi> card = Robolectric.buildActivity(PersonageInfoActi.class,
                ChatTestSupport.nextStarted(PersonageInfoActi.class)).setup().visible();
        card.get().findViewById(R.id.id_tv_person_call).performClick();

        Intent callIntent = ChatTestSupport.startedActivity(NewCallActivity.class, 8000);
        assertNotNull("the call service opens the call screen", callIntent);
        ActivityController<NewCallActivity> screen = Robolectric.buildActivity(NewCallActivity.class, callIntent)
                .setup().visible();
        NewCallActivity call = screen.get();
        assertTrue("the other account's core rings", peer.until(() ->
                peer.states.contains(LinphoneCall.State.IncomingReceived)));
        assertEquals(me, peer.call.getRemoteAddress().getUserName());

        peer.core.acceptCall(peer.call);
        assertTrue("the call screen shows the call through", peer.until(() ->
                call.findViewById(R.id.layout_operate).getVisibility() == View.VISIBLE
                        && CallManager.getInstance().isConnected()));
        assertEquals(call.getString(R.string.call_is_encrypted),
                ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());

        call.findViewById(R.id.btn_mute).performClick();
        assertTrue("mute silences the microphone", CoreHolder.getCore().isMicMuted());
        boolean speakerBefore = CallManager.getInstance().isSpeakerOn();
        call.findViewById(R.id.btn_speaker).performClick();
        assertEquals(!speakerBefore, CallManager.getInstance().isSpeakerOn());

        // the hold button drops taps within a second of the last one (its clock may be left late by other screens)
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 600_000);
        call.findViewById(R.id.btn_pause_resume).performClick();
        assertTrue("hold reaches the other side", peer.until(() ->
                peer.states.contains(LinphoneCall.State.PausedByRemote)));

        call.findViewById(R.id.btn_hand_up).performClick();
        assertTrue("hanging up ends the call at the other side", peer.until(() ->
                peer.states.contains(LinphoneCall.State.CallEnd)));

        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        String prefix = call.getString(R.string.call_state_call_times);
        ChatMsg[] logged = new ChatMsg[1];
        assertTrue("the call's end is stored in the chat with the other account", peer.until(() -> {
            for (ChatMsg m : messages.queryAll(false, other)) {
                if (m.getContent() != null && m.getContent().startsWith(prefix)) {
                    logged[0] = m;
                }
            }
            return logged[0] != null;
        }));
        assertTrue("the call's end reaches the other account's chat", peer.until(() -> {
            for (String text : peer.messages) {
                if (text != null && text.contains(logged[0].getId())) {
                    return true;
                }
            }
            return false;
        }));

        screen.pause().stop().destroy();
        card.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
