/*
 * Runs the app and a second peer in one meeting built by MeetingFixture and checks both
 * directions. The first test registers a ConsumersListener before the app joins. It then follows
 * the host's join, camera pause and leave through the recorded listener calls, ZendaNexFacade
 * consumer lookups and the session's participant list. The second test lets the host join first
 * and reads its event stream to see the app arrive, mute its microphone and leave.
 */
package com.telnevio.weldefen.main.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.zendanex.sdk.listener.ConsumersListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app in a meeting sees a second peer join (consumers, participant list) and leave. */
@RunWith(ConferenceTestRunner.class)
public class MeetingPeersTest {
    private MeetingFixture meeting;

    @Before
    public void setUp() throws Exception {
        meeting = MeetingFixture.start();
    }

    @After
    public void tearDown() throws Exception {
        meeting.stop();
    }

    /**
     * True when any participant in the session's list has the given code; null entries are
     * skipped.
     */
    private boolean listed(String code) {
        // a copy: the session's list changes on the media thread while the test reads it
        for (ParticipantPojo pojo : new ArrayList<>(MediaSessionManager.getInstance().getSession().getParticipantListFromMemory())) {
            if (pojo != null && code.equals(pojo.getCode())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appSeesSecondPeerJoinAndLeave() throws Exception {
        final List<String> seen = new CopyOnWriteArrayList<>();
        // The listener is added before appJoins so no consumer callback is missed. It records
        // entries such as "added <peer> video" for the waits to match.
        MediaSessionManager.getInstance().getConsumersHandler().addListener(new ConsumersListener() {
            @Override
            public void onConsumerAdded(String peerId, String consumerId, String kind) {
                seen.add("added " + peerId + " " + kind);
            }

            @Override
            public void onConsumerRemoved(String peerId, String consumerId, String kind) {
                seen.add("removed " + peerId + " " + kind);
            }

            @Override
            public void onConsumerPaused(String peerId, String consumerId, String kind, String originator) {
                seen.add("paused " + peerId + " " + kind);
            }
        });
        meeting.appJoins();
        // The app has to list itself before the host joins, so a later change in the list can be
        // put down to the host.
        assertTrue("the app lists itself", EntryTestSupport.idleUntil(() -> listed(meeting.appCode), 10000));

        // The join answer also lists the host's producers, which the pause step below needs.
        JsonObject joined = meeting.hostJoinsRoom();
        String host = meeting.hostCode;
        // Passes only once both an audio and a video consumer exist for the host.
        assertTrue(EntryTestSupport.idleUntil(() -> seen.contains("added " + host + " video")
                && seen.contains("added " + host + " audio"), 10000));
        assertNotNull(ZendaNexFacade.getConsumerWrapperByCode(host));
        assertTrue(ZendaNexFacade.isConsumerPlaying(ZendaNexFacade.getConsumerWrapperByCode(host)));
        assertTrue("the participant list syncs from the server", EntryTestSupport.idleUntil(() -> listed(host), 10000));

        // the host pauses its camera: the app's consumer follows
        String videoProducer = null;
        // Takes the id of the host's video producer; with several video producers the last one
        // wins, and with none the id stays null.
        for (int i = 0; i < joined.getAsJsonArray("producers").size(); i++) {
            JsonObject p = joined.getAsJsonArray("producers").get(i).getAsJsonObject();
            if ("video".equals(p.get("kind").getAsString())) {
                videoProducer = p.get("id").getAsString();
            }
        }
        JsonObject pause = new JsonObject();
        pause.addProperty("roomId", meeting.conferenceId);
        pause.addProperty("peerId", host);
        pause.addProperty("producerId", videoProducer);
        pause.addProperty("action", "pause");
        // The pause goes through the media server, which signals the app, so the app's consumer is
        // paused only by that relayed event.
        meeting.media("POST", "/room/producer", pause);
        assertTrue(EntryTestSupport.idleUntil(() -> seen.contains("paused " + host + " video"), 10000));
        assertTrue(ZendaNexFacade.isConsumerPausedByCode(host));

        meeting.hostLeavesRoom();
        assertTrue(EntryTestSupport.idleUntil(() -> seen.contains("removed " + host + " video"), 10000));
        // Once its consumers are removed, the facade no longer finds any for the host.
        assertNull(ZendaNexFacade.getConsumerWrapperByCode(host));
        assertTrue("the participant list drops the peer", EntryTestSupport.idleUntil(() -> !listed(host), 10000));
        // The app itself is still listed after the host leaves.
        assertTrue(listed(meeting.appCode));
    }

    @Test
    public void ownProducersAreSignalled() throws Exception {
        meeting.hostJoinsRoom();
        // A zero wait drains the host's pending events at once, so the search that follows only
        // sees what the app's join produces.
        meeting.hostEvents(0);
        meeting.appJoins();
        // the host sees the app join with a microphone and a camera
        String events = meeting.hostEventsUntil("newPeer", 5000);
        assertTrue(events, events.contains("newPeer"));
        assertTrue(events.contains(meeting.appCode));
        // The app's microphone producer becomes ready once the join has set it up.
        assertTrue(EntryTestSupport.idleUntil(() -> ZendaNexFacade.isProducerReady(ZendaNexFacade.getAudioProducer()), 5000));

        // Muting makes the producer not ready and is signalled to the host as producerPaused.
        ZendaNexFacade.muteMic();
        assertTrue(EntryTestSupport.idleUntil(() -> !ZendaNexFacade.isProducerReady(ZendaNexFacade.getAudioProducer()), 5000));
        events = meeting.hostEventsUntil("producerPaused", 5000);
        assertTrue(events, events.contains("producerPaused"));

        // Destroying the client is what makes the app leave the room; the host sees peerClosed.
        ZendaNexFacade.destroyRoomClient();
        events = meeting.hostEventsUntil("peerClosed", 5000);
        assertTrue(events, events.contains("peerClosed"));
        // Reads the server's room membership by reflection through roomPeers(conferenceId) and
        // checks that its text no longer contains the app's code.
        assertFalse(meeting.server.server.getClass().getMethod("roomPeers", String.class)
                .invoke(meeting.server.server, meeting.conferenceId).toString().contains(meeting.appCode));
        assertEquals(null, ZendaNexFacade.getRoomClient());
    }
}
