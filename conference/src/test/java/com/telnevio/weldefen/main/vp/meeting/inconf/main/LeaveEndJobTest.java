/*
 * Covers leaving a meeting as a participant and ending it for everyone as its host, checking each
 * outcome on the server, in the remaining peer's events and on the closing screen. The participant
 * case uses InConfTestSupport to join. The host case builds its own path: phone sign-in, creating
 * the meeting, then a second member joining over raw HTTP, so that there is someone to receive the
 * end. Both tests answer the exit dialog through clickDialogText, which searches the dialog's view
 * tree for a label and clicks it.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.stubs.server.ConferenceServer;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.HomeLogicHandler;
import com.telnevio.weldefen.main.vp.login.PhoneLoginJobTest;
import com.telnevio.weldefen.main.vp.login.PhoneNumberLoginActivity;
import com.telnevio.weldefen.main.vp.meeting.create.CreateMeetingActivity;
import com.telnevio.weldefen.main.vp.verify.VerifyCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Leave a meeting, or end it for everyone as its host. */
@RunWith(ConferenceTestRunner.class)
public class LeaveEndJobTest {

    /** Clicks the first view in the latest dialog whose text is the given one. */
    static boolean clickDialogText(String text) {
        // The latest dialog may still be missing or already dismissed. Returning false here lets
        // an idleUntil loop retry until the dialog is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && clickText(d.getWindow().getDecorView(), text);
    }

    /**
     * Walks the tree depth-first and clicks the first TextView whose text matches exactly.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View target = v;
            // A label often has no click listener of its own, so this climbs to the nearest
            // ancestor that has one. If none does, performClick on the root returns false and the
            // search goes on with the remaining siblings.
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void leaveAsParticipant() throws Exception {
        // The meeting was created by another member, so the app joins as a plain participant.
        InConfTestSupport t = InConfTestSupport.joinMeeting("Weekly");
        try {
            // The creator's host code serves as the peer id when the creator joins the media room.
            String peer = t.peerJoinsMedia(t.server().meeting(t.meeting[0]).hostCode(), "Peer");
            String me = t.myCode();
            ShellTestSupport.passClickGuard(); // past the app's fast-click guard (the join click was just before)
            // The exit button only opens a dialog; the leave itself happens when its
            // leave_conference entry is clicked.
            t.activity.findViewById(R.id.layout_exit).performClick();
            assertTrue(EntryTestSupport.idleUntil(
                    () -> clickDialogText(t.activity.getString(R.string.leave_conference)), 5000));
            // the server sees the quit, the peer sees me go, the page closes
            assertTrue(EntryTestSupport.idleUntil(() -> !t.server().roomPeers(t.meeting[1]).contains(me)
                    && !t.server().meeting(t.meeting[0]).memberCodes().contains(me), 10000));
            // The creator's long poll must contain the peerClosed event for the app's departure.
            assertTrue(t.peerEvents(peer).contains("peerClosed"));
            assertTrue(EntryTestSupport.idleUntil(() -> t.activity.isFinishing(), 5000));
            // the meeting goes on for the others
            assertEquals(2, t.server().meeting(t.meeting[0]).state());
        } finally {
            // Runs even when an assertion fails, so the next test starts without this meeting's
            // session.
            t.stop();
        }
    }

    @Test
    public void endForAllAsHost() throws Exception {
        // Uses its own server instead of joinMeeting because the app must create the meeting to be
        // its host.
        EntryTestSupport srv = EntryTestSupport.start();
        // Declared outside the try so the finally can close it; it stays null if the test fails
        // before the screen exists, and closeScreen accepts null.
        org.robolectric.android.controller.ActivityController<InConfMainActivity> pageController = null;
        try {
            ShellTestSupport.answerPermissionPromptsYes();
            ConferenceServer server = (ConferenceServer) srv.server;
            // the app signs in by phone and creates the meeting, so it is the host
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // With no account signed in, creating a meeting leads to the phone login screen, which
            // the next step waits for.
            HomeLogicHandler.getInstance().createMeeting(home, null);
            PhoneNumberLoginActivity login = Robolectric.buildActivity(PhoneNumberLoginActivity.class,
                    EntryTestSupport.waitForStart(PhoneNumberLoginActivity.class, 5000)).setup().get();
            VerifyCodeActivity verify = PhoneLoginJobTest.sendCode(login, "13900139001");
            // The code typed in is the one the server issued for that phone number.
            PhoneLoginJobTest.enterCode(verify, srv.smsCode("13900139001"));
            CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class,
                    EntryTestSupport.waitForStart(CreateMeetingActivity.class, 10000)).setup().get();
            ShellTestSupport.passClickGuard();
            create.findViewById(R.id.btn_start_meeting).performClick();
            Intent inConf = EntryTestSupport.waitForStart(InConfMainActivity.class, 10000);
            pageController = Robolectric.buildActivity(InConfMainActivity.class, inConf).setup();
            InConfMainActivity page = pageController.get();
            String room = MediaSessionManager.getInstance().getConference().getConfId();
            String inviteId = MediaSessionManager.getInstance().getConference().getConfInviteId();
            String me = AccountMemory.getInstance().getCode();
            // Ending for everyone is offered to the host, so this confirms the app holds that role
            // before going on.
            assertTrue(MediaSessionManager.getInstance().getConference().isHost());
            assertTrue(EntryTestSupport.idleUntil(() -> server.roomPeers(room).contains(me), 15000));

            // a second participant joins the meeting and its media room over HTTP
            String[] visitor = srv.post("/weldefen-ms/user/visitors-to-login", null,
                    "accountId", "peer-" + System.nanoTime(), "uuid", "peer-uuid", "isOversea", "0");
            String peer = com.google.gson.JsonParser.parseString(visitor[0]).getAsJsonObject()
                    .getAsJsonObject("payload").get("code").getAsString();
            srv.post("/weldefen-ms/conference/join-conference", visitor[1],
                    "conferenceInviteId", inviteId, "userConferenceName", "Peer");
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "http://127.0.0.1:" + srv.port + "/server-zendanex/room/join").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // The peer joins the media room with audio and without video. A 200 response confirms
            // it is in the room before the end is sent.
            c.getOutputStream().write(("{\"roomId\":\"" + room + "\",\"peerId\":\"" + peer
                    + "\",\"displayName\":\"Peer\",\"produceAudio\":true,\"produceVideo\":false}").getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());

            // end for all
            ShellTestSupport.passClickGuard();
            page.findViewById(R.id.layout_exit).performClick();
            // On the host's screen the exit dialog offers end_conference, and the server's meeting
            // state must then become 3.
            assertTrue(EntryTestSupport.idleUntil(
                    () -> clickDialogText(page.getString(R.string.end_conference)), 5000));
            assertTrue(EntryTestSupport.idleUntil(() -> server.meeting(inviteId).state() == 3, 10000));
            // the end command and the host's quit go out side by side: the quit can land first
            assertTrue(EntryTestSupport.idleUntil(() -> {
                try {
                    // Each poll opens a fresh request from the start of the room's events. An
                    // IOException counts as not yet, so the loop keeps trying for up to 60
                    // seconds.
                    java.net.HttpURLConnection ev = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                            + srv.port + "/server-zendanex/room/events?roomId=" + room + "&peerId=" + peer
                            + "&after=0&wait=200").openConnection();
                    return new String(ev.getInputStream().readAllBytes(), "UTF-8").contains("conf_dismiss");
                } catch (java.io.IOException e) {
                    return false;
                }
            }, 60000));
            // Once the meeting is ended, the host's screen must finish.
            assertTrue(EntryTestSupport.idleUntil(page::isFinishing, 5000));
            // the app leaves the media room on its own worker thread
            assertTrue(EntryTestSupport.idleUntil(() -> !server.roomPeers(room).contains(me), 60000));
        } finally {
            // Closes the screen, if it was built, together with the process-wide session and
            // account, then stops the server.
            InConfTestSupport.closeScreen(pageController);
            srv.stop();
        }
    }
}
