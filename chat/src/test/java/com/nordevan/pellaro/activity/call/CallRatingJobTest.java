/*
 * Drives one voice call from start to finish to check call rating. A CallPeer registers the second
 * account's core alongside the logged-in app and calls the user, who answers on the call screen.
 * The user's hang-up opens the rating sheet, and a tap on the low-quality option sends the rating.
 * The test reads that rating back from the test server's stored ratings. tearDown destroys the
 * peer's core only when one was built, then stops the support.
 */
package com.nordevan.pellaro.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.call.CallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Rate the last call: after a voice call that went through ends, the rating sheet opens (its complaint
 * counter at 0/60); the user picks "low quality" and the rating of that call (its call id, the problem picked, its
 * duration) reaches the server.
 */
@RunWith(ChatTestRunner.class)
public class CallRatingJobTest {

    private ChatTestSupport support;
    /**
     * Assigned inside the test rather than in setUp, so tearDown's null check skips the destroy
     * when the test failed before the peer existed.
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
    public void ratingAfterACallReachesTheServer() throws Exception {
        String me = support.server.createAccount(2, "13933330001", "secret123", "Mira");
        String other = support.server.createAccount(2, "13933330002", "secret456", "Olek");
        peer = new CallPeer(support, other, "secret456");
        ActivityController<MainActivity> main = peer.logInUntilBothRegister("13933330001", "secret123");

        // The peer calls the app's account at the local relay address, and the app's call screen
        // is then expected within 8000 ms.
        peer.core.invite("sip:" + me + "@127.0.0.1");
        Intent ringing = ChatTestSupport.startedActivity(NewCallActivity.class, 8000);
        assertNotNull("the incoming call opens the call screen", ringing);
        ActivityController<NewCallActivity> screen = Robolectric.buildActivity(NewCallActivity.class, ringing)
                .setup().visible();
        screen.get().findViewById(R.id.btn_answer).performClick();
        // peer.until keeps the peer's core iterating while it waits, so both sides can reach the
        // connected state before the call id is read.
        assertTrue("the call goes through", peer.until(() ->
                peer.states.contains(LinphoneCall.State.Connected) && CallManager.getInstance().isConnected()));
        // The id is taken from the peer's call log while the call is still up. A SIP call id is
        // the same on both ends of a call, so the assertion below checks that the app reports this
        // very call.
        String callId = peer.call.getCallLog().getCallId();
        screen.get().findViewById(R.id.btn_hand_up).performClick();

        Intent sheet = ChatTestSupport.startedActivity(CallEvaluationActivity.class, 8000);
        assertNotNull("the ended call opens the rating sheet", sheet);
        ActivityController<CallEvaluationActivity> rating = Robolectric.buildActivity(CallEvaluationActivity.class,
                sheet).setup().visible();
        // Reading the counter first shows that the sheet opened with no complaint text typed.
        assertEquals("the complaint counter starts at nothing typed", "0/60",
                ((TextView) rating.get().findViewById(R.id.tv_word_count)).getText().toString());
        rating.get().findViewById(R.id.layout_low_quality).performClick();
        // No separate submit tap is made, because the low-quality tap alone is expected to send
        // the rating.
        assertTrue("the rating reaches the server", peer.until(() -> !support.server.callRatings().isEmpty()));
        JsonObject sent = JsonParser.parseString(support.server.callRatings().get(0)).getAsJsonObject();
        assertEquals(me, sent.get("code").getAsString());
        assertEquals(callId, sent.get("call_id").getAsString());
        // The low-quality pick is expected to be sent as the string 11.
        assertEquals("11", sent.get("problems").getAsString());

        rating.pause().stop().destroy();
        screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
