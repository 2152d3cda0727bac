package com.nordevan.pellaro.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.manager.AppUpdateManager;
import com.nordevan.pellaro.model.GetData;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.utils.DeviceInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback: settings → feedback and help opens the feedback screen when no service account is stored; an
 * empty feedback is not sent, a written one reaches the server, which thanks for it. Settings → About shows the version;
 * once the server accepts only newer versions, the hub and About's version row say a new one is needed and offer the
 * download page.
 */
@RunWith(ChatTestRunner.class)
public class FeedbackJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // the update state is the app process's, which ends with the test
        AppUpdateManager.getInstance().setUpdateState(GetData.IGNORE_UPDATE);
        AppUpdateManager.setNeedCheck(false);
        support.stop();
    }

    @Test
    public void writtenFeedbackReachesTheServer() {
        support.server.createAccount(2, "13966667777", "secret123", "Pia");
        Intent hub = ChatTestSupport.loginThroughApp("13966667777", "secret123");
        assertNotNull(hub);
        ActivityController<GeneralSettingActivity> settings =
                Robolectric.buildActivity(GeneralSettingActivity.class).setup().visible();
        settings.get().findViewById(R.id.layout_tucao_and_help).performClick();
        ActivityController<TucaoActivity> feedback = Robolectric.buildActivity(TucaoActivity.class,
                ChatTestSupport.startedActivity(TucaoActivity.class, 3000)).setup().visible();
        TucaoActivity screen = feedback.get();

        // a scroll that starts on the record button takes the finger: nothing was recorded, so nothing is cancelled
        View record = screen.findViewById(R.id.iv_record);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertNull(ShadowToast.getLatestToast());

        screen.findViewById(R.id.id_btn_send_feedback).performClick();
        assertEquals(screen.getString(R.string.tucao_warn_nothing), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.edt_tucao)).setText("The ringtone is too quiet");
        screen.findViewById(R.id.id_btn_send_feedback).performClick();
        assertTrue("the server takes the feedback and the screen closes",
                ChatTestSupport.idleUntil(screen::isFinishing, 5000));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        View aboutRow = settings.get().findViewById(R.id.layout_renew_version);
        assertTrue("settings offer About", aboutRow.isShown());
        aboutRow.performClick();
        AboutActivity about = support.open(AboutActivity.class, ChatTestSupport.startedActivity(AboutActivity.class, 3000));
        assertEquals("About shows the app's version", DeviceInfoUtil.getVersionName(about),
                ((TextView) about.findViewById(R.id.iv_tv_version)).getText().toString());

        support.server.setLowestVersion("99.0");
        MainActivity main = support.open(MainActivity.class, hub);
        assertTrue("the hub's sync learns that this version is too old and says so", ChatTestSupport.idleUntil(() ->
                updateDialog(main) != null, 10000));
        ChatTestSupport.tap(about.findViewById(R.id.id_rl_my_version));
        Dialog update = updateDialog(about);
        assertNotNull("About's version row says a new version is needed", update);
        assertTrue(ChatTestSupport.tapText(update.getWindow().getDecorView(), about.getString(R.string.update_operation_start)));
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals("its button opens the download page", ApiUrls.getDownloadUrl(about),
                download == null ? null : download.getDataString());
        feedback.pause().stop().destroy();
        settings.pause().stop().destroy();
    }

    /** The dialog on this screen that says a new version is needed, or null. */
    private static Dialog updateDialog(android.app.Activity screen) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == screen && ChatTestSupport.viewWithText(
                    dialog.getWindow().getDecorView(), screen.getString(R.string.already_old_version)) != null) {
                return dialog;
            }
        }
        return null;
    }
}
