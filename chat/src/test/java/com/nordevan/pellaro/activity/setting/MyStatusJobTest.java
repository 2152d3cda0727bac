/*
 * Drives the status flow end to end under Robolectric against the server that ChatTestSupport
 * starts. It logs in through the app, opens the Me tab and then the status list, and picks a
 * preset. It then adds a custom status on its own screen, picks that too, and checks the header,
 * the server, the Me tab and the settings page. Robolectric only records the screens a click
 * starts, so the test builds each next screen from the recorded intent, and the order of clicks
 * and builds matters. currentOnServer reads the status through a second login rather than from any
 * view.
 */
package com.nordevan.pellaro.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Online status: Me tab → my status; a preset status is picked, a custom one is added (an empty one cannot
 * be saved) and picked; the server keeps it and the Me tab and the settings show it.
 */
@RunWith(ChatTestRunner.class)
public class MyStatusJobTest {

    /**
     * Created in setUp before each test and stopped in tearDown after it.
     */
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
    public void presetAndCustomStatusAreKeptAndShown() throws Exception {
        // The account must exist on the server before the app logs in; currentOnServer logs in
        // again with the same number and password.
        support.server.createAccount(2, "13955556666", "secret123", "Ines");
        // The hub is built from the intent the login started, so it gets that intent's extras.
        Intent hubIntent = ChatTestSupport.loginThroughApp("13955556666", "secret123");
        assertNotNull(hubIntent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_setting).performClick();
        // The Me tab's row is looked up only once idleUntil sees it, with up to 3000 ms for the
        // tab to put its views in place.
        ChatTestSupport.idleUntil(() -> hub.get().findViewById(R.id.rl_mine_my_status) != null, 3000);
        // Captured now and read again after the custom pick, so this same view must be the one
        // that shows the status.
        TextView meStatus = hub.get().findViewById(R.id.my_status_txt);

        hub.get().findViewById(R.id.rl_mine_my_status).performClick();
        // The click only records the start; startedActivity returns the recorded intent within
        // 3000 ms and the test builds the screen from it.
        ActivityController<MyStatusActivity> page = Robolectric.buildActivity(MyStatusActivity.class,
                ChatTestSupport.startedActivity(MyStatusActivity.class, 3000)).setup().visible();
        ListView list = page.get().findViewById(R.id.lv_my_status);
        // The presets appear only after loading, so the test waits up to 5000 ms for a row holding
        // the preset text; a row index of zero or more means it is there.
        assertTrue("the presets load", ChatTestSupport.idleUntil(() -> ChatTestSupport.rowOf(list, "In a meeting") >= 0, 5000));
        TextView current = page.get().findViewById(R.id.id_tv_my_status_current_state);

        pick(list, "In a meeting");
        assertTrue("the header shows the pick",
                ChatTestSupport.idleUntil(() -> "In a meeting".contentEquals(current.getText()), 5000));
        // Checked on the server only after the header shows the pick.
        assertEquals("In a meeting", currentOnServer());

        page.get().findViewById(R.id.ly_foot_view).performClick();
        ActivityController<MyStatusCustomActivity> custom = Robolectric.buildActivity(MyStatusCustomActivity.class,
                ChatTestSupport.startedActivity(MyStatusCustomActivity.class, 3000)).setup().visible();
        EditText input = custom.get().findViewById(R.id.edit_custom);
        // Whitespace alone counts as empty: the save control must already be disabled, so the test
        // never clicks it.
        input.setText("   ");
        assertFalse("an empty status cannot be saved", custom.get().findViewById(R.id.rightLayout).isEnabled());
        input.setText("Gone fishing");
        custom.get().findViewById(R.id.rightLayout).performClick();
        // The custom screen finishing within 5000 ms is taken as the server having accepted the
        // status.
        assertTrue("the server keeps the custom status", ChatTestSupport.idleUntil(() -> custom.get().isFinishing(), 5000));
        // The test tears down every controller it builds itself.
        custom.pause().stop().destroy();
        // The status list must refresh to include the new entry before it can be picked.
        assertTrue("the list shows it", ChatTestSupport.idleUntil(() -> ChatTestSupport.rowOf(list, "Gone fishing") >= 0, 5000));

        pick(list, "Gone fishing");
        assertTrue(ChatTestSupport.idleUntil(() -> "Gone fishing".contentEquals(current.getText()), 5000));
        assertEquals("Gone fishing", currentOnServer());
        // The hub is still alive behind the status page, and its Me tab must catch up within 3000
        // ms.
        assertTrue("the Me tab shows it", ChatTestSupport.idleUntil(() -> "Gone fishing".contentEquals(meStatus.getText()), 3000));
        page.pause().stop().destroy();

        ActivityController<GeneralSettingActivity> settings =
                Robolectric.buildActivity(GeneralSettingActivity.class).setup().visible();
        TextView settingsStatus = settings.get().findViewById(R.id.my_status_txt);
        // Read once with no wait, so the settings page must already show the stored status when it
        // is created.
        assertEquals("the settings show it", "Gone fishing", settingsStatus.getText().toString());
        settings.pause().stop().destroy();
        hub.pause().stop().destroy();
    }

    /**
     * Clicks the row holding the text. Callers wait for the row to appear first, because rowOf is
     * not checked here.
     */
    private static void pick(ListView list, String text) {
        int position = ChatTestSupport.rowOf(list, text);
        ChatTestSupport.row(list, position).performClick();
    }

    private String currentOnServer() {
        // Logs in as the same account a second time, so the answer comes from the server and not
        // from the app's own state.
        String token = support.loginElsewhere(2, "13955556666", "secret123");
        JsonObject envelope = support.serverCall(token, "api/user/status/current");
        // Takes payload.content from the envelope; if the reply has no payload object, the chained
        // call fails with a NullPointerException.
        return envelope.getAsJsonObject("payload").get("content").getAsString();
    }
}
