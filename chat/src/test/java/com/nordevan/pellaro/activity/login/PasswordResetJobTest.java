/*
 * Follows two reset routes page by page. Each starts from LoginActivity's forgot-password link
 * with the account already typed in. For the phone route the test reads the SMS code the test
 * server recorded, spreads it over four fields, sets a new password and expects to return to
 * login. For the e-mail route it takes the new password from the server's last mail to the
 * address. Both end in assertOldRefusedNewLogsIn, and every page after the first is opened by
 * openStarted from the intent the previous page started.
 */
package com.nordevan.pellaro.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ForgetPwdActi;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.RegisterByNumberActivity;
import com.nordevan.pellaro.activity.SetUpAccountActivity;
import com.nordevan.pellaro.activity.SmsVerifyActivity;
import com.nordevan.pellaro.config.SessionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Reset a forgotten password from the login page's "forgot password". A phone number goes through the SMS
 * code to a new password of the user's choice; an e-mail address gets a new password by mail. Afterwards the old
 * password is refused and the new one logs in.
 */
@RunWith(ChatTestRunner.class)
public class PasswordResetJobTest {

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
    public void phoneResetBySmsCodeSetsNewPassword() {
        String phone = "13922224444";
        // The returned account code is compared with the session once the new password logs in.
        String code = support.server.createAccount(2, phone, "Olde2024p", "Rune");

        LoginActivity login = support.open(Robolectric.buildActivity(LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.input_account)).setText(phone);
        tap(login, R.id.tv_forget_password);
        RegisterByNumberActivity number = openStarted(RegisterByNumberActivity.class, 3000);
        // The number field may show spaces between digit groups, so they are removed before
        // comparing.
        assertEquals("the typed number comes along", phone,
                ((EditText) number.findViewById(R.id.iv_phone_number)).getText().toString().replace(" ", ""));
        tap(number, R.id.btn_reset_password);

        SmsVerifyActivity sms = openStarted(SmsVerifyActivity.class, 8000);
        // Reads the code the test server sent to the number; it needs at least four characters,
        // one per field.
        String sent = support.server.smsCode(phone);
        int[] fields = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) sms.findViewById(fields[i])).setText(sent.substring(i, i + 1));
        }
        tap(sms, R.id.btn_verify);

        SetUpAccountActivity setUp = openStarted(SetUpAccountActivity.class, 8000);
        ((EditText) setUp.findViewById(R.id.et_password)).setText("Neue2024p");
        ((EditText) setUp.findViewById(R.id.et_ensure_password)).setText("Neue2024p");
        tap(setUp, R.id.btn_reset_password);
        // After the new password is set, the flow must start LoginActivity again within eight
        // seconds.
        Intent back = ChatTestSupport.startedActivity(LoginActivity.class, 8000);
        assertNotNull("the reset returns to the login page", back);

        assertOldRefusedNewLogsIn(support.open(LoginActivity.class, back), phone, "Olde2024p", "Neue2024p");
        assertEquals(code, SessionConfig.getUserCode());
    }

    @Test
    public void emailResetMailsNewPassword() {
        String email = "vera.lind@example.com";
        String code = support.server.createAccount(1, email, "Vera2024o", "Vera");

        LoginActivity login = support.open(Robolectric.buildActivity(LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.input_account)).setText(email);
        tap(login, R.id.tv_forget_password);
        ForgetPwdActi forget = openStarted(ForgetPwdActi.class, 3000);
        assertEquals("the typed address comes along", email,
                ((EditText) forget.findViewById(R.id.et_email)).getText().toString());
        tap(forget, R.id.btn_submit);
        Intent back = ChatTestSupport.startedActivity(LoginActivity.class, 8000);
        assertNotNull("the reset returns to the login page", back);
        String mail = support.server.lastMail(email);
        assertNotNull("the new password was mailed", mail);
        // Takes the text after the last space of the mail as the new password, e.g. a mail ending
        // "password is Xy12ab" gives Xy12ab.
        String newPassword = mail.substring(mail.lastIndexOf(' ') + 1);

        assertOldRefusedNewLogsIn(support.open(LoginActivity.class, back), email, "Vera2024o", newPassword);
        assertEquals(code, SessionConfig.getUserCode());
    }

    private void assertOldRefusedNewLogsIn(LoginActivity login, String account, String oldPassword, String newPassword) {
        // Clears earlier toasts so a leftover refusal message cannot satisfy the wait below.
        ShadowToast.reset();
        typeAndLogin(login, account, oldPassword);
        assertTrue("the old password no longer logs in", ChatTestSupport.idleUntil(
                () -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // A refused old password must leave no hub start pending before the new password is tried
        // on the same page.
        assertNull(ChatTestSupport.nextStarted(MainActivity.class));
        typeAndLogin(login, account, newPassword);
        assertNotNull("the new password logs in", ChatTestSupport.startedActivity(MainActivity.class, 10000));
    }

    /**
     * Waits for the given activity's start intent, fails with its simple name if none came, and
     * opens the activity from that intent.
     */
    private <T extends android.app.Activity> T openStarted(Class<T> type, long timeoutMs) {
        Intent intent = ChatTestSupport.startedActivity(type, timeoutMs);
        assertNotNull(type.getSimpleName() + " was started", intent);
        return support.open(type, intent);
    }

    /**
     * Fills both fields and taps login through tap, so each attempt is a second later on the clock
     * than the last.
     */
    private static void typeAndLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        tap(login, R.id.btn_login);
    }

    private static void tap(android.app.Activity activity, int id) {
        // Advances the Robolectric clock one second past the uptime before the click, so
        // consecutive taps never share an instant.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        activity.findViewById(id).performClick();
    }
}
