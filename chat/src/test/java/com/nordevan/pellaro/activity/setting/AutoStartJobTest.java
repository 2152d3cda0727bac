/*
 * Drives the general settings screen and the auto-start guidance screen under Robolectric, first
 * with no vendor activity known to the package manager and then with one added to its shadow, and
 * ends by sending a boot broadcast. The settings row's visibility follows whether that component
 * resolves, so the plain run has to come before the component is added, since nothing removes it
 * later. Started activities and services are read from the application's shadow queues, so older
 * service starts are drained before the boot check.
 */
package com.nordevan.pellaro.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.autostart.AutoStartJumpActivity;
import com.nordevan.pellaro.core.VanishService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Auto-start guidance: on a phone whose vendor manager has an auto-start page, the settings offer it, the
 * guidance screen lists it and opens it; a boot broadcast starts the app's background service.
 */
@RunWith(ChatTestRunner.class)
public class AutoStartJobTest {

    /**
     * The component the settings and guidance screen look for; it is registered only partway
     * through the test, so the first settings screen finds nothing.
     */
    private static final ComponentName VENDOR_PAGE = new ComponentName("com.huawei.systemmanager",
            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own support, whose server gets the accounts below; tearDown's stop
        // ends it so nothing carries into the next test.
        support = ChatTestSupport.start();
        // Permission prompts are answered yes before any screen opens, so no screen below is held
        // at a prompt.
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void vendorAutoStartPageIsListedAndBootStartsTheService() {
        support.server.createAccount(2, "13955556666", "secret123", "Tara");
        assertNotNull(ChatTestSupport.loginThroughApp("13955556666", "secret123"));

        ActivityController<GeneralSettingActivity> plain = Robolectric.buildActivity(GeneralSettingActivity.class).setup();
        View plainRow = plain.get().findViewById(R.id.layout_app_start);
        // The row may be hidden only after setup, so the main looper is idled for up to two
        // seconds; the next line makes the assertion.
        ChatTestSupport.idleUntil(() -> plainRow.getVisibility() == View.GONE, 2000);
        assertEquals("a phone without a vendor manager gets no auto-start row", View.GONE, plainRow.getVisibility());
        // The plain screen is torn down before the vendor page is registered, so it cannot answer
        // for the second screen.
        plain.pause().stop().destroy();

        // From here on the package manager resolves the vendor component, which is what the row's
        // visibility depends on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(VENDOR_PAGE);
        ActivityController<GeneralSettingActivity> settings =
                Robolectric.buildActivity(GeneralSettingActivity.class).setup().visible();
        View row = settings.get().findViewById(R.id.layout_app_start);
        assertTrue("the settings offer the vendor's auto-start page",
                ChatTestSupport.idleUntil(() -> row.getVisibility() == View.VISIBLE, 3000));
        row.performClick();
        // startedActivity waits up to three seconds for the intent the row's click started;
        // building the guide from it gives the guide the same extras.
        ActivityController<AutoStartJumpActivity> guide = Robolectric.buildActivity(AutoStartJumpActivity.class,
                ChatTestSupport.startedActivity(AutoStartJumpActivity.class, 3000)).setup().visible();
        RecyclerView list = guide.get().findViewById(R.id.recycler_view);
        // One vendor page is registered, so one row is expected; the adapter's count is checked as
        // well, because the child count depends on layout having run.
        ChatTestSupport.idleUntil(() -> list.getChildCount() == 1, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the vendor page opens", opened);
        assertEquals(VENDOR_PAGE, opened.getComponent());
        guide.pause().stop().destroy();
        settings.pause().stop().destroy();

        // Drains every service start queued so far, so the read after the broadcast returns only
        // what the boot started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // services started before the boot
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper; idling it delivers the broadcast before the
        // service queue is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the boot broadcast starts the background service", service);
        assertEquals(VanishService.class.getName(), service.getComponent().getClassName());
    }
}
