/*
 * Robolectric checks that an e-mail account can bind a phone number with the SMS code the server
 * sent. The test logs in through the app, opens the bind screen as the Me tab's tip does, and
 * submits a number. It reads the code the fake server recorded for that number and types it one
 * digit per box on the verify screen. A login with the number and the account's password must then
 * succeed. Each screen is built by hand from the intent that startedActivity reports.
 */
package com.nordevan.pellaro.activity.bind;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.SmsVerifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Bind a phone number: an e-mail account binds a phone (the screen the Me tab's tip opens) with the SMS code.
 * The code the server sent binds the number, which then logs the account in (a wrong code's refusal on this screen
 * is the registration's, see PhoneRegisterJobTest).
 */
@RunWith(ChatTestRunner.class)
public class BindPhoneJobTest {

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
    public void smsCodeBindsTheNumber() throws Exception {
        // createAccount returns the account id, which the bind screen's launch takes first.
        String me = support.server.createAccount(1, "rui@mail.test", "secret123", "Rui");
        Intent hubIntent = ChatTestSupport.loginThroughApp("rui@mail.test", "secret123");
        assertNotNull(hubIntent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().visible();
        // what the Me tab's tip opens for an account without a bound phone
        BindMyPhoneActivity.launch(hub.get(), me, "Rui", "", "86", false, true, "");
        // startedActivity waits up to 3 s for the bind screen's intent; buildActivity then creates
        // the screen from it.
        ActivityController<BindMyPhoneActivity> bind = Robolectric.buildActivity(BindMyPhoneActivity.class,
                ChatTestSupport.startedActivity(BindMyPhoneActivity.class, 3000)).setup().visible();
        EditText phone = bind.get().findViewById(R.id.edit_bind_phone);
        phone.setText("13700002222");
        bind.get().findViewById(R.id.bind_button).performClick();
        Intent verifyIntent = ChatTestSupport.startedActivity(SmsVerifyActivity.class, 5000);
        assertNotNull("the server sends a code and the app asks for it", verifyIntent);
        // The code the fake server issued for the submitted number, so the test types exactly what
        // the server expects.
        String code = support.server.smsCode("13700002222");
        assertNotNull(code);
        ActivityController<SmsVerifyActivity> verify =
                Robolectric.buildActivity(SmsVerifyActivity.class, verifyIntent).setup().visible();

        enter(verify.get(), code);
        assertTrue("the right code binds the number", ChatTestSupport.idleUntil(verify.get()::isFinishing, 5000));
        // A non-null answer means the server accepts the number with the password the e-mail
        // account already had.
        assertNotNull("the bound number logs in", support.loginElsewhere(2, "13700002222", "secret123"));
        verify.pause().stop().destroy();
        bind.pause().stop().destroy();
        hub.pause().stop().destroy();
    }

    /**
     * Puts one code character into each of the four boxes, so the code needs at least four
     * characters or charAt throws. The main looper then idles for a second so the work posted by
     * the text changes runs before Verify is tapped.
     */
    private static void enter(Activity verify, String code) {
        int[] boxes = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(String.valueOf(code.charAt(i)));
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        verify.findViewById(R.id.btn_verify).performClick();
    }
}
