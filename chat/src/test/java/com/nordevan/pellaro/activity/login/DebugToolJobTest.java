/*
 * Drives the debug tools end to end under Robolectric: it seeds stored push counters, then taps
 * the login page's logo to open DebugToolActi. From there it exercises the log switch, the server
 * environment radio buttons and the unarrived-push page. Each activity is built from the intent
 * the previous one started, as ChatTestSupport.startedActivity reports it. Each is then taken down
 * through pause, stop and destroy before the tools are opened once more with no intent, so only
 * state the app stored itself can make the second page match.
 */
package com.nordevan.pellaro.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.DebugToolActi;
import com.nordevan.pellaro.activity.autostart.DebugUnarrivedPushDataCalculateActivity;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.view.SwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The debug tools, opened by tapping the login page's logo quickly seven times. A switch turned on stays on
 * when the page opens again; a server environment picked there drops the server config of the old one and counts as
 * changed when the page is left; the unarrived-push page shows the stored counters.
 */
@RunWith(ChatTestRunner.class)
public class DebugToolJobTest {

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
    public void logoTapsOpenDebugToolsWhoseSwitchAndEnvPersist() {
        // counters the push accounting left behind: 3 of 12 offline messages came without a push
        RuntimeEnvironment.getApplication().getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
                .putInt("offlineMsgCount", 12).putInt("unarrivedPushCount", 3).putInt("reachTargetCount", 1).commit();
        // Checks the main server before any environment is picked, so the later check that it
        // changed shows the radio button did it.
        assertTrue(ApiUrls.getMainServer().contains("127.0.0.1"));

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().visible();
        // The seven taps run back to back in one loop with no clock advance between them; the
        // debug page is only looked for after all of them.
        for (int tap = 0; tap < 7; tap++) {
            login.get().findViewById(R.id.iv_vanish).performClick();
        }
        // Waits up to three seconds for the debug page's start intent, then builds the page from
        // that intent.
        Intent debugIntent = ChatTestSupport.startedActivity(DebugToolActi.class, 3000);
        assertNotNull("seven quick taps on the logo open the debug tools", debugIntent);

        ActivityController<DebugToolActi> debug = Robolectric.buildActivity(DebugToolActi.class, debugIntent)
                .setup().visible();
        SwitchView log = debug.get().findViewById(R.id.switchview_open_log);
        // The switch starts off here, so the re-opened page can only show it on if the app stored
        // the change.
        assertFalse(log.isOpened());
        log.performClick();
        assertTrue(log.isOpened());
        ((RadioButton) debug.get().findViewById(R.id.test)).performClick();
        assertTrue("the old environment's server config is dropped", ApiUrls.getMainServer().contains("test.example"));

        debug.get().findViewById(R.id.btn_jump_unarrived_push_calculate_page).performClick();
        ActivityController<DebugUnarrivedPushDataCalculateActivity> counters = Robolectric.buildActivity(
                DebugUnarrivedPushDataCalculateActivity.class,
                ChatTestSupport.startedActivity(DebugUnarrivedPushDataCalculateActivity.class, 3000)).setup().visible();
        assertEquals("12", text(counters.get(), R.id.tv_offline_msg_count));
        assertEquals("3", text(counters.get(), R.id.tv_unarrived_push_count));
        // The rate is unarrived pushes over offline messages: 3 / 12 = 0.25, shown with one
        // decimal as 25.0%; the other three views show the stored counts as they are.
        assertEquals("25.0%", text(counters.get(), R.id.tv_unarrived_push_count_rate));
        assertEquals("1", text(counters.get(), R.id.tv_unarrived_push_reach_target_count));
        counters.pause().stop().destroy();

        // Exit is tapped before the lifecycle teardown so whatever the page does on leaving runs
        // first.
        debug.get().findViewById(R.id.btn_exit).performClick();
        debug.pause().stop().destroy();
        login.pause().stop().destroy();

        // Built without an intent, so the switch state and the checked radio button can only come
        // from what the first visit stored.
        ActivityController<DebugToolActi> again = Robolectric.buildActivity(DebugToolActi.class).setup().visible();
        assertTrue("the switch stays on", ((SwitchView) again.get().findViewById(R.id.switchview_open_log)).isOpened());
        assertTrue(((RadioButton) again.get().findViewById(R.id.test)).isChecked());
        assertFalse(((RadioButton) again.get().findViewById(R.id.main)).isChecked());
        again.pause().stop().destroy();
    }

    /**
     * Reads the text a view of the activity shows; the id must name a TextView or the cast throws.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
