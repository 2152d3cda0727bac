/*
 * Walks the settings, my account and change password screens with Robolectric controllers, each
 * built from the intent the previous screen's click started. It then submits three forms in order:
 * a mismatched repeat, a wrong old password, and the right one. The mismatch toast comes from
 * string resources and is read at once, while the wrong old password shows the server's text, so
 * toasts are reset between attempts to tell them apart. The first account's friend is loaded into
 * CompanyDataManager's contacts beforehand, and after another account logs in that list must no
 * longer hold the friend. Last, the old password must fail and the new one succeed.
 */
package com.nordevan.pellaro.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ModifyPwdActi;
import com.nordevan.pellaro.activity.MyAccountActi;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.company.CompanyDataManager;
import com.nordevan.pellaro.retorfit.entity.LocalContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Security, change the password: settings → my account → change password. A mistyped repeat and a wrong old
 * password are refused; the right one changes it on the server, the login opens, and only the new password gets in;
 * the account logged in next is shown none of the last account's contacts.
 */
@RunWith(ChatTestRunner.class)
public class ChangePasswordJobTest {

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
    public void changedPasswordReplacesTheOldOne() {
        // createAccount returns the account's code, which befriend takes to link the two accounts
        // on the server.
        String ivo = support.server.createAccount(2, "13922223333", "oldpass1", "Ivo");
        support.server.befriend(ivo, support.server.createAccount(2, "13922225555", "secret789", "Tomas"));
        assertNotNull(ChatTestSupport.loginThroughApp("13922223333", "oldpass1"));
        // the forward screen's contacts tab loads Ivo's friends into memory
        CompanyDataManager.getInstance().refreshContacts(ok -> { });
        // The refresh callback ignores its result, so the in-memory list is polled for up to a
        // minute instead.
        assertTrue(ChatTestSupport.idleUntil(() -> contactsHold("Tomas"), 60000));

        ActivityController<GeneralSettingActivity> settings =
                Robolectric.buildActivity(GeneralSettingActivity.class).setup().visible();
        settings.get().findViewById(R.id.layout_my_account).performClick();
        ActivityController<MyAccountActi> account = Robolectric.buildActivity(MyAccountActi.class,
                ChatTestSupport.startedActivity(MyAccountActi.class, 3000)).setup().visible();
        account.get().findViewById(R.id.layout_modify_pwd).performClick();
        ActivityController<ModifyPwdActi> modify = Robolectric.buildActivity(ModifyPwdActi.class,
                ChatTestSupport.startedActivity(ModifyPwdActi.class, 3000)).setup().visible();
        // All three submissions go through this one screen instance, which stays open after the
        // two refused attempts.
        Activity screen = modify.get();

        submit(screen, "oldpass1", "newpass2", "newpass3");
        // Read without idling: the mismatch is expected to be toasted by the click itself, before
        // any server call.
        assertEquals(screen.getString(R.string.toast_two_pwd_not_equal), ShadowToast.getTextOfLatestToast());

        // Clears the mismatch toast so the wait below can only be met by the server's reply.
        ShadowToast.reset();
        submit(screen, "guess123", "newpass2", "newpass2");
        assertTrue("a wrong old password is refused with the server's message",
                ChatTestSupport.idleUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Right old password and matching new ones; the expected result is the login screen
        // opening within five seconds.
        submit(screen, "oldpass1", "newpass2", "newpass2");
        assertNotNull("the changed password sends the user to the login",
                ChatTestSupport.startedActivity(LoginActivity.class, 5000));
        modify.pause().stop().destroy();
        account.pause().stop().destroy();
        settings.pause().stop().destroy();
        // A second account logs in through the app; by then the first account's friend must be
        // gone from the shared contact list.
        support.server.createAccount(2, "13922224444", "secret456", "Lena");
        assertNotNull(ChatTestSupport.loginThroughApp("13922224444", "secret456"));
        assertFalse("the next account's forward contacts keep none of Ivo's friends", contactsHold("Tomas"));

        // tryLogin returns whatever toast is latest after its wait, so a login that succeeded
        // would leave another text or null and fail this equality.
        assertEquals("the old password stops working", "Wrong account or password", tryLogin("13922223333", "oldpass1"));
        assertNotNull("the new password gets in", ChatTestSupport.loginThroughApp("13922223333", "newpass2"));
    }

    /** Whether the contacts kept for the forward screen hold someone of that name. */
    private static boolean contactsHold(String name) {
        // The list can be null before any refresh; that counts as not holding the name.
        List<LocalContact> contacts = CompanyDataManager.getInstance().getLocalContacts();
        return contacts != null && contacts.stream().anyMatch(contact -> name.equals(contact.getUsername()));
    }

    /**
     * Fills old, new and repeat fields, then clicks submit; the caller does any waiting for the
     * outcome.
     */
    private static void submit(Activity screen, String old, String fresh, String repeat) {
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_re_new_pwd)).setText(repeat);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    /** A login typed in that the server refuses: the message shown. */
    private static String tryLogin(String account, String password) {
        // A fresh login screen each call, destroyed before returning.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().visible();
        ((EditText) login.get().findViewById(R.id.input_account)).setText(account);
        ((EditText) login.get().findViewById(R.id.input_password)).setText(password);
        // Reset so a toast from an earlier screen cannot satisfy the wait below.
        ShadowToast.reset();
        // Lets a second of main-looper time pass before the click, so work the new screen posted
        // on start has run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        login.get().findViewById(R.id.btn_login).performClick();
        // The wait's result is ignored; the caller compares the returned text.
        ChatTestSupport.idleUntil(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), 8000);
        login.pause().stop().destroy();
        // Read after the screen is destroyed; the shadow toast record outlives the activity.
        return ShadowToast.getTextOfLatestToast();
    }
}
