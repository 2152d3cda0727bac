package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.call.CallPeer;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.biz.chat.GroupNameBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.view.floatwindow.BaseFloatView;
import com.nordevan.pellaro.view.floatwindow.FloatWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * One-to-one voice call: from the person card of another account the user taps "call"; the call screen
 * dials through the SIP relay, the other account's core rings and answers, mute / speaker / hold act on the call, the
 * user minimises the call and taps its float window, which opens the same call screen again and hides itself; the
 * user hangs up, the call screen closes, and the call's end is stored in the chat with that account and reaches the
 * other side. Coming back to the app while the call rings reopens its screen on the outgoing call; a call
 * tapped in the room meanwhile asks to end the current call. A call the user
 * refuses is logged as refused, in the chat listed under the caller's name, and its screen closes.
 * A call hung up before it is answered is logged as canceled by the caller on the called side and as canceled
 * on the calling side.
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
        ActivityController<NewCallActivity> dialing = Robolectric.buildActivity(NewCallActivity.class, callIntent)
                .setup().visible();
        assertTrue("the other account's core rings", peer.until(() ->
                peer.states.contains(LinphoneCall.State.IncomingReceived)));
        assertEquals(me, peer.call.getRemoteAddress().getUserName());
        // Call in the room with that account while the call rings says what the card's call does
        SingleChatActivity.launch(main.get(), other, "Olek");
        ActivityController<SingleChatActivity> room = Robolectric.buildActivity(SingleChatActivity.class,
                ChatTestSupport.startedActivity(SingleChatActivity.class, 8000)).setup().visible();
        room.get().findViewById(R.id.rightLeftButton).performClick();
        assertTrue("the room asks to end the current call", peer.until(() -> room.get()
                .getString(R.string.please_end_the_current_call).equals(ShadowToast.getTextOfLatestToast())));
        room.pause().stop().destroy();

        // the user leaves the app while it rings and comes back: the call screen opens again on the outgoing call
        dialing.pause().stop();
        card.pause().stop();
        main.pause().stop();
        main.start().resume();
        Intent reopened = ChatTestSupport.startedActivity(NewCallActivity.class, 60000);
        assertNotNull("coming back during the call reopens its screen", reopened);
        dialing.destroy();
        ActivityController<NewCallActivity> screen = Robolectric.buildActivity(NewCallActivity.class, reopened)
                .setup().visible();
        NewCallActivity call = screen.get();
        assertEquals(call.getString(R.string.calling),
                ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());
        assertTrue("no answer is offered for the user's own call",
                call.findViewById(R.id.btn_answer).getVisibility() != View.VISIBLE);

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

        // the user minimises the call; a tap on its float window opens the call screen again: the open one
        ShadowSettings.setCanDrawOverlays(true);
        call.findViewById(R.id.iv_call_switch).performClick();
        assertTrue("the call shows in its float window", FloatWindowManager.getInstance().isShowing());
        View window = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            window = root instanceof BaseFloatView ? root : window;
        }
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        Intent back = ChatTestSupport.startedActivity(NewCallActivity.class, 3000);
        assertEquals("the float window's screen is the one open", ActivityInfo.LAUNCH_SINGLE_TASK,
                call.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        screen.newIntent(back);
        assertTrue("the call screen shown again hides its float window", !FloatWindowManager.getInstance().isShowing());

        call.findViewById(R.id.btn_hand_up).performClick();
        assertTrue("hanging up ends the call at the other side", peer.until(() ->
                peer.states.contains(LinphoneCall.State.CallEnd)));
        assertTrue("the call screen closes", peer.until(call::isFinishing));
        assertTrue("the float window closes with the call", peer.until(() -> !FloatWindowManager.getInstance().isShowing()));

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
        card.destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void aRefusedCallIsLoggedAsRefusedAndItsScreenCloses() throws Exception {
        String me = support.server.createAccount(2, "13911110003", "secret123", "Mira");
        String other = support.server.createAccount(2, "13911110004", "secret456", "Olek");
        peer = new CallPeer(support, other, "secret456");
        ActivityController<MainActivity> main = peer.logInUntilBothRegister("13911110003", "secret123");

        peer.core.invite("sip:" + me + "@127.0.0.1");
        Intent ringing = ChatTestSupport.startedActivity(NewCallActivity.class, 60000);
        assertNotNull("the incoming call opens the call screen", ringing);
        ActivityController<NewCallActivity> screen = Robolectric.buildActivity(NewCallActivity.class, ringing)
                .setup().visible();
        NewCallActivity call = screen.get();
        assertFalse("a ringing call shows no outgoing hang-up beside hang up and answer",
                call.findViewById(R.id.btn_outgoing_hand_up).isShown());
        assertTrue("the call screen names the caller", peer.until(() ->
                "Olek".equals(((TextView) call.findViewById(R.id.tv_remote_name)).getText().toString())));
        call.findViewById(R.id.btn_hand_up).performClick();
        assertTrue("the caller hears the refusal", peer.until(() -> peer.states.contains(LinphoneCall.State.CallEnd)));
        assertTrue("the call screen closes", peer.until(call::isFinishing));

        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        String refused = call.getString(R.string.call_state_from_refused);
        assertTrue("the call is logged as refused in the chat with the caller", peer.until(() ->
                messages.queryAll(false, other).stream().anyMatch(m -> refused.equals(m.getContent()))));
        // the room draws the record from its body; the chat list names the caller as the call screen did
        assertTrue(messages.queryAll(false, other).stream().anyMatch(m -> refused.equals(m.getBody().getContent())));
        assertEquals("Olek", DatabaseManager.getBiz(GroupNameBiz.class).getRecentMsg(other).getChatroomName());

        screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void aCallCanceledBeforeAnswerIsLoggedWithItsOwnDirection() throws Exception {
        String me = support.server.createAccount(2, "13911110005", "secret123", "Mira");
        String other = support.server.createAccount(2, "13911110006", "secret456", "Olek");
        peer = new CallPeer(support, other, "secret456");
        ActivityController<MainActivity> main = peer.logInUntilBothRegister("13911110005", "secret123");
        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);

        // the other account calls and hangs up before the user answers
        peer.core.invite("sip:" + me + "@127.0.0.1");
        ActivityController<NewCallActivity> ringing = Robolectric.buildActivity(NewCallActivity.class,
                ChatTestSupport.startedActivity(NewCallActivity.class, 60000)).setup().visible();
        assertTrue("the caller hears it ring", peer.until(() -> peer.states.contains(LinphoneCall.State.OutgoingRinging)));
        peer.core.terminateCall(peer.call);
        String byCaller = ringing.get().getString(R.string.call_state_from_canceled);
        assertTrue("the call is logged as canceled by the caller", peer.until(() ->
                messages.queryAll(false, other).stream().anyMatch(m -> byCaller.equals(m.getContent()))));
        ringing.pause().stop().destroy();

        // the user calls from the person card and hangs up while it rings
        PersonageInfoActi.start(main.get(), other, "Olek");
        ActivityController<PersonageInfoActi> card = Robolectric.buildActivity(PersonageInfoActi.class,
                ChatTestSupport.nextStarted(PersonageInfoActi.class)).setup().visible();
        card.get().findViewById(R.id.id_tv_person_call).performClick();
        ActivityController<NewCallActivity> dialing = Robolectric.buildActivity(NewCallActivity.class,
                ChatTestSupport.startedActivity(NewCallActivity.class, 8000)).setup().visible();
        int before = peer.states.size();
        assertTrue("the other account's core rings", peer.until(() ->
                peer.states.subList(before, peer.states.size()).contains(LinphoneCall.State.IncomingReceived)));
        dialing.get().findViewById(R.id.btn_outgoing_hand_up).performClick();
        String canceled = dialing.get().getString(R.string.call_state_to_canceled);
        assertTrue("the user's call is logged as canceled", peer.until(() ->
                messages.queryAll(false, other).stream().anyMatch(m -> canceled.equals(m.getContent()))));

        dialing.pause().stop().destroy();
        card.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
