/*
 * Runs the meeting-side phone login under Robolectric against the test server. The server's
 * recorded SMS code is read back so the test can type first a wrong code and then the right one.
 * The verify page enables one of four code fields at a time, and the helpers `type` and
 * `enabledField` rely on this: each digit or backspace goes to whichever field is currently
 * enabled. After login the test holds a meeting on the create page it is sent to. It then restarts
 * the app process and, from the launcher on the stored login, holds a second one.
 */
package com.weldefen.vp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.LauncherActivity;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.entity.GoHomePageParams;
import com.weldefen.vp.home.HomeActivity;
import com.weldefen.vp.meeting.create.CreateMeetingActivity;
import com.weldefen.vp.meeting.inconf.main.InConfMainActivity;
import com.weldefen.vp.verify.VerifyCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Meeting-side phone login: a visitor on the meeting home taps create, types a phone number, and the server
 * sends an SMS code; a wrong code is refused and the page stays; after erasing it and typing the code sent, the user
 * is logged in: the home turns to the logged-in list and the create page opens, as asked for.
 */
@RunWith(ChatTestRunner.class)
public class PhoneLoginJobTest {

    /**
     * The four code fields in their order on the page. Codes are taken to be four digits long; a
     * shorter one makes `type` throw.
     */
    private static final int[] CODE_FIELDS = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};

    /**
     * Set fresh in setUp and stopped in tearDown, once per test.
     */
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
    public void wrongCodeIsRefusedThenTheSentCodeLogsInOnTheHome() {
        support.server.createAccount(2, "13955556666", "secret123", "Vera");

        Intent homeIntent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        homeIntent.putExtra(GoHomePageParams.GO_MAIN_PAGE_ENTITY, new GoHomePageParams(0));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent)
                .setup().visible();
        userPause();
        // A visitor's create goes to the phone number login, which the test builds from its
        // started intent.
        home.get().findViewById(R.id.btn_create_meeting).performClick();
        ActivityController<PhoneNumberLoginActivity> number = Robolectric.buildActivity(PhoneNumberLoginActivity.class,
                ChatTestSupport.startedActivity(PhoneNumberLoginActivity.class, 3000)).setup().visible();
        ((EditText) number.get().findViewById(R.id.cet_phone_number)).setText("13955556666");
        userPause();
        // Submitting the number makes the server send a code. The verify page is expected within 5
        // s of this.
        number.get().findViewById(R.id.btn_login_register).performClick();

        Intent verifyIntent = ChatTestSupport.startedActivity(VerifyCodeActivity.class, 5000);
        assertNotNull("the code page opens once the server sent the code", verifyIntent);
        // Reads the code the test server recorded for this number.
        String sent = support.server.smsCode("13955556666");
        assertNotNull(sent);
        ActivityController<VerifyCodeActivity> verify = Robolectric.buildActivity(VerifyCodeActivity.class,
                verifyIntent).setup().visible();
        VerifyCodeActivity page = verify.get();
        // The page shows the number with the +86 prefix.
        assertEquals("+86 13955556666", ((TextView) page.findViewById(R.id.phone_number)).getText().toString());

        // One more than the sent code, wrapped at 10000 and zero-padded to four digits, so it
        // always differs. For example, 0420 becomes 0421 and 9999 becomes 0000.
        String wrong = String.valueOf((Integer.parseInt(sent) + 1) % 10000);
        type(page, String.format("%4s", wrong).replace(' ', '0'));
        assertTrue("a wrong code is refused", ChatTestSupport.idleUntil(() ->
                "Wrong or expired code".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A refused code must leave the page open and the app logged out.
        assertTrue(!page.isFinishing() && !AccountManager.getInstance().isLoggedIn());

        // Gets a fresh input connection each time, because each backspace can move the enabled
        // field back by one.
        for (int i = 0; i < CODE_FIELDS.length; i++) {
            // the soft keyboard's backspace, on the one field the page leaves open
            enabledField(page).onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        }
        // After four deletes only the first field is enabled, and it is empty.
        assertEquals("erased back to the first field", R.id.edit_1, enabledField(page).getId());
        assertEquals("", enabledField(page).getText().toString());
        type(page, sent);

        // Waits up to 8 s for both the phone-login flag and the logged-in state.
        assertTrue("the sent code logs the phone in", ChatTestSupport.idleUntil(() ->
                AccountManager.getInstance().isPhoneLogin() && AccountManager.getInstance().isLoggedIn(), 8000));
        // The login goes on to the create page the visitor first asked for.
        Intent create = ChatTestSupport.startedActivity(CreateMeetingActivity.class, 3000);
        assertNotNull("the login goes on to create a meeting", create);
        // Both the code page and the number page must be finishing.
        assertTrue("the login pages close", ChatTestSupport.idleUntil(
                () -> page.isFinishing() && number.get().isFinishing(), 3000));
        // The home built before login turns to the logged-in list.
        View empty = home.get().findViewById(R.id.layout_empty_view);
        assertTrue("the home shows the logged-in (empty) list",
                ChatTestSupport.idleUntil(() -> empty != null && empty.isShown(), 5000));

        holdMeeting(create, "Budget review");

        verify.pause().stop().destroy();
        number.pause().stop().destroy();
        home.pause().stop().destroy();

        // the process ends and the app starts again from the launcher on the stored login
        support.closeOpened();
        ChatTestSupport.restartAppProcess();
        // On the stored login, the launcher is expected to start the home within 60 s.
        support.open(Robolectric.buildActivity(LauncherActivity.class));
        HomeActivity again = support.open(HomeActivity.class, ChatTestSupport.startedActivity(HomeActivity.class, 60000));
        userPause();
        // The logged-in home's create button, not the visitor's, so the home came up logged in.
        again.findViewById(R.id.layout_create_conf).performClick();
        holdMeeting(ChatTestSupport.startedActivity(CreateMeetingActivity.class, 3000), "Seaweed harvest");
    }

    /** On the create page this intent opens: a topic, start; the meeting's call connects and its page stays open. */
    private void holdMeeting(Intent create, String topic) {
        // Builds and tracks the create page from the given intent.
        CreateMeetingActivity creating = support.open(CreateMeetingActivity.class, create);
        ((EditText) creating.findViewById(R.id.cet_meeting_topic)).setText(topic);
        userPause();
        creating.findViewById(R.id.btn_start_meeting).performClick();
        InConfMainActivity inMeeting = support.open(InConfMainActivity.class,
                ChatTestSupport.startedActivity(InConfMainActivity.class, 5000));
        // Stops waiting either when the page finishes or when the call has a start time. The outer
        // not-finishing check fails the test if it was the page closing that ended the wait.
        assertTrue("the meeting's call connects and its page stays open: " + topic, ChatTestSupport.idleUntil(() ->
                inMeeting.isFinishing() || ConferenceManager.getInstance().getStartTime() > 0, 60000)
                && !inMeeting.isFinishing());
    }

    /** The code typed digit by digit into the field the page leaves open, each moving it on. */
    private static void type(VerifyCodeActivity page, String code) {
        for (int i = 0; i < CODE_FIELDS.length; i++) {
            // The enabled field is looked up again for each digit, since each one moves input to
            // the next field.
            enabledField(page).setText(code.substring(i, i + 1));
        }
    }

    private static EditText enabledField(VerifyCodeActivity page) {
        // Returns the first enabled field in order; if none is enabled the test fails.
        for (int id : CODE_FIELDS) {
            if (page.findViewById(id).isEnabled()) {
                return page.findViewById(id);
            }
        }
        throw new AssertionError("no code field open");
    }

    private static void userPause() {
        // Advances the simulated clock two seconds, so the next tap is not dropped as too quick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
