/*
 * Opens the debug page by clicking the general settings hub's layout_mid seven times. It then
 * checks that the log and resolution checkboxes write through to DebugConfig, and that the upload
 * button delivers a file ending in "log.zip" to the server. Choosing the test environment and
 * confirming must store env 2, log the account out and close the page. tearDown sets env back to 0
 * before stopping the server, so later tests start on the main environment.
 */
package com.telnevio.weldefen.main.vp.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.debug.DebugConfig;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.setting.SettingsTestSupport;
import com.telnevio.weldefen.main.vp.setting.general.GeneralSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.util.List;

/** Job: the debug page (hub title taps): log and resolution switches, log upload, server environment switch. */
@RunWith(ConferenceTestRunner.class)
public class DebugJobTest {
    private EntryTestSupport srv;

    @Before
    public void setUp() throws Exception {
        srv = SettingsTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        DebugConfig.setEnv(0);
        srv.stop();
    }

    private static DebugActivity openDebug() throws Exception {
        GeneralSettingActivity hub = SettingsTestSupport.openHub(SettingsTestSupport.home());
        // The debug page opens only after seven clicks on the hub's middle title area.
        for (int i = 0; i < 7; i++) {
            hub.findViewById(R.id.layout_mid).performClick();
        }
        return SettingsTestSupport.launch(DebugActivity.class);
    }

    @SuppressWarnings("unchecked")
    private List<Object> uploadedLogs() throws Exception {
        // Calls getUploadedLogs by reflection and casts the result to a list; a reflection failure
        // propagates to the caller.
        return (List<Object>) srv.server.getClass().getMethod("getUploadedLogs").invoke(srv.server);
    }

    @Test
    public void switchesUploadAndEnvironment() throws Exception {
        DebugActivity page = openDebug();

        // log and resolution switches are stored
        CheckBox log = page.findViewById(R.id.id_checkbox_open_log);
        CheckBox resolution = page.findViewById(R.id.id_checkbox_show_resolution);
        // Flipping from whatever state it holds shows the stored value follows either way; the
        // next step then sets it to true explicitly.
        log.setChecked(!log.isChecked());
        assertEquals(log.isChecked(), DebugConfig.isLogOpen(BaseApplication.getInstance()));
        log.setChecked(true);
        assertTrue(DebugConfig.isLogOpen(BaseApplication.getInstance()));
        resolution.setChecked(true);
        assertTrue(DebugConfig.isShowResolution(BaseApplication.getInstance()));
        resolution.setChecked(false);
        assertFalse(DebugConfig.isShowResolution(BaseApplication.getInstance()));

        // upload: the zipped logs reach the server's /client-log/upload
        Logger.info("DebugJobTest", "a line for the log file");
        // Counting before the tap lets the wait spot a new upload even when earlier ones exist.
        int before = uploadedLogs().size();
        SettingsTestSupport.click(page.findViewById(R.id.btn_upload_log));
        // Reflection errors count as not yet, so the wait goes on until its cap, which idleUntil
        // raises from 20 seconds to a minute.
        assertTrue(EntryTestSupport.idleUntil(() -> {
            try {
                return uploadedLogs().size() > before;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        // The first upload after the tap sits at index before.
        Object uploaded = uploadedLogs().get(before);
        assertTrue(((String) uploaded.getClass().getMethod("fileName").invoke(uploaded)).endsWith("log.zip"));

        // environment: shown as stored, switched to test (2), signed out, page closes
        RadioGroup env = page.findViewById(R.id.radio_group);
        // The radio group shows env 0 as main, because ShellTestSupport set env 0.
        assertEquals(R.id.id_main, env.getCheckedRadioButtonId());
        env.check(R.id.id_test);
        SettingsTestSupport.click(page.findViewById(R.id.id_server_setting_sure));
        assertEquals(2, DebugConfig.getEnv());
        assertTrue(AccountMemory.getInstance().isLoggedOut());
        // A 3000 ms cap is over a second, so idleUntil raises it to a minute; it ends as soon as
        // the page is finishing.
        assertTrue(EntryTestSupport.idleUntil(page::isFinishing, 3000));
    }
}
