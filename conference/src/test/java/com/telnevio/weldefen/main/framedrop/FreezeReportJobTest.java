package com.telnevio.weldefen.main.framedrop;

import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnevio.stubs.server.ConferenceServer;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeetingTestBase;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.RemotePeer;
import com.telnevio.weldefen.main.widget.SurfaceViewRendererWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The freeze report. In the meeting, a playing camera whose tile renders no frames (the
 * stand-in sends none) is reported to /user/report; a paused camera and a member who left are not.
 */
@RunWith(ConferenceTestRunner.class)
public class FreezeReportJobTest extends HostMeetingTestBase {

    static boolean shown(String code) {
        for (SurfaceViewRendererWrapper r : MediaSessionManager.getInstance().getRemoteVideoViews().values()) {
            if (code.equals(r.getSurfaceViewRendererTagCode())) {
                return true;
            }
        }
        return false;
    }

    /** The streams reported since the given number of reports. */
    static Set<String> reported(ConferenceServer server, int since) {
        Set<String> codes = new HashSet<>();
        List<ConferenceServer.Report> all = server.getReports();
        for (ConferenceServer.Report report : all.subList(since, all.size())) {
            codes.add(event(report).getAsJsonObject("params").get("sourceUserCode").getAsString());
        }
        return codes;
    }

    static JsonObject event(ConferenceServer.Report report) {
        return JsonParser.parseString(report.reportParam()).getAsJsonObject();
    }

    /** The live threads of the monitor (its counting and its reporting thread). */
    static int monitorThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("FrameDroped")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void leavingTheMeetingEndsTheMonitorThreads() throws Exception {
        int before = monitorThreads();
        m = HostMeeting.appCreates("13900139018");
        assertTrue(idle(() -> monitorThreads() == before + 2, 10000));
        m.stop(); // closes the meeting screen
        m = null;
        assertTrue(idle(() -> monitorThreads() == before, 10000));
    }

    @Test
    public void playingStreamsWithoutFramesAreReported() throws Exception {
        m = HostMeeting.appCreates("13900139017");
        RemotePeer jun = m.peerJoins("Jun", true, true);
        RemotePeer elif = m.peerJoins("Elif", true, true);
        RemotePeer cat = m.peerJoins("Cat", true, true);
        RemotePeer dan = m.peerJoins("Dan", true, true);
        for (RemotePeer p : List.of(jun, elif, cat)) {
            assertTrue(p.name, idle(() -> shown(p.code), 15000));
        }

        // Cat switches her camera off and Dan leaves
        cat.producer("video", "pause");
        dan.leaveRoom();
        assertTrue(idle(() -> ZendaNexFacade.isConsumerPausedByCode(cat.code)
                && ZendaNexFacade.getConsumerWrapperByCode(dan.code) == null, 10000));
        idle(() -> false, 300); // a report already on its way lands first
        int since = m.server().getReports().size();

        // the monitor counts frames every 4 s of the app's clock and reports at most every 10 s of
        // the wall clock: let both run
        assertTrue(idle(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return reported(m.server(), since).containsAll(Set.of(jun.code, elif.code));
        }, 30000));
        Set<String> codes = reported(m.server(), since);
        assertFalse(codes.toString(), codes.contains(cat.code));
        assertFalse(codes.contains(dan.code));
        assertFalse(codes.contains(HostMeeting.myCode()));

        JsonObject event = event(m.server().getReports().get(since));
        assertEquals("freeze", event.get("type").getAsString());
        assertEquals(m.roomId(), event.get("conferenceId").getAsString());
        assertTrue(Long.parseLong(event.getAsJsonObject("params").get("network").getAsString()) >= 0);
    }
}
