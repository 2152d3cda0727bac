/*
 * Runs the app's start path against a local server. The splash activity is set up, the test waits
 * for it to start HomeActivity, builds home from that intent and waits until a home fragment is
 * visible. Each test first prepares the account or the cached server list, then checks which
 * fragment home shows, what the config loop cached or applied, or what a join does. setUp resets
 * the account and answers permission prompts yes, which the splash needs before it opens home.
 */
package com.telnevio.weldefen.main.vp.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;
import com.telnevio.weldefen.main.data.serverinfo.ServersCache;
import com.telnevio.weldefen.main.data.serverinfo.ServersConfig;
import com.telnevio.weldefen.main.session.http.ServiceFactory;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.vp.home.logged.LoggedHomeFragment;
import com.telnevio.weldefen.main.vp.home.visitor.VisitorHomeFragment;
import com.telnevio.weldefen.main.vp.meeting.join.JoinMeetingActivity;
import com.zendanex.sdk.ZendaNexManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

/**
 * The start (permission prompt, server discovery) and the home screen the account selects.
 */
@RunWith(ConferenceTestRunner.class)
public class SplashToHomeJobTest {

    private ShellTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ShellTestSupport.start();
        AccountMemory.getInstance().reset();
        ShellTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Runs the splash like a phone start and returns the HomeActivity it opens. */
    private HomeActivity startFromSplash() {
        // The splash is set up through the whole lifecycle, as on a phone start.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] home = new Intent[1];
        ShellTestSupport.idleUntil(() -> {
            Intent next;
            // Drains every started intent and keeps the one naming HomeActivity, so other starts
            // by the splash don't end the wait.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                    home[0] = next;
                }
            }
            return home[0] != null;
        }, 10000);
        assertNotNull("the splash opens the home screen once permission is granted", home[0]);
        assertTrue("the splash finishes itself", splash.get().isFinishing());
        // Home is built from the splash's own intent, so it sees the extras the splash passed.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
        ShellTestSupport.idleUntil(() -> shownFragment(activity) != null, 10000);
        return activity;
    }

    /**
     * Returns the first added fragment that isn't hidden. Home switches pages by hiding fragments,
     * so this is the page on screen.
     */
    private static Fragment shownFragment(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void freshStartShowsVisitorHomeAndLearnsServersFromLocalServer() {
        HomeActivity activity = startFromSplash();

        Fragment shown = shownFragment(activity);
        assertTrue("logged-out user sees the visitor home, got " + shown, shown instanceof VisitorHomeFragment);
        assertNotNull(activity.findViewById(R.id.btn_join_meeting));
        assertNotNull(activity.findViewById(R.id.btn_create_meeting));

        // The config loop asked the local server (first in the cached list) and kept its answer.
        String port = String.valueOf(support.server.getPort());
        // The config loop runs in the background, so this polls. The cached main server port
        // matching the local server's port shows its answer was stored.
        assertTrue("server config fetched and cached", ShellTestSupport.idleUntil(() -> {
            ServersConfig.Servers cached = ServersCache.load();
            return cached != null && port.equals(cached.getSdk_main_server_port());
        }, 10000));
        assertEquals(support.address, ServersCache.load().getWeb_server());
    }

    @Test
    public void serverMovedToAnotherPortOfTheSameHostIsUsedAfterTheStart() throws Exception {
        // The app last knew its web server on another port of this host, closed now.
        String moved = "127.0.0.1:" + closedPort();
        // Points the cached web and media addresses at a closed port. The in-memory server info
        // and the service factory are then reset so the start reads the cache afresh.
        ServersConfig.Servers cached = ServersCache.load();
        cached.setWeb_server(moved);
        cached.setSdk_media_service(moved + "/server-zendanex");
        ServersCache.save(cached);
        ServerInfoMemory.getInstance().reset();
        ServiceFactory.reset();

        HomeActivity activity = startFromSplash();
        // The config loop's answer is applied: the media server, set last, is the live one.
        assertTrue("server config applied", ShellTestSupport.idleUntil(() -> (support.address + "/server-zendanex")
                .equals(ZendaNexManager.getServerConfig().getServerAddress()), 10000));

        // Join meeting signs a visitor in at the web server the answer named and opens the join page.
        ShellTestSupport.passClickGuard();
        activity.findViewById(R.id.btn_join_meeting).performClick();
        assertNotNull(EntryTestSupport.waitForStart(JoinMeetingActivity.class, 10000));
        assertTrue(AccountMemory.getInstance().isVisitor());
    }

    private static int closedPort() throws Exception {
        // Binding port 0 takes a free port from the OS. Closing the socket releases it, so nothing
        // listens there when the app tries it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void phoneLoggedInStartShowsMeetingHistoryHome() throws Exception {
        // Signs in by phone at the server and sets a nickname in memory. Home must then pick the
        // signed-in page and show that name.
        support.phoneLoginAsAppUser("13800000001");
        AccountMemory.getInstance().updateUsername("Alice", true);

        HomeActivity activity = startFromSplash();

        Fragment shown = shownFragment(activity);
        assertTrue("phone-logged-in user sees the meeting history home, got " + shown,
                shown instanceof LoggedHomeFragment);
        TextView nickname = activity.findViewById(R.id.tv_nickname);
        assertEquals("Alice", nickname.getText().toString());
    }

    @Test
    public void visitorSignedInStartShowsVisitorHome() throws Exception {
        // Stores another visitor's token and a login state directly in memory, skipping the login
        // pages.
        String[] peer = support.otherVisitor();
        AccountMemory.getInstance().updateToken(peer[1], false);
        AccountMemory.getInstance().updateLoginState(1, true);

        HomeActivity activity = startFromSplash();

        Fragment shown = shownFragment(activity);
        assertTrue("a visitor sees the visitor home, got " + shown, shown instanceof VisitorHomeFragment);
    }
}
