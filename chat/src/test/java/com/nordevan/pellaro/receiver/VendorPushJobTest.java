/*
 * Drives the app's MiPush and HMS push receivers by sending the broadcasts the system would send.
 * Each test first creates accounts on the support's server and logs in through the app. It then
 * broadcasts a push intent and polls with idleUntil, for at most 8000 ms, for the effect on the
 * server's stored tokens or on the SIP core's registration state. setUp must run before any test,
 * because every test reads support.server.
 */
package com.nordevan.pellaro.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.hms.support.api.push.PushReceiver;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.core.CoreHolder;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Push through the MiPush and HMS receivers, as the system hands their broadcasts in: the MiPush
 * registration's id and the HMS token are registered with the server; a call pushed by MiPush to an app whose process
 * had ended brings its SIP registration back, so that the waiting call can reach it.
 */
@RunWith(ChatTestRunner.class)
public class VendorPushJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        // A fresh support is started for each test, and tearDown stops it.
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void miPushRegistersItsIdAndACallPushRegistersSipAgain() {
        // createAccount returns the account's code, which keys pushTokens and fills the payload's
        // rcode.
        String me = support.server.createAccount(2, "13955560001", "secret123", "Mira");
        String caller = support.server.createAccount(2, "13955560002", "secret456", "Olek");
        assertNotNull("the login lands on the chat hub", ChatTestSupport.loginThroughApp("13955560001", "secret123"));

        Intent registered = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        // A "register" command whose only argument is the registration id, with result code 0 and
        // a null reason.
        registered.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage("register", List.of("mi-reg-mira-1"), 0, null));
        RuntimeEnvironment.getApplication().sendBroadcast(registered);
        // The server keeps the id prefixed with its vendor, so "mi-reg-mira-1" is stored as
        // "MIUI:mi-reg-mira-1".
        assertTrue("the registration id is registered with the server", ChatTestSupport.idleUntil(() ->
                support.server.pushTokens(me).containsValue("MIUI:mi-reg-mira-1"), 8000));

        // the app's process ends; a caller's call is pushed as a pass-through message
        ChatTestSupport.endAppProcess();
        // The core starts this step unregistered, so the later RegistrationOk can only come from
        // the pushed call.
        assertEquals(LinphoneCore.RegistrationState.RegistrationNone, CoreHolder.getInstance().registrationState);
        long now = System.currentTimeMillis();
        MiPushMessage call = new MiPushMessage();
        // The payload's type is "call", with scode the caller and rcode the receiver; now fills
        // both time (a number) and timeval (a string).
        call.setContent("{\"payload\":{\"id\":\"push-c1\",\"cate\":\"msg\",\"type\":\"call\",\"scode\":\"" + caller
                + "\",\"sname\":\"Olek\",\"rcode\":\"" + me + "\",\"time\":" + now + ",\"timeval\":\"" + now + "\"}}");
        Intent pushed = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        // EXTRA_MESSAGE carries a pass-through message, where the registration above used
        // EXTRA_COMMAND.
        pushed.putExtra(PushMessageReceiver.EXTRA_MESSAGE, call);
        RuntimeEnvironment.getApplication().sendBroadcast(pushed);
        assertTrue("the app's SIP core registers with the relay again", ChatTestSupport.idleUntil(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk, 8000));
    }

    @Test
    public void hmsTokenIsRegisteredWithTheServer() {
        String me = support.server.createAccount(2, "13955570001", "secret123", "Mira");
        Intent hub = ChatTestSupport.loginThroughApp("13955570001", "secret123");
        assertNotNull("the login lands on the chat hub", hub);
        // The hub stays open while the token arrives and is torn down at the end of the test.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, hub).setup().visible();

        Intent token = new Intent(PushReceiver.ACTION_TOKEN);
        token.putExtra(PushReceiver.EXTRA_TOKEN, "hms-token-mira-1");
        token.putExtra("belongId", "101");
        RuntimeEnvironment.getApplication().sendBroadcast(token);
        // The HMS token is stored with the prefix "EMUI:".
        assertTrue("the token is registered with the server", ChatTestSupport.idleUntil(() ->
                support.server.pushTokens(me).containsValue("EMUI:hms-token-mira-1"), 8000));

        main.pause().stop().destroy();
    }
}
