/*
 * Walks the register page against the fake server, with one account created on the server first.
 * The form is filled and submitted twice, and each outcome is read from the latest toast, the
 * dialog's OK button, or the intent that starts the login page. The login page is then built from
 * that intent, the new account logs in there, and the session config confirms it.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.config.SessionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Register with an e-mail address on RegisterActivity. An address that has an account already is refused
 * with the server's message; a new one is registered, the success dialog leads to the login page, and the new
 * account logs in there.
 */
@RunWith(ChatTestRunner.class)
public class EmailRegisterJobTest {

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
    public void existingAddressRefusedNewAddressRegistersAndLogsIn() {
        // The account is created with its address in lower case, while the form below types it
        // with capitals. The expected refusal therefore also requires the address to be matched
        // regardless of case.
        String mara = support.server.createAccount(1, "mara.holm@example.net", "Mara2024a", "Mara");

        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class)
                .setup().visible();
        fill(register.get(), "Mara Holm", "Mara.Holm@example.net", "Holm2024b");
        tap(register.get(), R.id.btn_register);
        assertTrue("an address with an account is refused with the server's message", ChatTestSupport.idleUntil(
                () -> "This e-mail address is already registered".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // A refused address must not lead on to the login page.
        assertNull(ChatTestSupport.nextStarted(LoginActivity.class));

        fill(register.get(), "Jonas Brekke", "jonas.brekke@example.net", "Brekke77x");
        tap(register.get(), R.id.btn_register);
        // tapDialogButton is retried until the success dialog is shown and its OK is tapped.
        assertTrue("the new address is registered and the success dialog offers the login",
                ChatTestSupport.idleUntil(() -> ChatTestSupport.tapDialogButton("OK"), 8000));
        Intent loginIntent = ChatTestSupport.startedActivity(LoginActivity.class, 3000);
        assertNotNull(loginIntent);
        // OK both starts the login page and finishes the register page.
        assertTrue(register.get().isFinishing());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent)
                .setup().visible();
        ((EditText) login.get().findViewById(R.id.input_account)).setText("jonas.brekke@example.net");
        ((EditText) login.get().findViewById(R.id.input_password)).setText("Brekke77x");
        tap(login.get(), R.id.btn_login);
        assertNotNull("the new account logs in", ChatTestSupport.startedActivity(MainActivity.class, 10000));
        // The session must belong to the new account, not to the account created first.
        assertNotEquals(mara, SessionConfig.getUserCode());
        // The last e-mail is saved as it was typed at login.
        assertEquals("jonas.brekke@example.net", SessionConfig.getLastEmail(login.get()));

        login.pause().stop().destroy();
        register.pause().stop().destroy();
    }

    /**
     * Writes the same password into both password fields so the confirmation matches.
     */
    private static void fill(RegisterActivity page, String name, String email, String password) {
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        ((EditText) page.findViewById(R.id.et_email)).setText(email);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        ((EditText) page.findViewById(R.id.et_ensure_password)).setText(password);
    }

    private static void tap(android.app.Activity activity, int id) {
        // Moves the wall clock a second past uptime before each click, so taps that follow each
        // other closely are not dropped as a too-fast repeat.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        activity.findViewById(id).performClick();
    }
}
