package com.nordevan.pellaro.activity.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.content.Intent;
import android.view.View;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.GroupListActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.company.CompanyDataManager;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.retorfit.factory.HttpClientFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Log out: from the Me tab's general settings, logging out ends the device's session and push registration on
 * the server, clears the local account and opens the login screen; the account logged in next is shown none of the
 * previous account's groups and contacts, and the next account with nothing bound may switch.
 */
@RunWith(ChatTestRunner.class)
public class LogoutJobTest {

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
    public void logoutFromSettingsEndsThePushRegistrationAndOpensTheLogin() throws Exception {
        String me = support.server.createAccount(2, "13911112222", "secret123", "Lena");
        support.server.createGroup(me, "Choir");
        String ivo = support.server.createAccount(2, "13911113333", "secret456", "Ivo");
        support.server.createGroup(ivo, "Band");
        support.server.befriend(me, support.server.createAccount(2, "13911114444", "secret789", "Tomas"));
        Intent hubIntent = ChatTestSupport.loginThroughApp("13911112222", "secret123");
        assertNotNull(hubIntent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().visible();
        assertTrue("the hub registers this device for pushes",
                ChatTestSupport.idleUntil(() -> !support.server.pushTokens(me).isEmpty(), 8000));
        View groups = support.open(GroupListActivity.class, new Intent()).findViewById(R.id.xlv_group_list);
        assertTrue("Lena's group list shows her group",
                ChatTestSupport.idleUntil(() -> ChatTestSupport.viewWithText(groups, "Choir") != null, 60000));
        support.closeLast();
        // the forward screen's contacts tab loads Lena's friends into memory
        CompanyDataManager.getInstance().refreshContacts(ok -> { });
        assertTrue("the forward screen's contacts hold Lena's friend",
                ChatTestSupport.idleUntil(() -> contactNames().contains("Tomas"), 60000));

        support.push(ivo, me, "Choir moved to seven"); // a message notification shown while Lena is logged in
        assertTrue("Lena's message is in the status bar", ChatTestSupport.notified("Choir moved to seven"));
        hub.get().findViewById(R.id.radio_btn_setting).performClick();
        ChatTestSupport.idleUntil(() -> hub.get().findViewById(R.id.rl_mine_general_setting) != null, 3000);
        hub.get().findViewById(R.id.rl_mine_general_setting).performClick();
        Intent settingsIntent = ChatTestSupport.startedActivity(GeneralSettingActivity.class, 3000);
        assertNotNull("the Me tab opens the general settings", settingsIntent);
        ActivityController<GeneralSettingActivity> settings =
                Robolectric.buildActivity(GeneralSettingActivity.class, settingsIntent).setup().visible();

        settings.get().findViewById(R.id.layout_logout).performClick();
        assertTrue("a dialog asks first", ChatTestSupport.tapDialogButton(settings.get().getString(R.string.logout_anyway)));

        assertNotNull("the login opens", ChatTestSupport.startedActivity(LoginActivity.class, 3000));
        assertTrue("the server forgets the device's push token",
                ChatTestSupport.idleUntil(() -> support.server.pushTokens(me).isEmpty(), 8000));
        assertTrue("the local account is cleared", ChatTestSupport.idleUntil(() -> !SessionConfig.isLoggedIn(), 8000));
        assertFalse("the log-out takes Lena's notification away", ChatTestSupport.notified("Choir moved to seven"));

        // another account logs in: the group list kept in memory, which a group list shows first, has none of Lena's
        assertNotNull(ChatTestSupport.loginThroughApp("13911113333", "secret456"));
        List<String> kept = ChatTestSupport.keptGroupNames();
        assertFalse("no group of Lena's is kept: " + kept, kept.contains("Choir"));
        assertFalse("the forward screen's contacts keep none of Lena's friends", contactNames().contains("Tomas"));
        settings.pause().stop().destroy();
        hub.pause().stop().destroy();

        // the next account has neither phone nor e-mail bound: its log-out offers to switch the account
        String olek = support.server.createAccount(3, "olek", "secret456", "Olek");
        support.open(MainActivity.class, ChatTestSupport.loginThroughApp("olek", "secret456"));
        GeneralSettingActivity next = support.open(GeneralSettingActivity.class, new Intent());
        next.findViewById(R.id.layout_logout).performClick();
        // its log-out's answer is held on a slow network: a push for Olek comes meanwhile, Ivo logs in, then it comes
        java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
        int slow = support.slowWay(answer);
        assertTrue("it is offered to switch", ChatTestSupport.tapDialogButton(next.getString(R.string.account_switch)));
        support.fastWay();
        okhttp3.Dispatcher calls = HttpClientFactory.getClient().dispatcher(); // the client the log-out went on
        support.push(me, olek, "Choir at eight");
        assertFalse("the push for the account logged out shows nothing", ChatTestSupport.notified("Choir at eight"));
        support.post("/api/user/peer_config", support.loginElsewhere(2, "13911113333", "secret456"), "config", "2");
        assertNotNull(ChatTestSupport.loginThroughApp("13911113333", "secret456"));
        answer.countDown();
        assertTrue("the log-out is answered", ChatTestSupport.idleUntil(() -> calls.runningCalls().stream()
                .noneMatch(call -> call.request().url().port() == slow), 60000));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // its callback, handed to the main thread as the call ends
        com.nordevan.pellaro.view.SwitchView verify = support.open(com.nordevan.pellaro.activity.SafetyActivity.class,
                new Intent()).findViewById(R.id.switchview_add_friend_need_verify);
        assertTrue("the late answer leaves Ivo's settings: his Security page shows Verify on", verify.isOpened());
        support.push(me, ivo, "Band at nine");
        assertTrue("the late answer leaves Ivo logged in: his push pulls his text", ChatTestSupport.idleUntil(
                () -> DatabaseManager.getBiz(ChatMsgBiz.class).isExist(false, me, "Band at nine"), 60000));
    }

    private static List<String> contactNames() {
        List<String> names = new ArrayList<>();
        List<LocalContact> contacts = CompanyDataManager.getInstance().getLocalContacts();
        if (contacts != null) {
            contacts.forEach(contact -> names.add(contact.getUsername()));
        }
        return names;
    }
}
