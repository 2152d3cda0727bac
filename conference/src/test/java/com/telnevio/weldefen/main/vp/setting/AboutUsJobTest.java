/*
 * Opens the about page from the settings hub and checks its name and version labels, that the
 * privacy and terms rows start the in-app browser with the right address, and that the version row
 * gives either an up-to-date toast or an update dialog, depending on what the server reports as
 * the newest version.
 */
package com.telnevio.weldefen.main.vp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telnevio.core.utils.AppUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.net.address.WebUrls;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.browser.BrowserActivity;
import com.telnevio.weldefen.main.vp.setting.aboutus.AboutUsActivity;
import com.telnevio.weldefen.main.vp.setting.general.GeneralSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: about us from the hub (name, version, privacy and terms in the app's browser, check for update). */
@RunWith(ConferenceTestRunner.class)
public class AboutUsJobTest {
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
     * Reached by reflection on the server object, so it only needs a method of this name taking an
     * int, three strings and a boolean to exist at runtime; any mismatch fails with a reflection
     * exception.
     */
    private void setLatestVersion(int code, String name) throws Exception {
        srv.server.getClass().getMethod("setLatestVersion", int.class, String.class, String.class, boolean.class, String.class)
                .invoke(srv.server, code, name, "What is new in " + name, false, "http://127.0.0.1:" + srv.port + "/files/app.apk");
    }

    @Test
    public void aboutUsAndCheckForUpdate() throws Exception {
        GeneralSettingActivity hub = SettingsTestSupport.openHub(SettingsTestSupport.home());
        SettingsTestSupport.click(hub.findViewById(R.id.layout_about_us));
        AboutUsActivity about = SettingsTestSupport.launch(AboutUsActivity.class);

        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.id_about_app_name)).getText().toString());
        // The label must match the installed version name exactly.
        assertEquals(AppUtils.getVersionName(about), ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        SettingsTestSupport.click(about.findViewById(R.id.layout_privacy));
        Intent privacy = EntryTestSupport.waitForStart(BrowserActivity.class, 5000);
        // The extras are compared in their string form, so the address only has to appear
        // somewhere among them.
        assertTrue(String.valueOf(privacy.getExtras()).contains(WebUrls.getPrivacyPolicyUrl()));
        SettingsTestSupport.click(about.findViewById(R.id.layout_term_of_use));
        Intent terms = EntryTestSupport.waitForStart(BrowserActivity.class, 5000);
        assertTrue(String.valueOf(terms.getExtras()).contains(WebUrls.getUserAgreementUrl()));

        // the server's newest version is this one: "up to date"
        int mine = AppUtils.getVersionCode(about);
        // The server's newest version equals the installed code, so the check reports no update.
        setLatestVersion(mine, AppUtils.getVersionName(about));
        // Clears any earlier toast so that the wait below sees only this check's answer.
        ShadowToast.reset();
        SettingsTestSupport.click(about.findViewById(R.id.layout_version));
        assertTrue(EntryTestSupport.idleUntil(() -> com.telnevio.weldefen.main.vp.setting.SettingsTestSupport.toastText() != null, 10000));
        assertEquals(about.getString(R.string.setting_current_is_newest_ver), com.telnevio.weldefen.main.vp.setting.SettingsTestSupport.toastText());

        // a newer version on the server: the update dialog
        setLatestVersion(mine + 1, "9.9.9");
        // mine + 1 is strictly newer, for example 12 becomes 13, so this click takes the dialog
        // path.
        SettingsTestSupport.click(about.findViewById(R.id.layout_version));
        assertTrue(EntryTestSupport.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        }, 10000));
    }
}
