/*
 * Checks the round-trip figures the app's media layer reports while the host and the app share a
 * meeting: producer stats, the lag level of the app and of other peers, and the server-checked
 * figures given to listeners. setUp waits for the host's consumer so the app has fully joined
 * before any figure is read. The test ends by stopping the server to show that figures read
 * afterwards are absent or zero.
 */
package com.telnevio.weldefen.main.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.zendanex.sdk.netquality.callback.ServerStatsListener;
import com.zendanex.sdk.netquality.check.LocalRoundTripLag;
import com.zendanex.sdk.netquality.check.OtherPeerLagCollector;
import com.zendanex.sdk.netquality.stats.NetQualityStatsByServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Round-trip figures from timed pings. */
@RunWith(ConferenceTestRunner.class)
public class NetQualityAndFreezeTest {
    private MeetingFixture meeting;

    @Before
    public void setUp() throws Exception {
        meeting = MeetingFixture.start();
        meeting.hostJoinsRoom();
        meeting.appJoins();
        // A consumer for the host shows the app's join and the media exchange have completed.
        assertTrue(EntryTestSupport.idleUntil(() -> ZendaNexFacade.getConsumerWrapperByCode(meeting.hostCode) != null, 10000));
    }

    @After
    public void tearDown() throws Exception {
        meeting.stop();
    }

    @Test
    public void roundTripFiguresComeFromTimedPings() throws Exception {
        String producerId = ZendaNexFacade.getVideoProducer().getId();
        // Two reads in a row, each of which should cause a fresh ping.
        JSONObject first = new JSONObject(ZendaNexFacade.getRoomClient().getProducerStats(producerId));
        JSONObject second = new JSONObject(ZendaNexFacade.getRoomClient().getProducerStats(producerId));
        assertTrue(first.has("roundTripTime"));
        // The round trip must be non-negative and below 5000 ms to be believable on loopback.
        assertTrue(first.getLong("roundTripTime") >= 0 && first.getLong("roundTripTime") < 5000);
        // every figure is a new ping to the server
        assertEquals(first.getInt("packetCount") + 1, second.getInt("packetCount"));
        assertEquals(0, second.getInt("packetsLost"));

        // loopback pings are fast: the best level
        assertEquals(5, LocalRoundTripLag.getCurrentRoundTripLag());
        // The collector takes providers that fill a map of role to peer code; here one maps "host"
        // to the host's code, and the result is keyed by that code.
        Map<String, Integer> levels = OtherPeerLagCollector.collectOtherPeerLags(ZendaNexFacade.getRoomClient(),
                Collections.singletonList(map -> map.put("host", meeting.hostCode)));
        assertEquals(Integer.valueOf(5), levels.get(meeting.hostCode));

        // the monitor the app runs delivers the server-checked figures through the dispatcher
        final List<NetQualityStatsByServer> delivered = new CopyOnWriteArrayList<>();
        // The cast picks the ServerStatsListener type for the method reference, so addListener
        // receives that listener kind.
        MediaSessionManager.getInstance().getConsumerQualityHandler().addListener((ServerStatsListener) delivered::add);
        ZendaNexFacade.getNetQualityChecker().startCheckSelfNetQualityByServer();
        assertTrue(EntryTestSupport.idleUntil(() -> !delivered.isEmpty(), 10000));
        // The first delivered figure must carry a non-negative lag rated at level 5.
        assertTrue(delivered.get(0).getLag() >= 0);
        assertEquals(5, delivered.get(0).getLagLevel());
        // The server-side check is stopped before the server itself is shut down below.
        ZendaNexFacade.getNetQualityChecker().stopCheckSelfNetQualityByServer();

        // without a server the figures are unknown, not made up
        meeting.server.stop();
        // With the server gone, the stats carry no roundTripTime at all.
        JSONObject lost = new JSONObject(ZendaNexFacade.getRoomClient().getProducerStats(producerId));
        assertTrue(!lost.has("roundTripTime"));
        // An unknown lag gives level 0, below every measured level.
        assertEquals(0, LocalRoundTripLag.getCurrentRoundTripLag());
    }
}
