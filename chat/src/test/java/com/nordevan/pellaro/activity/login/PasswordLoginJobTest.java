/*
 * Creates two accounts on the test server, one under a user name and one under an e-mail address,
 * and logs in with each through a fresh LoginActivity. The first page is tried with a wrong
 * password before the right one. It must show the refusal toast, start no hub and stay open. Every
 * login goes through typeAndLogin, which fills both fields and taps the button.
 */
package com.nordevan.pellaro.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.config.SessionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in with a user name or an e-mail address and a password typed into LoginActivity. A wrong password
 * shows the server's message and stays on the page; the right one lands on the hub with the account stored.
 */
@RunWith(ChatTestRunner.class)
public class PasswordLoginJobTest {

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
    public void userNameAndEmailLoginsReachHubWrongPasswordShowsServerMessage() {
        // The number given first to createAccount, 3 here, is what getLoginType must report after
        // this user-name login.
        String fox = support.server.createAccount(3, "harbor_fox", "Fox2024pw", "Fox");
        String lena = support.server.createAccount(1, "lena.ost@example.org", "Lena2024x", "Lena");

        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup().visible();
        // This password differs from the stored one only in its last two characters.
        typeAndLogin(first.get(), "harbor_fox", "Fox2024xx");
        assertTrue("the server's refusal is shown", ChatTestSupport.idleUntil(
                () -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertNull("a refused login opens no hub", ChatTestSupport.nextStarted(MainActivity.class));
        // A refused login leaves the page open, so the same page is reused for the right password.
        assertFalse(first.get().isFinishing());

        typeAndLogin(first.get(), "harbor_fox", "Fox2024pw");
        Intent hub = ChatTestSupport.startedActivity(MainActivity.class, 10000);
        assertNotNull("the user-name login lands on the hub", hub);
        assertEquals(fox, SessionConfig.getUserCode());
        assertEquals(3, SessionConfig.getLoginType(first.get()));
        first.pause().stop().destroy();

        ActivityController<LoginActivity> second = Robolectric.buildActivity(LoginActivity.class).setup().visible();
        // The address is typed in mixed case but stored in lower case; the login must still pass,
        // and getLastEmail must return the lower-case form.
        typeAndLogin(second.get(), "Lena.Ost@Example.org", "Lena2024x");
        Intent lenaHub = ChatTestSupport.startedActivity(MainActivity.class, 10000);
        assertNotNull("the e-mail login lands on the hub", lenaHub);
        assertEquals(lena, SessionConfig.getUserCode());
        assertEquals("lena.ost@example.org", SessionConfig.getLastEmail(second.get()));
        second.pause().stop().destroy();
        // Opens the hub from the e-mail login's intent to check the Me tab's unbind tip.
        MainActivity main = support.open(MainActivity.class, lenaHub);
        main.findViewById(R.id.radio_btn_setting).performClick();
        assertFalse("the Me tab asks the account logged in with its bound e-mail to bind nothing",
                main.findViewById(R.id.tv_unbind_tip).isShown());
    }

    private static void typeAndLogin(LoginActivity login, String account, String password) {
        // Advances the Robolectric clock a second past the uptime before typing and tapping, so
        // the repeat login on the first page falls a second after the earlier one.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }
}
