/*
 * Checks the title bar's network quality indicator and the sheet it opens in a meeting the app has
 * joined. A peer joins the media room so the app has media traffic. The test then waits for the
 * indicator to show, opens the sheet and polls until its lag figure is filled. Against a local
 * server the description must be the best of the three levels.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.network.SelfNetQualityCheckByServerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

/** Network quality indicator in the title bar and its sheet with the figures. */
@RunWith(ConferenceTestRunner.class)
public class NetQualityJobTest {
    /**
     * Fresh joined meeting for each test, closed again in tearDown.
     */
    private InConfTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = InConfTestSupport.joinMeeting("Standup");
    }

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    @Test
    public void indicatorAndSheet() throws Exception {
        // With the creator in the media room, the app's link to the media server carries traffic
        // that can be measured.
        t.peerJoinsMedia(t.server().meeting(t.meeting[0]).hostCode(), "Peer");
        // the local lag level (round trips to the media server) lights the indicator
        assertTrue(EntryTestSupport.idleUntil(
                () -> t.fragment.netQualityLevelIcon.getVisibility() == View.VISIBLE, 20000));

        ShellTestSupport.passClickGuard();
        t.fragment.netQualityLevelIcon.performClick();
        // One-element holder so the polling lambda can hand the sheet it finds back to the test.
        final SelfNetQualityCheckByServerFragment[] sheet = new SelfNetQualityCheckByServerFragment[1];
        assertTrue(EntryTestSupport.idleUntil(() -> {
            for (androidx.fragment.app.Fragment f : t.fragment.getChildFragmentManager().getFragments()) {
                // The sheet appears among the child fragments before its view exists, so a sheet
                // without a view is skipped until a later poll.
                if (f instanceof SelfNetQualityCheckByServerFragment && f.getView() != null) {
                    sheet[0] = (SelfNetQualityCheckByServerFragment) f;
                    return true;
                }
            }
            return false;
        }, 5000));
        View v = sheet[0].getView();
        TextView lag = v.findViewById(R.id.tv_lag_value);
        // "--" is what the field shows before the first figures arrive.
        assertTrue(EntryTestSupport.idleUntil(() -> !"--".equals(lag.getText().toString()), 20000));
        // The lag must be whole milliseconds, such as "12ms".
        assertTrue(lag.getText().toString().matches("\\d+ms"));
        assertTrue(((TextView) v.findViewById(R.id.tv_packet_loss_rate_value)).getText().toString().endsWith("%"));
        String description = ((TextView) v.findViewById(R.id.tv_net_description)).getText().toString();
        assertNotNull(description);
        // First checks that the description is one of the three known texts, then asserts the
        // specific best one.
        assertTrue(description.equals(t.activity.getString(R.string.network_connection_is_normal))
                || description.equals(t.activity.getString(R.string.network_delay_please_check_settings))
                || description.equals(t.activity.getString(R.string.network_error_failed_to_connect)));
        // a local server answers fast: the level is the best one
        assertEquals(t.activity.getString(R.string.network_connection_is_normal), description);
    }
}
