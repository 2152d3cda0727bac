package com.nordevan.pellaro.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.DeviceInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 68 (feedback): settings → feedback and help opens the feedback screen when no service account is stored; an
 * empty feedback is not sent, a written one reaches the server, which thanks for it. Settings → About shows the version.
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
        support.stop();
    }

    @Test
    public void writtenFeedbackReachesTheServer() {
        support.server.createAccount(2, "13966667777", "secret123", "Pia");
        assertNotNull(ChatTestSupport.loginThroughApp("13966667777", "secret123"));
        ActivityController<GeneralSettingActivity> settings =
                Robolectric.buildActivity(GeneralSettingActivity.class).setup().visible();
        settings.get().findViewById(R.id.layout_tucao_and_help).performClick();
        ActivityController<TucaoActivity> feedback = Robolectric.buildActivity(TucaoActivity.class,
                ChatTestSupport.startedActivity(TucaoActivity.class, 3000)).setup().visible();
        TucaoActivity screen = feedback.get();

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
        feedback.pause().stop().destroy();
        settings.pause().stop().destroy();
    }
}
