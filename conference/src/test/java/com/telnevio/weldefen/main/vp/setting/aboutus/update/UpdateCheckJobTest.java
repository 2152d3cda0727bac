/*
 * Checks the version check that runs when home starts. Each test sets the latest version the local
 * server reports, builds HomeActivity with a page parameter of 0, and searches the shown dialogs
 * for an update dialog. A higher server version must bring up that dialog with the server's
 * version and notes; a lower one must bring up none.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.hithink.scannerhd.update.dialog.UpdateVersionDialog;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.GoHomePageParams;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Update check: reaching the home screen checks the app version at the server and, when a
 * newer one exists, shows the update dialog with the server's version and notes.
 */
@RunWith(ConferenceTestRunner.class)
public class UpdateCheckJobTest {

    private ShellTestSupport support;
    /**
     * Kept so tearDown can pause, stop and destroy the home activity a test built. It stays null
     * if a test fails before building it.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        support = ShellTestSupport.start();
        AccountMemory.getInstance().reset();
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        support.stop();
    }

    /**
     * Scans every dialog shown so far and returns the first UpdateVersionDialog still showing,
     * ignoring other dialogs home may open.
     */
    private static UpdateVersionDialog latestUpdateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateVersionDialog && d.isShowing()) {
                return (UpdateVersionDialog) d;
            }
        }
        return null;
    }

    @Test
    public void newerVersionAtServerShowsUpdateDialog() {
        // The version string must appear in the dialog prefixed with V, and the notes must appear
        // as its message.
        support.server.setLatestVersion(99999, "9.9.9", "Faster joins", false, "http://" + support.address + "/files/none");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Home gets an explicit page parameter in its extras, under the "go_main_page_entity" key.
        bundle.putSerializable("go_main_page_entity", new GoHomePageParams(0));
        intent.putExtras(bundle);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();

        assertTrue("update dialog shown", ShellTestSupport.idleUntil(() -> latestUpdateDialog() != null, 10000));
        UpdateVersionDialog dialog = latestUpdateDialog();
        assertEquals("V9.9.9", ((TextView) dialog.findViewById(R.id.id_tv_new_version)).getText().toString());
        assertEquals("Faster joins", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(home.get().getString(R.string.setting_update_found_new_version),
                ((TextView) dialog.findViewById(R.id.id_tv_update_title)).getText().toString());

        // The cancel button must close the dialog at once, with no looper idle in between.
        dialog.findViewById(R.id.versionchecklib_version_dialog_cancel).performClick();
        assertFalse("later closes it", dialog.isShowing());
    }

    @Test
    public void currentVersionShowsNoDialog() {
        support.server.setLatestVersion(0, "0.0.1", "old", false, "");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("go_main_page_entity", new GoHomePageParams(0));
        intent.putExtras(bundle);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // No dialog is expected, so there is nothing to wait for. Instead the test waits until all
        // requests have ended and drains the main looper; only then does a missing dialog show
        // that none was shown.
        ShellTestSupport.idleUntil(ShellTestSupport::requestsDone, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, latestUpdateDialog());
    }
}
