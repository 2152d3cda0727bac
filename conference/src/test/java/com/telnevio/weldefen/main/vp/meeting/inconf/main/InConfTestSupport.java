package com.telnevio.weldefen.main.vp.meeting.inconf.main;


import android.content.Intent;
import android.widget.EditText;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.stubs.server.ConferenceServer;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.meeting.join.JoinMeetingActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Brings the app into a meeting the way a user does (home, join by id, meeting screen) while a
 * second participant, driven over plain HTTP against the stand-in server, created the meeting and
 * joins its media room.
 */
final class InConfTestSupport {
    final EntryTestSupport srv;
    /** {inviteId, conferenceUri (= media room id), peer token, payload json} */
    final String[] meeting;
    ActivityController<InConfMainActivity> controller;
    InConfMainActivity activity;
    InConfMainFragment fragment;

    private InConfTestSupport(EntryTestSupport srv, String[] meeting) {
        this.srv = srv;
        this.meeting = meeting;
    }

    static InConfTestSupport joinMeeting(String topic) throws Exception {
        EntryTestSupport srv = EntryTestSupport.start();
        ShellTestSupport.answerPermissionPromptsYes();
        InConfTestSupport t = new InConfTestSupport(srv, srv.otherPeerCreatesMeeting(topic));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EntryTestSupport.homePresenter(home).joinMeeting(home);
        JoinMeetingActivity page = Robolectric.buildActivity(JoinMeetingActivity.class,
                EntryTestSupport.waitForStart(JoinMeetingActivity.class, 10000)).setup().get();
        ((EditText) page.findViewById(R.id.cet_nick_name)).setText("Ann");
        ((EditText) page.findViewById(R.id.cet_meeting_id)).setText(t.meeting[0]);
        ShellTestSupport.passClickGuard();
        page.findViewById(R.id.btn_join_conference).performClick();
        Intent inConf = EntryTestSupport.waitForStart(InConfMainActivity.class, 10000);
        t.controller = Robolectric.buildActivity(InConfMainActivity.class, inConf).setup();
        t.activity = t.controller.get();
        t.fragment = t.activity.fragment;
        if (!EntryTestSupport.idleUntil(() -> t.server().roomPeers(t.roomId()).contains(t.myCode()), 15000)) {
            throw new AssertionError("the app did not join the media room");
        }
        return t;
    }

    ConferenceServer server() {
        return (ConferenceServer) srv.server;
    }

    String roomId() {
        return MediaSessionManager.getInstance().getConference().getConfId();
    }

    String myCode() {
        return AccountMemory.getInstance().getCode();
    }

    /** The meeting's creator joins the media room with audio and video (signalling protocol). */
    String peerJoinsMedia(String peerId, String name) throws Exception {
        media("/room/join", "{\"roomId\":\"" + roomId() + "\",\"peerId\":\"" + peerId + "\",\"displayName\":\""
                + name + "\",\"produceAudio\":true,\"produceVideo\":true}");
        return peerId;
    }

    void peerLeavesMedia(String peerId) throws Exception {
        media("/room/leave", "{\"roomId\":\"" + roomId() + "\",\"peerId\":\"" + peerId + "\"}");
    }

    /** The room's events as the given peer sees them (long poll, answered at once when some exist). */
    String peerEvents(String peerId) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + srv.port
                + "/server-zendanex/room/events?roomId=" + roomId() + "&peerId=" + peerId + "&after=0&wait=200")
                .openConnection();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    String media(String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + srv.port + "/server-zendanex" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes("UTF-8"));
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), "UTF-8");
    }

    int gridCount() {
        return fragment.participantAdapter == null ? 0 : fragment.participantAdapter.getItemCount();
    }

    /**
     * Closes the meeting screen (its presenters drop their listeners on the process-wide media
     * session) and what the app keeps for the process, so no screen of this test goes on reacting
     * to the next test's meeting (tests share one JVM).
     */
    void stop() throws Exception {
        closeScreen(controller);
        srv.stop();
    }

    static void closeScreen(ActivityController<?> c) {
        try {
            if (c != null && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        } catch (RuntimeException e) {
            // a screen that already finished itself
        }
        com.telnevio.weldefen.main.media.ZendaNexFacade.destroyRoomClient();
        MediaSessionManager.getInstance().release();
        AccountMemory.getInstance().reset();
    }
}
