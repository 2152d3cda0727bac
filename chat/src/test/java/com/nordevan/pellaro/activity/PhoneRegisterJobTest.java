/*
 * Drives phone-number registration end to end under Robolectric against the test server held by
 * ChatTestSupport. Each screen is built from the Intent the previous screen started, then its
 * fields are filled and its buttons clicked through tap. The refused number must start no SMS
 * screen. The new number's code is read from the server and typed one digit per box, and the
 * resulting account must then log in with the password chosen at set-up. setUp creates a fresh
 * support before the test and tearDown stops it, so server accounts live for one test only.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Register with a phone number and SMS code (RegisterByNumberActivity → SmsVerifyActivity →
 * SetUpAccountActivity). A number that has an account already is refused with the server's message; a new number
 * gets a code, sets up its name and password, and then logs in on the login page.
 */
@RunWith(ChatTestRunner.class)
public class PhoneRegisterJobTest {

    /**
     * A number that is not registered before the test, so the server treats it as new; it is
     * reused for the code lookup, the login and the stored-phone check.
     */
    private static final String NEW_PHONE = "13811113333";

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
    public void existingNumberRefusedNewNumberVerifiedSetUpAndLogsIn() {
        // Only the returned user code is kept, so the test can show later that the new login is a
        // different account.
        String taken = support.server.createAccount(2, "13811112222", "Taken2024", "Ines");

        // setup().visible() takes the screen through create, start and resume and attaches its
        // window, which the clicks below need.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegisterByNumberActivity.class)
                .putExtra("is_register", true);
        ActivityController<RegisterByNumberActivity> number = Robolectric.buildActivity(RegisterByNumberActivity.class,
                start).setup().visible();
        EditText phone = number.get().findViewById(R.id.iv_phone_number);
        phone.setText("13811112222");
        tap(number.get(), R.id.btn_register);
        // The toast text is compared exactly, so any change in the server's wording fails here;
        // idleUntil gives up after 8000 ms.
        assertTrue("a number with an account is refused with the server's message", ChatTestSupport.idleUntil(
                () -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // No SmsVerifyActivity start may be pending after the refusal.
        assertNull(ChatTestSupport.nextStarted(SmsVerifyActivity.class));

        phone.setText(NEW_PHONE);
        tap(number.get(), R.id.btn_register);
        // The captured Intent, with its extras, is what builds the SMS screen next; null after
        // 8000 ms fails the assertion below.
        Intent smsIntent = ChatTestSupport.startedActivity(SmsVerifyActivity.class, 8000);
        assertNotNull("the new number gets a code", smsIntent);
        // The code comes from the test server, looked up by phone number, rather than from a real
        // SMS.
        String code = support.server.smsCode(NEW_PHONE);
        assertNotNull(code);
        ActivityController<SmsVerifyActivity> sms = Robolectric.buildActivity(SmsVerifyActivity.class, smsIntent)
                .setup().visible();
        // Four boxes, one per digit: substring(i, i + 1) puts character i into box i, so for a
        // code 1234 the first box gets 1 and the fourth gets 4; a code shorter than four
        // characters throws here.
        int[] fields = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) sms.get().findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        tap(sms.get(), R.id.btn_verify);
        Intent setUpIntent = ChatTestSupport.startedActivity(SetUpAccountActivity.class, 8000);
        assertNotNull("the right code leads to the account set-up", setUpIntent);

        ActivityController<SetUpAccountActivity> setUp = Robolectric.buildActivity(SetUpAccountActivity.class,
                setUpIntent).setup().visible();
        ((EditText) setUp.get().findViewById(R.id.et_name)).setText("Per Lund");
        ((EditText) setUp.get().findViewById(R.id.et_password)).setText("Lund2024z");
        ((EditText) setUp.get().findViewById(R.id.et_ensure_password)).setText("Lund2024z");
        tap(setUp.get(), R.id.btn_done);
        // tapDialogButton is retried until it finds and taps the success dialog's OK button, which
        // is what starts the login page.
        assertTrue("the account is registered and the success dialog offers the login",
                ChatTestSupport.idleUntil(() -> ChatTestSupport.tapDialogButton("OK"), 8000));
        Intent loginIntent = ChatTestSupport.startedActivity(LoginActivity.class, 3000);
        assertNotNull(loginIntent);

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent)
                .setup().visible();
        ((EditText) login.get().findViewById(R.id.input_account)).setText(NEW_PHONE);
        ((EditText) login.get().findViewById(R.id.input_password)).setText("Lund2024z");
        tap(login.get(), R.id.btn_login);
        assertNotNull("the new account logs in", ChatTestSupport.startedActivity(MainActivity.class, 10000));
        // The session's user code must differ from the taken account's, so the login cannot have
        // landed on the existing account.
        assertNotEquals(taken, SessionConfig.getUserCode());
        assertEquals(NEW_PHONE, SessionConfig.getPhone(login.get()));

        // The controllers are taken down newest screen first.
        login.pause().stop().destroy();
        setUp.pause().stop().destroy();
        sms.pause().stop().destroy();
        number.pause().stop().destroy();
    }

    /**
     * Sets the wall clock to one second past the current uptime before each click, so time read by
     * the tapped screen moves on between taps.
     */
    private static void tap(android.app.Activity activity, int id) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        activity.findViewById(id).performClick();
    }
}
