package com.nordevan.pellaro.activity.call;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.core.CoreHolder;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The other party of the call tests: a second account's SIP core (ChatTestSupport.peerCore), the last call it saw,
 * the states its calls went through and the chat messages it received.
 */
public final class CallPeer {

    public final LinphoneCore core;
    public final List<LinphoneCall.State> states = new CopyOnWriteArrayList<>();
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public volatile LinphoneCall call;

    public CallPeer(ChatTestSupport support, String code, String password) throws Exception {
        core = support.peerCore(code, password, new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                CallPeer.this.call = call;
                states.add(state);
            }

            @Override
            public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
                messages.add(message.getText());
            }
        });
    }

    /** Whether this core is registered with the server's relay. */
    public boolean registered() {
        return core.getDefaultProxyConfig().getState() == LinphoneCore.RegistrationState.RegistrationOk;
    }

    /** The user logs in through the app and lands on the chat hub, where the app's core and this one register. */
    public ActivityController<MainActivity> logInUntilBothRegister(String account, String password) {
        Intent hub = ChatTestSupport.loginThroughApp(account, password);
        assertNotNull("the login lands on the chat hub", hub);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, hub).setup().visible();
        assertTrue("both cores register with the relay", until(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk
                        && registered()));
        return main;
    }

    /** Runs the app and this core (as a phone's main loop would) until the condition holds, a minute at most. */
    public boolean until(BooleanSupplier condition) {
        return ChatTestSupport.idleUntil(() -> {
            core.iterate();
            return condition.getAsBoolean();
        }, 60000);
    }
}
