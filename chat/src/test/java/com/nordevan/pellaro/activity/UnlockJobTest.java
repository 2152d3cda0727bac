/*
 * Tests the app lock gate by moving Robolectric's clock while the home screen is away. setUp
 * stores a logged-in account and the lock settings the way the app stores them, builds
 * HomeActivity once so the timeout starts, and asserts that no UnlockActivity was started.
 * backAfter is the shared step: it stops home, advances the clock, brings home back, runs the main
 * looper and returns the lock screen's intent, or null if none was started. The unlock field is
 * shared with tearDown, which destroys it only if a test left it open, then destroys home and
 * stops the support.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.config.LockConfig;
import com.weldefen.vp.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The app lock gate. The lock is set as the security screen sets it, for a logged-in account that has
 * just logged in; the home screen goes to the background and comes back, or the app starts again from the launcher,
 * after the app's clock moved on.
 */
@RunWith(ChatTestRunner.class)
// the lock check (BaseActivity) and the unlock (UnlockActivity) read the clock: instrumented, they read the
// Robolectric clock the test advances
@Config(instrumentedPackages = {"com.nordevan.pellaro.activity.BaseActivity",
        "com.nordevan.pellaro.activity.UnlockActivity"})
public class UnlockJobTest {

    // Four digits, entered by type with one keypad tap per digit; stored as the lock password in
    // setUp.
    private static final String CODE = "2580";

    private ChatTestSupport support;
    private ActivityController<HomeActivity> home;
    // Set by a test that opens the lock screen; a test that destroys it itself sets it back to
    // null, so tearDown does not destroy it twice.
    private ActivityController<UnlockActivity> unlock;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
        ChatTestSupport.storeLoggedInAccount("u-lock");
        Context app = RuntimeEnvironment.getApplication();
        // as SetLockPasswordActivity stores a confirmed code
        LockConfig.setLockPassword(app, CODE);
        LockConfig.setLockEnabled(app, true);
        // what SignInWithActivity.gotoMainActivity marks after a login
        LockConfig.setLocked(app, true);
        // first screen after the login: the lock lets the user in and starts the timeout from now
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // A condition that is never true makes idleUntil run the full 300 ms, giving any lock
        // check posted by home the chance to start UnlockActivity before the assertion below.
        ChatTestSupport.idleUntil(() -> false, 300);
        assertNull("no lock screen right after login", ChatTestSupport.nextStarted(UnlockActivity.class));
    }

    @After
    public void tearDown() {
        if (unlock != null) {
            unlock.pause().stop().destroy();
        }
        home.pause().stop().destroy();
        support.stop();
    }

    /** Home goes to the background, the app's clock moves on, home comes back to the front. */
    private Intent backAfter(Duration away) {
        // The clock moves only between the stop and the restart, so the check on coming back sees
        // the whole gap.
        home.pause().stop();
        ShadowSystemClock.advanceBy(away);
        home.restart().resume();
        // Running the looper lets work posted from resume start its activity before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        return ChatTestSupport.nextStarted(UnlockActivity.class);
    }

    private void type(String digits) {
        Activity activity = unlock.get();
        for (char c : digits.toCharArray()) {
            // Each digit maps to a view id by name, so '2' looks up "iv_2"; a name with no such id
            // gives 0, and findViewById then returns null.
            int id = activity.getResources().getIdentifier("iv_" + c, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void afterTheTimeoutTheLockScreenOpensRefusesAWrongCodeAndLetsTheRightOneIn() {
        // 61 s is one second past the minute the assertions name; the third test's 30 s stays
        // inside it.
        Intent lock = backAfter(Duration.ofSeconds(61));
        assertNotNull("the lock screen opens once the minute has passed", lock);
        unlock = Robolectric.buildActivity(UnlockActivity.class, lock).setup();

        type("1234");
        View root = unlock.get().findViewById(R.id.unlock_activity);
        // The animation is read before the looper runs, right after the fourth wrong digit.
        assertNotNull("a wrong code shakes the code row", root.getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a wrong code keeps the lock screen", unlock.get().isFinishing());
        assertTrue("still locked", LockConfig.isForceLock(unlock.get()));

        type(CODE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the right code closes the lock screen", unlock.get().isFinishing());
        assertFalse("unlocked", LockConfig.isForceLock(unlock.get()));
        // Destroyed here and nulled so tearDown skips it, since the test goes on with home.
        unlock.pause().stop().destroy();
        unlock = null;
        // Only 5 s after the unlock no lock screen opens, so the unlock started the timeout again
        // from then.
        assertNull("back 5 s after the unlock: no lock screen", backAfter(Duration.ofSeconds(5)));
    }

    @Test
    public void aStartFromTheLauncherAfterTheMinuteOpensTheLockScreen() {
        // Home is destroyed before the clock moves, so the launcher begins with no screen of the
        // app open.
        home.pause().stop().destroy();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = ChatTestSupport.startedActivity(HomeActivity.class, 60000);
        assertNotNull("the launcher opens the meeting home", next);
        // Reassigned so that tearDown destroys the home built from the launcher's intent.
        home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        launcher.pause().stop().destroy();
        assertNotNull("the meeting home opens the lock screen", ChatTestSupport.startedActivity(UnlockActivity.class,
                60000));
    }

    @Test
    public void withinTheMinuteNoLockScreenAfterItForgotLeadsToLogin() {
        assertNull("back within the minute: no lock screen", backAfter(Duration.ofSeconds(30)));

        Intent lock = backAfter(Duration.ofSeconds(61));
        assertNotNull("the lock screen opens once the minute has passed", lock);
        unlock = Robolectric.buildActivity(UnlockActivity.class, lock).setup();

        unlock.get().findViewById(R.id.tv_forget_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("forgot asks before leaving", dialog);
        // The exit button is found by its R.string.exit text within the dialog's view tree.
        Button exit = findButton(dialog.getWindow().getDecorView(), unlock.get().getString(R.string.exit));
        assertNotNull(exit);
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("forgot leads to the login screen", ChatTestSupport.nextStarted(LoginActivity.class));
    }

    // Searches depth first, children in index order, and returns the first Button whose text
    // matches through contentEquals, which compares against any CharSequence; returns null when no
    // view matches.
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
