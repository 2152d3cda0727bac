/*
 * Walks the meeting home from visitor to logged-in in a single test against the test server. A
 * visitor home shows join, and its create button starts the phone login instead of creating. After
 * `loginThroughApp`, a fresh home is built, which starts on its empty view. The create screen,
 * started from it, takes a topic and starts the meeting. `animateUntil` then polls the list, in
 * both simulated and real time, until the topic and a join label appear. `texts` flattens a view
 * tree's text so these checks can match by substring.
 */
package com.weldefen.vp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.weldefen.data.entity.GoHomePageParams;
import com.weldefen.vp.login.PhoneNumberLoginActivity;
import com.weldefen.vp.meeting.create.CreateMeetingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;


/**
 * Meeting home: a visitor sees join/create and is sent to the phone login to create; after a phone login
 * through LoginActivity the home shows the logged-in (empty) list, and a meeting created on the app's create screen
 * (at the server) is put on it, with its join button.
 */
@RunWith(ChatTestRunner.class)
public class MeetingHomeJobTest {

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

    private static Intent homeIntent() {
        // Both home instances are built from this same intent and extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra(GoHomePageParams.GO_MAIN_PAGE_ENTITY, new GoHomePageParams(0));
        return intent;
    }

    @Test
    public void visitorThenLoggedHomeListsTheCreatedMeeting() {
        // The account exists only on the server, so the first home starts logged out.
        support.server.createAccount(2, "13911112222", "secret123", "Vera");

        // The visitor home is a separate instance, built before any login.
        HomeActivity visitor = Robolectric.buildActivity(HomeActivity.class, homeIntent()).setup().visible().get();
        assertEquals(View.VISIBLE, visitor.findViewById(R.id.btn_join_meeting).getVisibility());
        userPause();
        // Create from a visitor must start the phone login within 2 s rather than the create
        // screen.
        visitor.findViewById(R.id.btn_create_meeting).performClick();
        assertNotNull("a visitor must log in by phone before creating",
                ChatTestSupport.startedActivity(PhoneNumberLoginActivity.class, 2000));

        // Returns non-null once the app's own login succeeds.
        assertNotNull(ChatTestSupport.loginThroughApp("13911112222", "secret123"));

        // A new home is built because the visitor instance was set up logged out. The controller
        // is kept so the logged home stays in use.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent());
        HomeActivity logged = home.setup().visible().get();
        View empty = logged.findViewById(R.id.layout_empty_view);
        // The logged list starts empty; this polls up to 3 s for its empty view.
        assertTrue("no meetings yet", ChatTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 3000));

        userPause();
        logged.findViewById(R.id.layout_create_conf).performClick();
        Intent create = ChatTestSupport.startedActivity(CreateMeetingActivity.class, 2000);
        assertNotNull("the logged home opens the create screen", create);
        CreateMeetingActivity creating = Robolectric.buildActivity(CreateMeetingActivity.class, create)
                .setup().visible().get();
        ((EditText) creating.findViewById(R.id.cet_meeting_topic)).setText("Budget review");
        creating.findViewById(R.id.btn_start_meeting).performClick();
        // The create screen finishing is taken as the meeting having been created at the server.
        assertTrue("the meeting is created", ChatTestSupport.idleUntil(creating::isFinishing, 5000));

        ViewGroup list = logged.findViewById(R.id.recyclerView);
        // Uses `animateUntil`, not `idleUntil`, because the list refresh runs a pull animation
        // that needs the clock moving. It also requires the list to be visible and to contain the
        // topic.
        assertTrue("the created meeting is put on the home list", animateUntil(
                () -> list.getVisibility() == View.VISIBLE && texts(list).contains("Budget review"), 60000));
        assertEquals(View.GONE, empty.getVisibility());

        // The label is read from the app's resources, so the check holds in the test's locale.
        assertTrue("a meeting not over offers join", texts(list).contains(logged.getString(R.string.join)));
    }

    /** The app drops taps that come within a moment of the last one (ClickUtils.isFastClick); a user pauses. */
    private static void userPause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Lets the pull animation run with the clock moving (its scroller reposts itself until its time is up). */
    private static boolean animateUntil(java.util.function.BooleanSupplier done, long timeoutMs) {
        // The deadline is wall-clock time. Each round advances the looper 100 ms of simulated
        // time, checks, then sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once as not done.
                return false;
            }
        }
        // A last check after the deadline, so a state reached in the final round still counts.
        return done.getAsBoolean();
    }

    private static String texts(View view) {
        // A TextView, including subclasses such as buttons and edit fields, gives its own text and
        // stops there. The bar keeps one view's text from running straight into the next.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        // Groups are walked depth first in child order. A view that is neither a TextView nor a
        // group adds nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
