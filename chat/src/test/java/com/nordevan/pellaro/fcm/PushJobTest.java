/*
 * After a login with the hub open, the test hands the app's two FCM services the intents FCM would
 * deliver. A token event goes to AppFirebaseInstanceIDService and a messaging event to
 * AppFirebaseMessagingService. The new token must show up among the server's push tokens for the
 * account. The message, delivered to the server beforehand, must raise a notification with the
 * sender's name and text, and the sync the push wakes must store it locally.
 */
package com.nordevan.pellaro.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Push: with the app open after a login, FCM hands the app a new token and it is registered with the
 * server; a message payload FCM hands in shows the message's notification and wakes the sync that stores it.
 */
@RunWith(ChatTestRunner.class)
public class PushJobTest {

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
    public void fcmTokenIsRegisteredAndAPayloadShowsAndSyncsTheMessage() {
        String me = support.server.createAccount(2, "13955550001", "secret123", "Mira");
        String sender = support.server.createAccount(2, "13955550002", "secret456", "Olek");
        Intent hub = ChatTestSupport.loginThroughApp("13955550001", "secret123");
        assertNotNull("the login lands on the chat hub", hub);
        // The hub stays open for the whole test, so the push arrives while the app runs after a
        // login.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, hub).setup().visible();

        Intent token = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT);
        token.putExtra(FirebaseInstanceIdService.EXTRA_TOKEN, "fcm-token-mira-1");
        // startCommand is given flags 0 and start id 1.
        Robolectric.buildService(AppFirebaseInstanceIDService.class, token).create().startCommand(0, 1);
        assertTrue("the new token is registered with the server", ChatTestSupport.idleUntil(() ->
                support.server.pushTokens(me).containsValue("FCM:fcm-token-mira-1"), 8000));

        String msg = ChatTestSupport.textMessage("push-m1", sender, "Olek", me, "Mira", "lunch at one?");
        // Delivered to the server first, so the sync the push wakes has a message to fetch.
        support.server.deliver(msg);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The count before the push makes the new notification the one at this index, provided
        // nothing else posts one in between.
        int before = shadowOf(notifications).getAllNotifications().size();
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        push.putExtra("from", "fcm-sender");
        // The message JSON is wrapped in an object under "payload" and passed as the "payload"
        // extra.
        push.putExtra("payload", "{\"payload\":" + msg + "}");
        // handleIntent is called directly on the created service, with no start command.
        Robolectric.buildService(AppFirebaseMessagingService.class, push).create().get().handleIntent(push);

        assertTrue("the payload shows the message's notification", ChatTestSupport.idleUntil(() ->
                shadowOf(notifications).getAllNotifications().size() > before, 8000));
        Notification shown = shadowOf(notifications).getAllNotifications().get(before);
        // The title is the sender's display name and the text is the message body.
        assertEquals("Olek", shadowOf(shown).getContentTitle().toString());
        assertEquals("lunch at one?", shadowOf(shown).getContentText().toString());
        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        assertTrue("the woken sync stores the message", ChatTestSupport.idleUntil(() ->
                messages.isExist(false, sender, "push-m1"), 8000));

        main.pause().stop().destroy();
    }
}
