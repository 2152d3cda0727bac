/*
 * Covers taking part in a meeting, end to end. Each test first has Olek create and start a meeting
 * on the server; joinAsVera then logs Vera in through the app, waits for SIP registration, joins
 * by invite id and returns the in-meeting screen once both names show. Later steps tap through to
 * the participants page and the group chat, and check the results on the screens and on the
 * server. The server's view comes from meetingStates and sipMessage. reads checks text contrast as
 * drawn. Before each tap, userPause moves the clock on. laidOut forces a layout pass so list rows
 * exist before their texts are read.
 */
package com.weldefen.vp.meeting.inconf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.core.CoreHolder;
import com.weldefen.vp.meeting.inconf.participantchat.ParticipantChatActivity;
import com.weldefen.vp.meeting.join.JoinMeetingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Taking part in a meeting: the user joins the meeting another account runs; the in-meeting screen lists
 * both of them, so does its participants page, and a text sent in the meeting's chat (the group chat the in-meeting
 * screen opens) reaches the host's SIP registration. Another group's meeting leaves the in-meeting screen as it is.
 */
@RunWith(ChatTestRunner.class)
public class InMeetingJobTest {

    /**
     * Created before each test and stopped after it; every server call and every opened screen
     * goes through it.
     */
    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void bothParticipantsAreListedAndTheMeetingChatReachesTheHost() throws Exception {
        // createAccount returns the account's code, which is the key that server states and SIP
        // messages use for the user.
        String me = support.server.createAccount(2, "13966661001", "secret123", "Vera");
        String olek = support.server.createAccount(2, "13966661002", "secret456", "Olek");
        String olekToken = support.loginElsewhere(2, "13966661002", "secret456");
        JsonObject meeting = support.post("/api/meeting/create", olekToken, "topic", "Design sync");
        String confId = meeting.get("confId").getAsString();
        // Olek starts the conference on the meeting's group with an empty member list, so the
        // meeting is running before Vera joins.
        support.post("/api/group/conference/start", olekToken, "group_id", confId, "members", "");
        // Registers Olek as a SIP endpoint; the returned reg handle is what sipMessage searches
        // later for the chat text.
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();

        InConfMainActivity inMeeting = joinAsVera(meeting);
        RecyclerView strip = inMeeting.findViewById(R.id.recycler_view);
        // The search is scoped to contentLayout, so the title bar found is the one inside that
        // subtree.
        View bar = inMeeting.findViewById(R.id.contentLayout).findViewById(R.id.layout_title);
        // The bar's background must be a plain ColorDrawable, or the cast throws; the title colour
        // is compared as it stands, without blending.
        assertTrue("the meeting's title reads on its bar", ChatTestSupport.contrast(((android.widget.TextView) bar
                .findViewById(R.id.midTxt)).getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor()) >= 3);
        android.widget.TextView host = inMeeting.findViewById(R.id.tv_host_name);
        android.widget.TextView name = (android.widget.TextView) ChatTestSupport.viewWithText(strip, "Olek");
        assertTrue("the host's and the participants' names read on the page", reads(host) && reads(name));
        // Polls the server for up to 8000 ms until Vera's code is listed with state ACTIVE.
        assertTrue("the user takes part in the meeting's call", ChatTestSupport.idleUntil(() ->
                "ACTIVE".equals(meetingStates(olekToken, confId).get(me)), 8000));
        support.server.createAccount(2, "13966661003", "secret789", "Ines");
        String inesToken = support.loginElsewhere(2, "13966661003", "secret789");
        // Ines joins by the invite id and goes active while Vera's page is open, so the strip must
        // update without reopening.
        support.post("/api/meeting/join", inesToken, "id", meeting.get("confInviteId").getAsString());
        support.post("/api/group/conference/member_state", inesToken, "group_id", confId, "state", "ACTIVE");
        android.widget.TextView title = bar.findViewById(R.id.midTxt);
        // With Olek, Vera and Ines in the meeting, the title's count must read (3); laidOut runs
        // first so the new row exists before the texts are read.
        assertTrue("one who joins by the id while the page is open is listed and counted", ChatTestSupport.idleUntil(() ->
                laidOut(strip) && ChatTestSupport.texts(strip).contains("Ines") && title.getText().toString().endsWith("(3)"), 8000));

        // Without this pause the tap could fall inside the app's fast-click window and be dropped.
        userPause();
        inMeeting.findViewById(R.id.btn_participant).performClick();
        // startedActivity returns null if no participants page is started within 3000 ms.
        ParticipantChatActivity people = support.open(ParticipantChatActivity.class,
                ChatTestSupport.startedActivity(ParticipantChatActivity.class, 3000));
        RecyclerView list = people.findViewById(R.id.recycler_view);
        // Only Olek and Vera are required here, so the check does not depend on whether Ines is
        // listed.
        assertTrue("the participants page lists both", ChatTestSupport.idleUntil(() ->
                laidOut(list) && ChatTestSupport.texts(list).containsAll(List.of("Olek", "Vera")), 8000));

        userPause();
        inMeeting.findViewById(R.id.btn_conf_chat).performClick();
        Intent chatIntent = ChatTestSupport.startedActivity(GroupChatActivity.class, 3000);
        assertNotNull("the meeting's chat opens", chatIntent);
        // The chat must be the group chat of the meeting's conference group: its remote_code extra
        // equals confId.
        assertEquals(confId, chatIntent.getStringExtra("remote_code"));
        GroupChatActivity chat = support.open(GroupChatActivity.class, chatIntent);
        ((EditText) chat.findViewById(R.id.et_input_msg)).setText("slides are up");
        chat.findViewById(R.id.btn_send_msg).performClick();
        // A one-slot holder keeps the matched message out of the lambda for the checks that
        // follow.
        JsonObject[] received = new JsonObject[1];
        assertTrue("the host's registration receives the text", ChatTestSupport.idleUntil(() -> {
            // Each poll asks the server again for a message with this text at Olek's registration,
            // until one arrives or 8000 ms pass.
            received[0] = support.sipMessage(olekReg, "slides are up");
            return received[0] != null;
        }, 8000));
        // The message must come from Vera's code and be addressed to the conference group, not to
        // Olek directly.
        assertEquals(me, received[0].get("from").getAsString());
        assertEquals(confId, received[0].get("to").getAsString());
        ListView messages = chat.findViewById(R.id.lv_chat);
        // rowOf returns a row index, so any value of 0 or more means the sent text is in the list.
        assertTrue("the chat shows the sent text", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.rowOf(messages, "slides are up") >= 0, 3000));
    }

    @Test
    public void anotherGroupsMeetingLeavesTheStripAsItIs() throws Exception {
        String me = support.server.createAccount(2, "13966661001", "secret123", "Vera");
        String olek = support.server.createAccount(2, "13966661002", "secret456", "Olek");
        String olekToken = support.loginElsewhere(2, "13966661002", "secret456");
        JsonObject meeting = support.post("/api/meeting/create", olekToken, "topic", "Design sync");
        support.post("/api/group/conference/start", olekToken, "group_id", meeting.get("confId").getAsString(),
                "members", "");
        RecyclerView strip = joinAsVera(meeting).findViewById(R.id.recycler_view);
        // Olek, his mic off, joins the meeting of a group of the two
        String other = support.server.createGroup(olek, "Band", me);
        // confStateDelivered posts Olek's muted ACTIVE state for the other group and waits up to
        // 8000 ms for the app to receive it; the assertion fails if it never does.
        assertTrue("the other group's meeting state reaches the app", ChatTestSupport.confStateDelivered(other, () ->
                support.post("/api/group/conference/member_state", olekToken, "group_id", other, "state", "ACTIVE",
                        "mute_state", "MUTE"), heard -> ChatTestSupport.idleUntil(heard, 8000)));
        // Called only to lay the rows out; its return value is always true and is ignored here.
        laidOut(strip);
        // No row in the meeting's strip may carry the other group's MUTE state.
        assertTrue("the strip shows nobody's mic off", !ChatTestSupport.texts(strip).contains("MUTE"));
    }

    /** Vera logs in through the app and joins Olek's meeting by its id: the in-meeting screen lists them both. */
    private InConfMainActivity joinAsVera(JsonObject meeting) {
        // The returned intent is for the chat hub; a null here means the app login failed.
        Intent hub = ChatTestSupport.loginThroughApp("13966661001", "secret123");
        assertNotNull("the login lands on the chat hub", hub);
        support.open(MainActivity.class, hub);
        // Joining before registration is RegistrationOk could leave Vera outside the meeting's
        // call, so the test waits for it first.
        assertTrue("the app's SIP core registers with the relay", ChatTestSupport.idleUntil(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk, 8000));

        // The join page is opened directly, the way a user would reach it, rather than from a
        // link.
        JoinMeetingActivity join = support.open(JoinMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JoinMeetingActivity.class));
        ((EditText) join.findViewById(R.id.cet_meeting_id)).setText(meeting.get("confInviteId").getAsString());
        ((EditText) join.findViewById(R.id.cet_nick_name)).setText("Vera");
        userPause();
        join.findViewById(R.id.btn_join_conference).performClick();
        InConfMainActivity inMeeting = support.open(InConfMainActivity.class,
                ChatTestSupport.startedActivity(InConfMainActivity.class, 5000));
        RecyclerView strip = inMeeting.findViewById(R.id.recycler_view);
        // Returns only once both names are laid out in the strip, so callers can read it at once.
        assertTrue("the in-meeting screen shows both participants", ChatTestSupport.idleUntil(() ->
                laidOut(strip) && ChatTestSupport.texts(strip).containsAll(List.of("Olek", "Vera")), 8000));
        return inMeeting;
    }

    /** The meeting's members at the server stand-in and their states. */
    private java.util.Map<String, String> meetingStates(String token, String group) {
        // Maps each member's code to its state, following payload.meeting in the reply; a code
        // listed twice keeps its last state, and a reply without that path throws.
        java.util.Map<String, String> states = new java.util.HashMap<>();
        for (com.google.gson.JsonElement e : support.serverCall(token, "api/group/conference/state", "group_id",
                group).getAsJsonObject("payload").getAsJsonArray("meeting")) {
            states.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject().get("state").getAsString());
        }
        return states;
    }

    /** Whether the text reads (3:1 or more) as drawn: its colour, translucent or not, laid on the nearest colour behind it. */
    private static boolean reads(android.widget.TextView text) {
        // Walks up the parents until one has a ColorDrawable background, whose colour is taken as
        // the ground behind the text.
        View view = text;
        while (!(view.getBackground() instanceof android.graphics.drawable.ColorDrawable)) {
            view = (View) view.getParent();
        }
        int behind = ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
        // compositeColors lays the text colour over that ground, so translucency counts:
        // half-alpha black (0x80000000) on white gives grey 0xFF7F7F7F, about 4:1, which passes
        // the 3:1 bar.
        return ChatTestSupport.contrast(android.support.v4.graphics.ColorUtils.compositeColors(text.getCurrentTextColor(),
                behind), behind) >= 3;
    }

    /** The app drops taps that come within a moment of the last one (ClickUtils.isFastClick); a user pauses. */
    private static void userPause() {
        // Puts the wall clock 1000 ms past the current uptime, for example uptime 5000 gives 6000,
        // so the app's fast-click check sees a second gone since the last tap.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
    }

    /** The frame the screen draws next: the list lays out its rows. */
    private static boolean laidOut(View view) {
        // The view is measured at exactly 1080 px wide and up to 2000 px high, then laid out at
        // its measured size; a RecyclerView binds its visible rows during this pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Always true, so the call can sit at the head of an && chain inside a poll.
        return true;
    }
}
