/*
 * Runs the network check from the settings hub against the local server, which is put in the app's
 * server list before each test. The page first shows its start state, then runs for up to a minute
 * until the result panel appears. Each expected row value comes from asking the same network
 * utility questions the page asks, so the test passes whether or not this machine has a
 * connection, ping or name lookup. A recheck returns the page to its start state.
 */
package com.telnevio.weldefen.main.vp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.setting.general.GeneralSettingActivity;
import com.telnevio.weldefen.main.vp.setting.netcheck.NetCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

/**
 * Job: the network check from the hub, run against this machine's stand-in server (the first
 * entry of the server list the app holds). What this machine answers (lookup, ping) decides the
 * rows; the test asks the same questions and expects the page to show them.
 */
@RunWith(ConferenceTestRunner.class)
public class NetCheckJobTest {
    private EntryTestSupport srv;

    @Before
    public void setUp() throws Exception {
        srv = SettingsTestSupport.startServer();
        // Puts the local server into the app's server list so the check targets it.
        SettingsTestSupport.useServerList(srv);
    }

    @After
    public void tearDown() throws Exception {
        srv.stop();
    }

    /**
     * The id must belong to a TextView, or the cast throws.
     */
    private static String text(NetCheckActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int color(NetCheckActivity page, int id) {
        return ((TextView) page.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void networkCheckShowsEachResultAndTheLagLevel() throws Exception {
        GeneralSettingActivity hub = SettingsTestSupport.openHub(SettingsTestSupport.home());
        SettingsTestSupport.click(hub.findViewById(R.id.layout_net_check));
        NetCheckActivity page = SettingsTestSupport.launch(NetCheckActivity.class);

        // Before a click, the start view is showing with the detection title.
        assertEquals(page.getString(R.string.network_detection), text(page, R.id.tv_check_step));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_net_checking).getVisibility());

        SettingsTestSupport.click(page.findViewById(R.id.layout_start_check));
        // The wait allows up to 60 s because ping and lookup run for real.
        assertTrue(EntryTestSupport.idleUntil(
                () -> page.findViewById(R.id.layout_net_check_result).getVisibility() == View.VISIBLE, 60000));
        // Once the results show, the checking view is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.layout_net_checking).getVisibility());

        int green = page.getResources().getColor(R.color.lag_level_green);
        int red = page.getResources().getColor(R.color.lag_level_red);
        // The permission row is expected to read normal in green, whatever the network state.
        assertEquals(page.getString(R.string.normal), text(page, R.id.tv_net_permission));
        assertEquals(green, color(page, R.id.tv_net_permission));
        // The expected text follows the machine's own connection state.
        String connected = NetworkUtils.isConnected() ? page.getString(R.string.normal) : page.getString(R.string.abnormal);
        assertEquals(connected, text(page, R.id.tv_net_connected));

        // the config loop may reorder the list while the check runs; the local server stays in it
        String host = "127.0.0.1:" + srv.port;
        // Only membership is checked, not position.
        assertTrue(ServerInfoMemory.getInstance().getAvailableIpList().contains(host));
        // ping row and the page verdict
        if (NetworkUtils.isAvailableByPing(host)) {
            assertTrue(text(page, R.id.tv_ping_server).endsWith("ms"));
        } else {
            assertEquals("-", text(page, R.id.tv_ping_server));
            assertEquals(red, color(page, R.id.tv_ping_server));
            assertEquals(page.getString(R.string.no_internet_connection), text(page, R.id.tv_check_net_title));
            assertEquals(page.getString(R.string.network_error_description), text(page, R.id.tv_check_net_sub_title));
        }
        // lookup row
        if (NetworkUtils.isAvailableByDns(host)) {
            assertTrue(text(page, R.id.tv_dns).endsWith("ms"));
        } else {
            assertEquals("-", text(page, R.id.tv_dns));
            assertEquals(red, color(page, R.id.tv_dns));
        }

        // check again: back to the start state
        SettingsTestSupport.click(page.findViewById(R.id.btn_recheck));
        // The start state returns at once on recheck, without idling.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_net_checking).getVisibility());
        assertEquals(page.getString(R.string.please_click_to_start_testing), text(page, R.id.tv_check_description));
    }
}
