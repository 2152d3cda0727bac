/*
 * Walks the meeting-side account screens in one long test. Vera logs in through the app, and the
 * home is built. The test moves from settings to personal info, profile and name editor, then to
 * the about page. Then it logs out while the server's answer is held back, logs a new number in by
 * SMS code, and only then releases the late answer. The open helper captures each started intent
 * and builds its activity, because Robolectric does not launch started activities itself.
 * userPause runs two seconds of main-looper time before each tap. Views such as settingsName and
 * nickname are read long after they are taken, so the pages they belong to must stay alive until
 * those checks.
 */
package com.weldefen.vp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.setting.MyProfileActivity;
import com.nordevan.pellaro.activity.setting.UserInfoEditActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.weldefen.data.entity.GoHomePageParams;
import com.weldefen.vp.home.HomeActivity;
import com.weldefen.vp.login.PhoneNumberLoginActivity;
import com.weldefen.vp.setting.aboutus.AboutUsActivity;
import com.weldefen.vp.setting.general.GeneralSettingActivity;
import com.weldefen.vp.setting.personalinfo.PersonalInfoActivity;
import com.weldefen.vp.verify.VerifyCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Meeting settings, profile, about: from the logged-in meeting home the settings page shows who is logged
 * in; its account row opens the personal info page, whose nickname row leads to the profile editor: the new name
 * reaches the server and shows on the personal info and settings pages. The about page shows the app and its
 * version. Logging out there ends the session at the server and turns the home to the visitor's; a new number then
 * logged in by phone at the home is not shown under the previous account's name.
 */
@RunWith(ChatTestRunner.class)
public class MeetingSettingsJobTest {

    /**
     * Created before the test and stopped after it; it holds the server, the held network route
     * and the opened screens.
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
    public void profileNameChangedFromTheMeetingSettingsReachesTheServer() throws Exception {
        // Vera's code is kept for the later server lookup of her profile and as the receiver of
        // the pushed message.
        String me = support.server.createAccount(2, "13988880001", "secret123", "Vera");
        assertNotNull(ChatTestSupport.loginThroughApp("13988880001", "secret123"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent())
                .setup().visible();
        userPause();
        // The tap goes through the shown fragment's view, because the activity's own title bar is
        // hidden.
        shownFragmentView(home.get()).findViewById(R.id.leftLayout).performClick();
        ActivityController<GeneralSettingActivity> settings = open(GeneralSettingActivity.class);
        TextView settingsName = settings.get().findViewById(R.id.tv_name);
        assertEquals("Vera", settingsName.getText().toString());
        assertEquals("13988880001", text(settings.get(), R.id.tv_phone_number));
        // The logout row shows only while an account is logged in; after logout it must be GONE.
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.layout_logout).getVisibility());

        userPause();
        settings.get().findViewById(R.id.layout_login).performClick();
        ActivityController<PersonalInfoActivity> info = open(PersonalInfoActivity.class);
        TextView nickname = info.get().findViewById(R.id.tv_nickname);
        assertEquals("Vera", nickname.getText().toString());
        assertEquals("13988880001", text(info.get(), R.id.tv_phonenumber));

        userPause();
        info.get().findViewById(R.id.nickname_layout).performClick();
        ActivityController<MyProfileActivity> profile = open(MyProfileActivity.class);
        TextView profileName = profile.get().findViewById(R.id.id_tv_person_detail_name);
        // The profile fills its name in asynchronously, so the test polls rather than reading it
        // at once.
        assertTrue(ChatTestSupport.idleUntil(() -> "Vera".contentEquals(profileName.getText()), 5000));
        profile.get().findViewById(R.id.id_rl_create_member_name).performClick();
        ActivityController<UserInfoEditActivity> edit = open(UserInfoEditActivity.class);
        ((EditText) edit.get().findViewById(R.id.edit_group_name)).setText("Vera Lind");
        edit.get().findViewById(R.id.rightLayout).performClick();
        // The editor finishing is taken as the server having accepted the new name.
        assertTrue("the server saves the name", ChatTestSupport.idleUntil(() -> edit.get().isFinishing(), 5000));
        // A fresh token from a separate login is used to read the saved profile back by Vera's
        // code.
        JsonObject seen = support.post("/api/user/info", support.loginElsewhere(2, "13988880001", "secret123"),
                "code", me);
        assertTrue("the server has the new name: " + seen, seen.toString().contains("Vera Lind"));
        assertTrue("the personal info page shows it",
                ChatTestSupport.idleUntil(() -> "Vera Lind".contentEquals(nickname.getText()), 3000));
        // settingsName comes from the settings page opened earlier, so this shows that page
        // updated without being reopened.
        assertEquals("and the settings page", "Vera Lind", settingsName.getText().toString());

        // The pages are torn down from the top of the stack down, while settings stays open for
        // about and logout.
        edit.pause().stop().destroy();
        profile.pause().stop().destroy();
        info.pause().stop().destroy();

        userPause();
        settings.get().findViewById(R.id.layout_about_us).performClick();
        ActivityController<AboutUsActivity> about = open(AboutUsActivity.class);
        assertEquals(SessionConfig.getAppName(about.get()), text(about.get(), R.id.id_about_app_name));
        String version = about.get().getPackageManager().getPackageInfo(about.get().getPackageName(), 0).versionName;
        // The version shown must match the versionName from the package manager for the running
        // package.
        assertEquals(version, text(about.get(), R.id.tv_version));

        about.pause().stop().destroy();

        // A message from a new account to Vera puts a notification in place, so the test can check
        // that logout removes it.
        support.push(support.server.createAccount(2, "13988880003", "secret456", "Ragna"), me, "Cod landed at Bodo");
        assertTrue("Vera's message is in the status bar",
                ChatTestSupport.idleUntil(() -> ChatTestSupport.notified("Cod landed at Bodo"), 8000));
        // The session token is saved before logout, so the server can be asked later whether it
        // still accepts it.
        String session = SessionConfig.getToken();
        // the log-out's answer is held on a slow network until the next number has logged in
        java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
        // slowWay returns the port of the held route; the wait further down finds the logout call
        // by that port.
        int slow = support.slowWay(answer);
        settings.get().findViewById(R.id.layout_logout).performClick();
        assertTrue(ChatTestSupport.tapDialogButton(settings.get().getString(R.string.account_switch)));
        // The login calls that follow are not held behind the latch: the new number logs in fully
        // before the latch is released.
        support.fastWay();
        // Logout must take effect locally before the server has answered, since that answer is
        // still held.
        assertFalse("the tap ends Vera's session", SessionConfig.isLoggedIn());
        assertFalse("and takes her notification away", ChatTestSupport.notified("Cod landed at Bodo"));
        assertTrue("after logging out the home is the visitor's", ChatTestSupport.idleUntil(() -> {
            View visitorJoin = home.get().findViewById(R.id.btn_join_meeting);
            return visitorJoin != null && visitorJoin.isShown();
        }, 5000));
        assertTrue("the log-out ends the account's SIP registration",
                CoreHolder.getInstance().registrationState != LinphoneCore.RegistrationState.RegistrationOk);
        assertEquals(settings.get().getString(R.string.login), settingsName.getText().toString());
        java.util.List<String> shown = ChatTestSupport.texts(settings.get().findViewById(android.R.id.content));
        // The login label must appear exactly once among all texts on the settings page.
        assertEquals("the account row reads log in once: " + shown, 1,
                java.util.Collections.frequency(shown, settingsName.getText().toString()));
        assertTrue(shown.toString(), !shown.contains("Qq"));
        assertEquals(View.GONE, settings.get().findViewById(R.id.layout_logout).getVisibility());
        // Polls until a call with the old token gets a nonzero status, meaning the server no
        // longer accepts it.
        assertTrue("the server ended the session", ChatTestSupport.idleUntil(
                () -> support.serverCall(session, "api/meeting/list").get("status").getAsInt() != 0, 8000));
        settings.pause().stop().destroy();

        // a new number logged in by SMS code at the home: its settings show nothing of Vera's name
        userPause();
        // On the visitor home, creating a meeting leads first to the phone login.
        home.get().findViewById(R.id.btn_create_meeting).performClick();
        ActivityController<PhoneNumberLoginActivity> number = open(PhoneNumberLoginActivity.class);
        ((EditText) number.get().findViewById(R.id.cet_phone_number)).setText("13988880002");
        userPause();
        number.get().findViewById(R.id.btn_login_register).performClick();
        ActivityController<VerifyCodeActivity> verify = open(VerifyCodeActivity.class);
        // The four code boxes take one digit each, so a code such as 4821 fills them as 4, 8, 2
        // and 1; a code shorter than four characters would make substring throw.
        String code = support.server.smsCode("13988880002");
        int[] fields = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) verify.get().findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        assertTrue("the home turns to the logged-in list", ChatTestSupport.idleUntil(() -> {
            View empty = home.get().findViewById(R.id.layout_empty_view);
            return empty != null && empty.isShown();
        }, 8000));
        // The dispatcher of the app's shared OkHttp client is used to see whether the held logout
        // call is still running.
        okhttp3.Dispatcher calls = com.nordevan.pellaro.retorfit.factory.HttpClientFactory.getClient().dispatcher();
        // The logout answer is released only now, after the new number has logged in.
        answer.countDown();
        // Waits up to 60000 ms until no running call targets the held route's port.
        assertTrue("Vera's log-out is answered", ChatTestSupport.idleUntil(() -> calls.runningCalls().stream()
                .noneMatch(call -> call.request().url().port() == slow), 60000));
        shadowOf(Looper.getMainLooper()).idle(); // its callback, handed to the main thread as the call ends
        // The late logout answer must not undo the new session or its SIP registration.
        assertTrue("the late answer leaves the new number logged in", ChatTestSupport.idleUntil(() -> SessionConfig.isLoggedIn()
                && CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk, 60000));
        userPause();
        shownFragmentView(home.get()).findViewById(R.id.leftLayout).performClick();
        ActivityController<GeneralSettingActivity> next = open(GeneralSettingActivity.class);
        assertEquals("13988880002", text(next.get(), R.id.tv_phone_number));
        // The failure message is the name shown, so a failure shows what the new account was
        // called.
        assertTrue(text(next.get(), R.id.tv_name), !text(next.get(), R.id.tv_name).contains("Vera"));
        // Every controller built in the test is torn down, with the home last.
        next.pause().stop().destroy();
        verify.pause().stop().destroy();
        number.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    private static Intent homeIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // Carries the same GoHomePageParams(0) extra the home gets when reached after login.
        intent.putExtra(GoHomePageParams.GO_MAIN_PAGE_ENTITY, new GoHomePageParams(0));
        return intent;
    }

    /** The home page fragment on screen (the activity's own title bar is hidden). */
    private static View shownFragmentView(HomeActivity home) {
        // Takes the first visible fragment the activity's manager holds; an AssertionError fails
        // the test if none is visible.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no home page shown");
    }

    private static <T extends android.app.Activity> ActivityController<T> open(Class<T> type) {
        // Waits up to 3000 ms for the tapped screen's intent, then builds that activity set up and
        // visible.
        Intent intent = ChatTestSupport.startedActivity(type, 3000);
        assertNotNull(type.getSimpleName() + " opens", intent);
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void userPause() {
        // Runs two seconds of main-looper time, so queued work finishes and the next tap comes
        // well after the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
