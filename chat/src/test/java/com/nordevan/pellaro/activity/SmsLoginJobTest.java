/*
 * Drives a sign-up by SMS code through the real screens under Robolectric, each one built from the
 * intent the screen before it started, so the steps only work in this order. The welcome guide is
 * swiped to its last page, its start opens the register choice, the typed number makes the test
 * server issue a code, and the code page is filled one digit per field. The test reads the issued
 * code straight from the server, derives a wrong code from it, and checks the toast, the next
 * started screen and the stored session. Each test starts its own support in setUp and stops it in
 * tearDown.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.huiyitong.LoginSmsVerifyActivity;
import com.nordevan.pellaro.activity.register.BaseRegisterActivity;
import com.nordevan.pellaro.config.SessionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A new phone number signs up by SMS code on a phone where a user name logged in before. The welcome guide's
 * start leads to the register choice, the phone number typed there gets a code from the server, a wrong code is
 * refused with the server's message, and the right one logs the new account in as a phone login and opens the hub.
 */
@RunWith(ChatTestRunner.class)
public class SmsLoginJobTest {

    private static final String PHONE = "13600421188";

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
    public void newNumberGetsCodeWrongCodeRefusedRightCodeOpensHub() {
        // A login type of 3 is stored before any screen opens, so the final check that it reads 2
        // shows that the SMS login rewrote it.
        SessionConfig.saveLoginType(RuntimeEnvironment.getApplication(), 3);
        ActivityController<WelcomeGuideActivity> guide = Robolectric.buildActivity(WelcomeGuideActivity.class)
                .setup().visible();
        View start = guide.get().findViewById(R.id.but_start);
        ViewPager pager = guide.get().findViewById(R.id.view_pager);
        // Three animated steps from page 0 reach index 3, the fourth page; the start button is
        // then waited for rather than checked at once.
        for (int swipe = 0; swipe < 3; swipe++) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
        assertTrue("the last of the guide's four pages shows its start",
                ChatTestSupport.idleUntil(() -> start.getVisibility() == View.VISIBLE, 3000));
        tap(guide.get(), R.id.but_start);
        Intent registerIntent = ChatTestSupport.startedActivity(BaseRegisterActivity.class, 3000);
        assertNotNull("the guide's start opens the register choice", registerIntent);
        ActivityController<BaseRegisterActivity> register = Robolectric.buildActivity(BaseRegisterActivity.class,
                registerIntent).setup().visible();
        tap(register.get(), R.id.but_jump_register);
        // The phone field is waited for, up to 3 s, after the jump tap; the wait's result is not
        // asserted.
        ChatTestSupport.idleUntil(() -> register.get().findViewById(R.id.cet_phone) != null, 3000);
        ((EditText) register.get().findViewById(R.id.cet_phone)).setText(PHONE);
        tap(register.get(), R.id.but_start);

        Intent verifyIntent = ChatTestSupport.startedActivity(LoginSmsVerifyActivity.class, 8000);
        assertNotNull("the sent code leads to the code page", verifyIntent);
        // The code comes from the test server, so the test knows the right answer without any SMS.
        String code = support.server.smsCode(PHONE);
        assertNotNull("the server issued a code", code);
        ActivityController<LoginSmsVerifyActivity> verify = Robolectric.buildActivity(LoginSmsVerifyActivity.class,
                verifyIntent).setup().visible();
        LoginSmsVerifyActivity page = verify.get();
        int[] fields = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};

        // Adding one and taking the result modulo 10000 keeps four digits and always differs from
        // the real code: "0412" gives 413, then "0413"; "9999" gives 10000 % 10000 = 0, then
        // "0000".
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        typeCode(page, fields, wrong);
        tap(page, R.id.btn_verify);
        assertTrue("the wrong code is refused with the server's message", ChatTestSupport.idleUntil(
                () -> "Wrong or expired code".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // Null here means no hub screen was started after the refusal.
        assertNull(ChatTestSupport.nextStarted(MainActivity.class));

        // the delete key, pressed in the field that holds the focus, empties it and steps back one field
        for (int focused : new int[] {R.id.edit_4, R.id.edit_4, R.id.edit_3, R.id.edit_2}) {
            page.findViewById(focused).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        typeCode(page, fields, code);
        tap(page, R.id.btn_verify);
        assertNotNull("the right code logs in and opens the hub",
                ChatTestSupport.startedActivity(MainActivity.class, 10000));
        // After the right code the session holds the signed-up number, a logged-in flag, and login
        // type 2 in place of the 3 set at the start.
        assertEquals(PHONE, SessionConfig.getPhone(page));
        assertTrue(SessionConfig.isLoggedIn(page));
        assertEquals("a phone login", 2, SessionConfig.getLoginType(page));

        // Controllers are torn down newest first: the code page, then the register choice, then
        // the guide.
        verify.pause().stop().destroy();
        register.pause().stop().destroy();
        guide.pause().stop().destroy();
    }

    /**
     * Puts the i-th character of code into the i-th field, so "0413" fills the fields with 0, 4,
     * 1, 3; a code shorter than fields makes substring throw StringIndexOutOfBoundsException.
     */
    private static void typeCode(LoginSmsVerifyActivity page, int[] fields, String code) {
        for (int i = 0; i < fields.length; i++) {
            ((EditText) page.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }

    private static void tap(android.app.Activity activity, int id) {
        // Right before each click the wall clock is set one second past the uptime clock, and only
        // then is the view found by id and clicked.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        activity.findViewById(id).performClick();
    }
}
