package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.core.CoreHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * SIP registration state: a login registers the account with the server's SIP relay and the registration
 * screen shows it connected; when the network goes the screen shows it disconnected with its reconnect button, a
 * reconnect while offline stays refused, and once the network is back a reconnect (tapped before the system's
 * broadcast) registers the account again and the screen shows it so.
 */
@RunWith(ChatTestRunner.class)
public class SipRegistrationJobTest {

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

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The network goes: the system's connectivity service has no network, then broadcasts the loss. */
    private static void networkLost() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        RuntimeEnvironment.getApplication().sendBroadcast(change);
    }

    @Test
    public void screenFollowsTheRegistrationThroughANetworkLoss() {
        support.server.createAccount(2, "13944440001", "secret123", "Mira");
        assertNotNull("the login lands on the chat hub", ChatTestSupport.loginThroughApp("13944440001", "secret123"));
        assertTrue("the login registers the account with the SIP relay", ChatTestSupport.idleUntil(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk, 8000));

        LinphoneRegisterationActivity.start(RuntimeEnvironment.getApplication());
        ActivityController<LinphoneRegisterationActivity> screen = Robolectric.buildActivity(
                LinphoneRegisterationActivity.class, ChatTestSupport.nextStarted(LinphoneRegisterationActivity.class))
                .setup().visible();
        LinphoneRegisterationActivity page = screen.get();
        TextView tip = page.findViewById(R.id.tv_registered_tip);
        View reconnect = page.findViewById(R.id.id_bt_register_sip);
        assertEquals(page.getString(R.string.linphone_registered_tip), tip.getText().toString());
        assertEquals(View.GONE, reconnect.getVisibility());

        NetworkInfo online = connectivity().getActiveNetworkInfo();
        networkLost();
        assertTrue("without network the screen shows the account disconnected", ChatTestSupport.idleUntil(() ->
                reconnect.getVisibility() == View.VISIBLE, 8000));
        assertEquals(page.getString(R.string.linphone_unregistered_tip), tip.getText().toString());

        reconnect.performClick();
        assertTrue("a reconnect while offline is refused", ChatTestSupport.idleUntil(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationFailed, 8000));
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        assertEquals("Reconnect", ((TextView) reconnect).getText().toString());

        // the network is back, and the user taps reconnect before the system broadcasts it
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        reconnect.performClick();
        assertTrue("with the network back the account registers again", ChatTestSupport.idleUntil(() ->
                reconnect.getVisibility() == View.GONE
                        && CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk,
                60000));
        assertEquals(page.getString(R.string.linphone_registered_tip), tip.getText().toString());

        screen.pause().stop().destroy();
    }
}
