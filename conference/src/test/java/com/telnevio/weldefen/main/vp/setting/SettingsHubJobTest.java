/*
 * Tests the settings hub in both account states against a local server. Signed out, the hub offers
 * login; signed in, it shows the server's account and its rows start their pages. Every test
 * reaches the hub by building home and calling the home logic handler. Row taps go through
 * SettingsTestSupport.click so the app's click guards have passed. Started pages are only checked
 * through waitForStart, never built. The log-out test then confirms the token no longer works at
 * the server and that home fell back to its visitor page.
 */
package com.telnevio.weldefen.main.vp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.browser.BrowserActivity;
import com.telnevio.weldefen.main.vp.debug.DebugActivity;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.visitor.VisitorHomeFragment;
import com.telnevio.weldefen.main.vp.login.PhoneNumberLoginActivity;
import com.telnevio.weldefen.main.vp.setting.aboutus.AboutUsActivity;
import com.telnevio.weldefen.main.vp.setting.general.GeneralSettingActivity;
import com.telnevio.weldefen.main.vp.setting.netcheck.NetCheckActivity;
import com.telnevio.weldefen.main.vp.setting.personalinfo.PersonalInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Jobs: open the settings hub from home (login entry or account), its rows, and log out. */
@RunWith(ConferenceTestRunner.class)
public class SettingsHubJobTest {
    /**
     * Fresh per test. setUp's startServer also resets the account, so each test starts signed out.
     */
    private EntryTestSupport srv;

    @Before
    public void setUp() throws Exception {
        srv = SettingsTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        srv.stop();
    }

    /**
     * Reads a hub TextView's text by id. A view of another type fails the cast with
     * ClassCastException.
     */
    private static String text(GeneralSettingActivity hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    @Test
    public void hubShowsLoginEntryWhenSignedOut() throws Exception {
        HomeActivity home = SettingsTestSupport.home();
        GeneralSettingActivity hub = SettingsTestSupport.openHub(home);

        assertEquals(hub.getString(R.string.no_login_tip), text(hub, R.id.tv_name));
        assertEquals(hub.getString(R.string.click_to_login), text(hub, R.id.tv_phone_number));
        // Without an account the log-out row is removed from layout (GONE), not merely made
        // invisible.
        assertEquals(View.GONE, hub.findViewById(R.id.layout_logout).getVisibility());

        SettingsTestSupport.click(hub.findViewById(R.id.layout_login));
        EntryTestSupport.waitForStart(PhoneNumberLoginActivity.class, 5000);
    }

    @Test
    public void hubShowsAccountAndOpensItsPages() throws Exception {
        SettingsTestSupport.signIn(srv, "13800138001");
        HomeActivity home = SettingsTestSupport.home();
        GeneralSettingActivity hub = SettingsTestSupport.openHub(home);

        JsonObject account = SettingsTestSupport.serverAccount(srv);
        assertEquals(account.get("username").getAsString(), text(hub, R.id.tv_name));
        assertEquals(AccountMemory.getInstance().getPhone(), text(hub, R.id.tv_phone_number));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layout_logout).getVisibility());

        // The same row that leads to login when signed out opens the profile page when signed in.
        SettingsTestSupport.click(hub.findViewById(R.id.layout_login));
        EntryTestSupport.waitForStart(PersonalInfoActivity.class, 5000);

        SettingsTestSupport.click(hub.findViewById(R.id.layout_feedback));
        Intent browser = EntryTestSupport.waitForStart(BrowserActivity.class, 5000);
        // A loose check: the string form of the browser's extras must mention feedback somewhere.
        assertTrue(String.valueOf(browser.getExtras()).contains("feedback"));

        SettingsTestSupport.click(hub.findViewById(R.id.layout_share_app));
        // Sharing starts a chooser rather than an app page, so its intent is read straight off the
        // application shadow.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must carry the local server's address and port, tying it to the
        // configured server.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("127.0.0.1:" + srv.port));

        SettingsTestSupport.click(hub.findViewById(R.id.layout_about_us));
        EntryTestSupport.waitForStart(AboutUsActivity.class, 5000);
        SettingsTestSupport.click(hub.findViewById(R.id.layout_net_check));
        EntryTestSupport.waitForStart(NetCheckActivity.class, 5000);

        // the title tap: seven quick taps open the hidden debug page
        View title = hub.findViewById(R.id.layout_mid);
        // These taps call performClick directly, without waiting out the click guard, so all seven
        // land in quick succession.
        for (int i = 0; i < 7; i++) {
            title.performClick();
        }
        EntryTestSupport.waitForStart(DebugActivity.class, 5000);
    }

    @Test
    public void logOut() throws Exception {
        SettingsTestSupport.signIn(srv, "13800138002");
        // Kept from before logging out so the server can be asked afterwards whether it still
        // accepts this token.
        String token = AccountMemory.getInstance().getToken();
        HomeActivity home = SettingsTestSupport.home();
        GeneralSettingActivity hub = SettingsTestSupport.openHub(home);

        SettingsTestSupport.click(hub.findViewById(R.id.layout_logout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button of the confirmation dialog starts the log-out.
        dialog.findViewById(R.id.btn_pos).performClick();

        // Log-out completes asynchronously. Memory reporting logged out within ten seconds marks
        // its end, and by then the hub must be finishing.
        assertTrue(EntryTestSupport.idleUntil(() -> AccountMemory.getInstance().isLoggedOut(), 10000));
        assertTrue(hub.isFinishing());
        // the server forgot the token: a call with it is answered as not logged in (203)
        String[] answer = srv.post("/weldefen-ms/user/get-user-info", token);
        assertEquals(203, JsonParser.parseString(answer[0]).getAsJsonObject().get("code").getAsInt());
        // home switched to its logged-out page
        assertFalse(SettingsTestSupport.fragment(home, VisitorHomeFragment.class).isHidden());
        assertFalse(AccountMemory.getInstance().isAccountLogin());
    }
}
