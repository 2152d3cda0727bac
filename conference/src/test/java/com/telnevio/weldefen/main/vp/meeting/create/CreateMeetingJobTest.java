/*
 * Chains phone sign-in into creating a meeting: signed-out home opens login, PhoneLoginJobTest's
 * helpers send and enter the code, and the create page that follows is built from its start
 * intent. Once the personal meeting id arrives in AccountMemory, the test switches it on and
 * starts the meeting. The test then checks two places for that id: the params of
 * MediaSessionManager's current conference and the newest history row in the database. Permission
 * prompts are set to be answered yes before any page is built.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.core.view.SwitchView;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.domain.GoConfPageParams;
import com.telnevio.weldefen.main.db.BizFactory;
import com.telnevio.weldefen.main.db.biz.conference.ConferenceBizImpl;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.HomeLogicHandler;
import com.telnevio.weldefen.main.vp.login.PhoneLoginJobTest;
import com.telnevio.weldefen.main.vp.login.PhoneNumberLoginActivity;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.InConfMainActivity;
import com.telnevio.weldefen.main.vp.verify.VerifyCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.util.List;

/** Job: create a meeting right after phone login, with the personal meeting id. */
@RunWith(ConferenceTestRunner.class)
public class CreateMeetingJobTest {
    private EntryTestSupport srv;

    @Before
    public void setUp() throws Exception {
        srv = EntryTestSupport.start();
        // Set before any activity exists, so that every permission request made in this test is
        // granted.
        ShellTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() throws Exception {
        srv.stop();
    }

    @Test
    public void createMeetingWithPersonalId() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeLogicHandler.getInstance().createMeeting(home, null);
        PhoneNumberLoginActivity login = Robolectric.buildActivity(PhoneNumberLoginActivity.class,
                EntryTestSupport.waitForStart(PhoneNumberLoginActivity.class, 5000)).setup().get();
        String phone = "13900139000";
        VerifyCodeActivity verify = PhoneLoginJobTest.sendCode(login, phone);
        PhoneLoginJobTest.enterCode(verify, srv.smsCode(phone));
        // No click follows the right code; sign-in alone opens the create page, and the test
        // builds it from that intent.
        Intent createIntent = EntryTestSupport.waitForStart(CreateMeetingActivity.class, 10000);
        CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class, createIntent).setup().get();

        // personal meeting id comes from get-user-info and enables the switch
        TextView confId = create.findViewById(R.id.tv_conf_id);
        // The id arrives after sign-in, so the test waits up to 10 s for a non-empty value before
        // reading it and the label.
        assertTrue(EntryTestSupport.idleUntil(
                () -> !AccountMemory.getInstance().getUserConferenceId().isEmpty(), 10000));
        String personalId = AccountMemory.getInstance().getUserConferenceId();
        assertEquals("Use personal meeting ID: " + personalId, confId.getText().toString());
        SwitchView personal = create.findViewById(R.id.switch_use_personal_conf_id);
        // The switch starts closed; one click opens it, which isOpened then confirms.
        personal.performClick();
        assertTrue(personal.isOpened());

        // The switch click above may still fall inside the click guard's window, so the test waits
        // it out before pressing start.
        ShellTestSupport.passClickGuard();
        create.findViewById(R.id.btn_start_meeting).performClick();
        EntryTestSupport.waitForStart(InConfMainActivity.class, 10000);
        // the meeting page reads its params from the current conference (InConfMainActivity.start)
        GoConfPageParams params = MediaSessionManager.getInstance().getConference().getParams();
        assertNotNull(params);
        // The started meeting uses the personal id as its invite id, and its jump action is pinned
        // at 1.
        assertEquals(personalId, params.getConfInviteId());
        assertEquals(1, params.getJumpByAction());
        assertTrue(create.isFinishing());

        // the app stored the meeting in its history
        assertTrue(EntryTestSupport.idleUntil(() -> {
            // The history row is written asynchronously, so the test polls for up to 10 s until
            // the query returns any row.
            List<ConferencePojo> list = BizFactory.getBizImpl(ConferenceBizImpl.class)
                    .getRecentConferences(Long.MAX_VALUE, true, 10);
            return list != null && !list.isEmpty();
        }, 10000));
        // The first row of the same query is taken to be the meeting just started.
        ConferencePojo saved = BizFactory.getBizImpl(ConferenceBizImpl.class)
                .getRecentConferences(Long.MAX_VALUE, true, 10).get(0);
        assertEquals(personalId, saved.getConfInviteId());
    }
}
