package com.telnevio.weldefen.main.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telnevio.weldefen.main.framedrop.FreezeEventReporter;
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

/** Job 16 (round-trip figures from timed pings) and the freeze report reaching /user/report. */
@RunWith(ConferenceTestRunner.class)
public class NetQualityAndFreezeTest {
    private MeetingFixture meeting;

    @Before
    public void setUp() throws Exception {
        meeting = MeetingFixture.start();
        meeting.hostJoinsRoom();
        meeting.appJoins();
        assertTrue(EntryTestSupport.idleUntil(() -> ZendaNexFacade.getConsumerWrapperByCode(meeting.hostCode) != null, 10000));
    }

    @After
    public void tearDown() throws Exception {
        meeting.stop();
    }

    @Test
    public void roundTripFiguresComeFromTimedPings() throws Exception {
        String producerId = ZendaNexFacade.getVideoProducer().getId();
        JSONObject first = new JSONObject(ZendaNexFacade.getRoomClient().getProducerStats(producerId));
        JSONObject second = new JSONObject(ZendaNexFacade.getRoomClient().getProducerStats(producerId));
        assertTrue(first.has("roundTripTime"));
        assertTrue(first.getLong("roundTripTime") >= 0 && first.getLong("roundTripTime") < 5000);
        // every figure is a new ping to the server
        assertEquals(first.getInt("packetCount") + 1, second.getInt("packetCount"));
        assertEquals(0, second.getInt("packetsLost"));

        // loopback pings are fast: the best level
        assertEquals(5, LocalRoundTripLag.getCurrentRoundTripLag());
        Map<String, Integer> levels = OtherPeerLagCollector.collectOtherPeerLags(ZendaNexFacade.getRoomClient(),
                Collections.singletonList(map -> map.put("host", meeting.hostCode)));
        assertEquals(Integer.valueOf(5), levels.get(meeting.hostCode));

        // the monitor the app runs delivers the server-checked figures through the dispatcher
        final List<NetQualityStatsByServer> delivered = new CopyOnWriteArrayList<>();
        MediaSessionManager.getInstance().getConsumerQualityHandler().addListener((ServerStatsListener) delivered::add);
        ZendaNexFacade.getNetQualityChecker().startCheckSelfNetQualityByServer();
        assertTrue(EntryTestSupport.idleUntil(() -> !delivered.isEmpty(), 10000));
        assertTrue(delivered.get(0).getLag() >= 0);
        assertEquals(5, delivered.get(0).getLagLevel());
        ZendaNexFacade.getNetQualityChecker().stopCheckSelfNetQualityByServer();

        // without a server the figures are unknown, not made up
        meeting.server.stop();
        JSONObject lost = new JSONObject(ZendaNexFacade.getRoomClient().getProducerStats(producerId));
        assertTrue(!lost.has("roundTripTime"));
        assertEquals(0, LocalRoundTripLag.getCurrentRoundTripLag());
    }

    @Test
    public void freezeReportReachesTheServer() throws Exception {
        new FreezeEventReporter().reportFreeze(640, 360, meeting.hostCode, 2);
        Object server = meeting.server.server;
        assertTrue(EntryTestSupport.idleUntil(() -> {
            try {
                return !((List<?>) server.getClass().getMethod("getReports").invoke(server)).isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        Object report = ((List<?>) server.getClass().getMethod("getReports").invoke(server)).get(0);
        String param = (String) report.getClass().getMethod("reportParam").invoke(report);
        assertNotNull(param);
        JSONObject event = new JSONObject(param);
        assertEquals("freeze", event.getString("type"));
        assertEquals(meeting.conferenceId, event.getString("conferenceId"));
        JSONObject params = event.getJSONObject("params");
        assertEquals(meeting.hostCode, params.getString("sourceUserCode"));
        assertEquals("640x360", params.getString("resolutionRatio"));
        assertTrue(Long.parseLong(params.getString("network")) >= 0);
    }
}
