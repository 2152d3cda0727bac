/*
 * Covers three features of the Me tab's security pages against the test server: the app lock code,
 * personal encryption and clearing stored messages. Each test logs in through the app and builds
 * every screen from the Intent the previous tap started. The lock test types on the code pad with
 * type and reads the result from LockConfig. The encryption test checks that the stored key bundle
 * survives Java serialization, and that the server's login answer carries the same public key. The
 * clear test checks the message store and the chat's last line. setUp and tearDown give each test
 * its own support and server.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.LockConfig;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.SecretKeyStore;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.biz.chat.GroupNameBiz;
import com.nordevan.pellaro.database.dao.domain.SecretKey;
import com.nordevan.pellaro.encrypt.SerializablePreKeyBundle;
import com.nordevan.pellaro.view.SwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Security: Me tab → security. The app lock: lock switch on → a four-digit code typed twice; a repeat that
 * differs is refused, the matching one switches the lock on with that code. Personal encryption: the switch on sends
 * the account's keys, kept on the phone, to the server. Clear info: clearing all deletes the stored messages.
 */
@RunWith(ChatTestRunner.class)
public class SetAppLockJobTest {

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
    public void lockCodeTypedTwiceSwitchesTheLockOn() {
        support.server.createAccount(2, "13988889999", "secret123", "Ada");
        Intent hubIntent = ChatTestSupport.loginThroughApp("13988889999", "secret123");
        assertNotNull(hubIntent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_setting).performClick();
        ChatTestSupport.idleUntil(() -> hub.get().findViewById(R.id.layout_safety) != null, 3000);
        hub.get().findViewById(R.id.layout_safety).performClick();
        ActivityController<SafetyActivity> safety = Robolectric.buildActivity(SafetyActivity.class,
                ChatTestSupport.startedActivity(SafetyActivity.class, 3000)).setup().visible();
        SwitchView lockSwitch = safety.get().findViewById(R.id.switchview_safety_lock);
        // A newly created account starts with the lock off.
        assertFalse(lockSwitch.isOpened());
        lockSwitch.performClick();
        ActivityController<SetLockPasswordActivity> set = Robolectric.buildActivity(SetLockPasswordActivity.class,
                ChatTestSupport.startedActivity(SetLockPasswordActivity.class, 3000)).setup().visible();

        type(set.get(), "2468");
        // A first entry and a different repeat: the page must stay open and the lock stay off.
        type(set.get(), "2469");
        assertFalse("a repeat that differs is refused", set.get().isFinishing());
        assertFalse(LockConfig.isLockEnabled(set.get()));

        // After the refusal the page takes a first entry again; a matching pair finishes it with
        // the lock on.
        type(set.get(), "2468");
        type(set.get(), "2468");
        assertTrue("the matching repeat sets the code", set.get().isFinishing());
        assertTrue(LockConfig.isLockEnabled(set.get()));
        assertEquals("2468", LockConfig.getPassword(set.get()));
        set.pause().stop().destroy();
        // Pausing and resuming the security page lets it show the state set while the code page
        // was on top.
        safety.pause().resume();
        assertTrue("security shows the lock on", lockSwitch.isOpened());
        // Drawing onto a Robolectric canvas records the calls; the first circle drawn is taken as
        // the knob. Its centre must lie past 60% of the width, for example past 60 px on a 100 px
        // switch.
        android.graphics.Canvas drawn = new android.graphics.Canvas();
        lockSwitch.draw(drawn);
        assertTrue("the lock's switch draws its knob at its on end",
                shadowOf(drawn).getDrawnCircle(0).centerX > lockSwitch.getWidth() * 0.6f);
        safety.pause().stop().destroy();
        hub.pause().stop().destroy();
    }

    @Test
    public void personalEncryptionOnSendsTheAccountsKeysToTheServer() throws Exception {
        String me = support.server.createAccount(2, "13988887777", "secret123", "Ida");
        // Posts a peer configuration value of 3 from a separate server login before the app logs
        // in; the assertion below then expects the verify and screenshot switches on.
        support.post("/api/user/peer_config", support.loginElsewhere(2, "13988887777", "secret123"), "config", "3");
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class,
                ChatTestSupport.loginThroughApp("13988887777", "secret123")).setup().visible();
        hub.get().findViewById(R.id.radio_btn_setting).performClick();
        ChatTestSupport.idleUntil(() -> hub.get().findViewById(R.id.layout_safety) != null, 3000);
        hub.get().findViewById(R.id.layout_safety).performClick();
        ActivityController<SafetyActivity> safety = Robolectric.buildActivity(SafetyActivity.class,
                ChatTestSupport.startedActivity(SafetyActivity.class, 3000)).setup().visible();
        SwitchView encryption = safety.get().findViewById(R.id.switchview_end_to_end_encryption);
        int lockWidth = safety.get().findViewById(R.id.switchview_safety_lock).getWidth();
        // The lock switch must have a width above zero, and each of the four other switches
        // exactly the same width.
        for (int id : new int[]{R.id.switchview_end_to_end_encryption, R.id.switchview_add_friend_need_verify,
                R.id.switch_screenshot_notification, R.id.switchview_show_email_phone_to_friend}) {
            assertTrue("each switch is drawn as the lock's is",
                    lockWidth > 0 && safety.get().findViewById(id).getWidth() == lockWidth);
        }
        SwitchView verify = safety.get().findViewById(R.id.switchview_add_friend_need_verify);
        SwitchView screenshot = safety.get().findViewById(R.id.switch_screenshot_notification);
        assertTrue("Verify and Screenshot show on, as Ida's account has them", verify.isOpened() && screenshot.isOpened());
        assertFalse(encryption.isOpened());
        encryption.performClick();
        // The encryption switch counts as accepted only once UserConfig holds flag 1, which can
        // take up to 60 s.
        assertTrue("the server accepts the switch", ChatTestSupport.idleUntil(
                () -> "1".equals(UserConfig.getEncryptFlag()), 60000));

        // Loads the key record stored on the phone for this user code; its prekey bundle string
        // must not be empty.
        SecretKey keys = SecretKeyStore.loadSecretKey(false, me, null);
        assertFalse(keys.getPrekeyBundleStr().isEmpty());
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // Round-trips the bundle through ObjectOutputStream and ObjectInputStream; the string
        // taken from the read object must equal the stored string.
        new java.io.ObjectOutputStream(written).writeObject(SerializablePreKeyBundle.createPreKeyBundle(keys.getPrekeyBundleStr()));
        Object read = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(written.toByteArray())).readObject();
        assertEquals("the bundle reads back whole", keys.getPrekeyBundleStr(),
                SerializablePreKeyBundle.getStringFromPrekeyBundle((SerializablePreKeyBundle) read));
        // A fresh login with no session returns the account's payload, where the encryption type
        // and public key are checked.
        JsonObject self = support.serverCall(null, "api/user/login", "type", "2", "account", "13988887777",
                "password", "secret123").getAsJsonObject("payload");
        assertEquals("1", self.get("personal_encrypt_type").getAsString());
        assertEquals("the server has the stored key", keys.getPublicKey(), self.get("public_key").getAsString());
        safety.pause().stop().destroy();
        hub.pause().stop().destroy();
        // Two more accounts whose flag is set on the server before login; the phone number ends in
        // the flag digit, so flag 2 gives a number ending in 2.
        for (String flag : new String[]{"2", "1"}) { // Aslak's server holds 2 (row hidden), Vigdis's 1 (switch on)
            String phone = "1398888000" + flag;
            support.server.createAccount(2, phone, "secret123", flag.equals("2") ? "Aslak" : "Vigdis");
            support.post("/api/user/encrypt", support.loginElsewhere(2, phone, "secret123"), "encrypt_flag", flag);
            ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class,
                    ChatTestSupport.loginThroughApp(phone, "secret123")).setup().visible();
            next.get().findViewById(R.id.radio_btn_setting).performClick();
            ChatTestSupport.idleUntil(() -> next.get().findViewById(R.id.layout_safety) != null, 3000);
            next.get().findViewById(R.id.layout_safety).performClick();
            Activity page = Robolectric.buildActivity(SafetyActivity.class,
                    ChatTestSupport.startedActivity(SafetyActivity.class, 3000)).setup().visible().get();
            // The page is read as a flag: hidden encryption row means 2, switch on means 1,
            // otherwise 0; it must equal the flag set on the server.
            assertEquals("the page shows the account's own flag", flag,
                    page.findViewById(R.id.layout_encryption).getVisibility() != android.view.View.VISIBLE ? "2"
                    : ((SwitchView) page.findViewById(R.id.switchview_end_to_end_encryption)).isOpened() ? "1" : "0");
        }
    }

    @Test
    public void clearAllDeletesTheStoredMessagesAndEmptiesTheChat() {
        String me = support.server.createAccount(2, "13988886666", "secret123", "Una");
        String bo = support.server.createAccount(2, "13988885555", "secret456", "Bo");
        // The friendship is made directly on the test server, without any screens.
        support.server.befriend(me, bo);
        support.open(MainActivity.class, ChatTestSupport.loginThroughApp("13988886666", "secret123"));
        support.push(bo, me, "Lunch at one");
        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        // Waits until the message is stored and no pull is still running, so clearing cannot race
        // with an incoming write.
        assertTrue("Bo's text is stored", ChatTestSupport.idleUntil(() -> messages.isExist(false, bo, "Lunch at one")
                && !ChatTestSupport.pulling(), 60000));
        // The clear screen is opened directly with an empty Intent, not through the settings tabs.
        ClearInfoActivity clear = support.open(ClearInfoActivity.class, new Intent());
        clear.findViewById(R.id.layout_clear_all).performClick();
        // tapDialogButton returns true only if it found and tapped a button with the ok text.
        assertTrue("a dialog asks first", ChatTestSupport.tapDialogButton(clear.getString(R.string.ok)));
        assertTrue("the app says all is cleared", ChatTestSupport.idleUntil(
                () -> clear.getString(R.string.toast_all_succ).equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertEquals("Bo's text is gone", 0, messages.getCount(false, bo));
        // The recent-message record for the conversation must have empty content.
        assertEquals("Bo's chat shows no last line", "",
                DatabaseManager.getBiz(GroupNameBiz.class).getRecentMsg(bo).getContent());
    }

    /**
     * Each character picks the code pad button by resource name, so 2468 taps iv_2, iv_4, iv_6 and
     * iv_8 in that order. The main looper then runs for 100 ms so that work posted by the last tap
     * is done before the caller checks.
     */
    private static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(activity.getResources().getIdentifier("iv_" + c, "id", activity.getPackageName()))
                    .performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
}
