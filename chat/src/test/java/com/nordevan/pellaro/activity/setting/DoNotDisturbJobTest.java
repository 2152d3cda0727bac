/*
 * Logs one of three server accounts in, waits for the app's SIP core to register, then turns do
 * not disturb on, all day, and white-lists one account through the notification settings screens.
 * The white list entry arrives as a SelectedUsersEvent posted on the default EventBus while the
 * white list screen is open, as the user picker would hand it back. Every screen, the hub
 * included, is then destroyed so the app is in the background, and each other account sends one
 * message over the relay through the support's HTTP endpoints. The stranger's message is awaited
 * in ChatMsgBiz before notifications are counted, so zero means suppressed rather than still in
 * transit.
 */
package com.nordevan.pellaro.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.SelectedUsersEvent;
import com.nordevan.pellaro.view.SwitchView;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.linphone.core.LinphoneCore;

import java.util.Collections;

/**
 * Do not disturb: settings → new message notifications → do not disturb on, all day, one sender on the white
 * list. With the app in the background, a message from another sender raises no notification; one from the white
 * listed sender does.
 */
@RunWith(ChatTestRunner.class)
public class DoNotDisturbJobTest {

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
    public void onlyTheWhiteListedSenderIsNotifiedInsideThePeriod() throws Exception {
        // createAccount returns each account's code, later used as SIP user and as the message's
        // sender and receiver codes.
        String me = support.server.createAccount(2, "13912120000", "secret123", "Mona");
        String stranger = support.server.createAccount(2, "13912121111", "secret456", "Sven");
        String friend = support.server.createAccount(2, "13912122222", "secret789", "Fay");
        Intent hubIntent = ChatTestSupport.loginThroughApp("13912120000", "secret123");
        assertNotNull(hubIntent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().visible();
        // Messages are addressed to this account's SIP registration, so the core must be
        // registered before anything is sent.
        assertTrue("the app's SIP core registers with the relay", ChatTestSupport.idleUntil(() -> CoreHolder.getInstance()
                .registrationState == LinphoneCore.RegistrationState.RegistrationOk, 10000));

        ActivityController<GeneralSettingActivity> settings =
                Robolectric.buildActivity(GeneralSettingActivity.class).setup().visible();
        settings.get().findViewById(R.id.layout_new_message_remind).performClick();
        ActivityController<NewMessageNotificationsAct> notifications = Robolectric.buildActivity(
                NewMessageNotificationsAct.class, ChatTestSupport.startedActivity(NewMessageNotificationsAct.class, 3000))
                .setup().visible();
        // Do not disturb is switched on before its interval screen is opened.
        notifications.get().findViewById(R.id.switchview_message_not_disturb).performClick();
        notifications.get().findViewById(R.id.not_disturb_interval).performClick();
        ActivityController<NoDisturbIntervalActivity> interval = Robolectric.buildActivity(NoDisturbIntervalActivity.class,
                ChatTestSupport.startedActivity(NoDisturbIntervalActivity.class, 3000)).setup().visible();
        SwitchView allDay = interval.get().findViewById(R.id.switchview_all_day);
        // All day keeps the outcome from depending on the clock when the test runs; the assertion
        // confirms the click toggled the switch.
        allDay.performClick();
        assertTrue(allDay.isOpened());
        interval.pause().stop().destroy();
        notifications.get().findViewById(R.id.rl_white_list).performClick();
        ActivityController<NotDisturbWhiteListActivity> whiteList = Robolectric.buildActivity(
                NotDisturbWhiteListActivity.class, ChatTestSupport.startedActivity(NotDisturbWhiteListActivity.class, 3000))
                .setup().visible();
        // what the user picker hands back once the friend is chosen (the picker itself: the shared picker's test)
        User chosen = new User();
        chosen.setCode(friend);
        // Posted while the white list screen is alive so its subscriber can take it; the screen is
        // destroyed only afterwards.
        EventBus.getDefault().post(new SelectedUsersEvent(Collections.singletonList(chosen)));
        whiteList.pause().stop().destroy();
        notifications.pause().stop().destroy();
        settings.pause().stop().destroy();
        // With the hub destroyed as well, no screen of the app is showing when the messages
        // arrive.
        hub.pause().stop().destroy();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        sendOverSip(stranger, "secret456", me, "dnd-1", "are you awake?");
        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        // Waits up to fifteen seconds for the stranger's message with id dnd-1 to be stored.
        assertTrue("the stranger's message arrives", ChatTestSupport.idleUntil(
                () -> messages.isExist(false, stranger, "dnd-1"), 15000));
        // Counted only after the message is stored, so zero is not just a message still on its
        // way.
        assertEquals("inside the period a stranger's message raises no notification",
                0, shadowOf(manager).getAllNotifications().size());

        sendOverSip(friend, "secret789", me, "dnd-2", "call me back");
        // Exactly one: the stranger's message added none, so the count goes from zero to one.
        assertTrue("the white listed sender still gets through", ChatTestSupport.idleUntil(
                () -> shadowOf(manager).getAllNotifications().size() == 1, 8000));
    }

    /** Another account's SIP core registers with the relay and sends a chat MESSAGE. */
    private void sendOverSip(String from, String password, String to, String id, String text) throws Exception {
        // Registers the sender with the relay under its own account and password; the returned reg
        // value names that registration in the message call.
        String reg = support.post("/api/sip/register", null, "user", from, "password", password, "instance", from)
                .get("reg").getAsString();
        long now = System.currentTimeMillis();
        // The JSON is joined by plain concatenation, so ids and texts passed here must hold no
        // quotes or backslashes; the same text fills both content fields.
        String body = "{\"id\":\"" + id + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + from + "\",\"rcode\":\""
                + to + "\",\"time\":" + now + ",\"content\":\"" + text + "\",\"body\":{\"content\":\"" + text + "\"}}";
        // The relay delivers the body to the receiver's SIP registration, with the same id that
        // the stored-message check looks for.
        support.post("/api/sip/message", null, "reg", reg, "to", to, "id", id, "body", body);
    }
}
