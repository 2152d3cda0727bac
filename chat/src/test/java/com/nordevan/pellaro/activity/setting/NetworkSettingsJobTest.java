/*
 * Checks that the TCP tunnel switch on the network page is stored and read back. After a login it
 * goes from settings to NetworkSetActivity, turns the switch on, and confirms that
 * AppConfig.isTcpMode reports it for the application context. A second page, built separately,
 * must then show the switch on from the saved setting, and turning it off there clears TCP mode
 * again.
 */
package com.nordevan.pellaro.activity.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.NetworkSetActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.view.SwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Network settings: settings → network; the TCP tunnel switch is kept (calls then run in TCP mode) and
 * shows its saved state when the page opens again; switching it off again ends TCP mode.
 */
@RunWith(ChatTestRunner.class)
public class NetworkSettingsJobTest {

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
    public void tcpTunnelSwitchIsKept() {
        support.server.createAccount(2, "13977778888", "secret123", "Noor");
        // The login must succeed before settings opens, because the pages read the logged-in
        // account.
        assertNotNull(ChatTestSupport.loginThroughApp("13977778888", "secret123"));
        ActivityController<GeneralSettingActivity> settings =
                Robolectric.buildActivity(GeneralSettingActivity.class).setup().visible();
        settings.get().findViewById(R.id.layout_network_set).performClick();
        ActivityController<NetworkSetActivity> network = Robolectric.buildActivity(NetworkSetActivity.class,
                ChatTestSupport.startedActivity(NetworkSetActivity.class, 3000)).setup().visible();
        SwitchView tunnel = network.get().findViewById(R.id.switchview_tcp_tunnel);
        // The switch starts off; a stored "on" left over from earlier would fail here.
        assertFalse(tunnel.isOpened());
        tunnel.performClick();
        assertTrue(tunnel.isOpened());
        // The setting is read through AppConfig and not from the view, so this shows what calls
        // will use.
        assertTrue("calls run in TCP mode", AppConfig.isTcpMode(RuntimeEnvironment.getApplication()));
        network.pause().stop().destroy();

        // Built without the recorded intent and not made visible: its switch state can come only
        // from what the first page stored.
        ActivityController<NetworkSetActivity> again = Robolectric.buildActivity(NetworkSetActivity.class).setup();
        SwitchView kept = again.get().findViewById(R.id.switchview_tcp_tunnel);
        assertTrue("the page shows the kept setting", kept.isOpened());
        // Switched off again, so the stored setting ends the test as it began.
        kept.performClick();
        assertFalse(kept.isOpened());
        assertFalse(AppConfig.isTcpMode(RuntimeEnvironment.getApplication()));
        again.pause().stop().destroy();
        settings.pause().stop().destroy();
    }
}
