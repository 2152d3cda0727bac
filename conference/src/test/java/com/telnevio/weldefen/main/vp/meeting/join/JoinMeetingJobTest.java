/*
 * Walks the join-by-id page from home through three server answers in turn: an unknown id, a
 * locked room and then the same room unlocked. Before each test a fresh local server starts and
 * permission prompts are answered yes; afterwards the server is stopped. clickJoin fills the id,
 * calls the click-guard helper and then clicks, so the several clicks in one test all go through
 * the same path.
 */
package com.telnevio.weldefen.main.vp.meeting.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.InConfMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: join by meeting id and nickname from home, signing in as a visitor first. */
@RunWith(ConferenceTestRunner.class)
public class JoinMeetingJobTest {
    private EntryTestSupport srv;

    @Before
    public void setUp() throws Exception {
        srv = EntryTestSupport.start();
        ShellTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() throws Exception {
        srv.stop();
    }

    private static void clickJoin(JoinMeetingActivity page, String id) throws Exception {
        ((EditText) page.findViewById(R.id.cet_meeting_id)).setText(id);
        ShellTestSupport.passClickGuard();
        page.findViewById(R.id.btn_join_conference).performClick();
    }

    @Test
    public void joinByIdAndNickname() throws Exception {
        String[] meeting = srv.otherPeerCreatesMeeting("Weekly");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home presenter starts the join page; Robolectric only records that start, so the
        // page is built from the captured intent.
        EntryTestSupport.homePresenter(home).joinMeeting(home);
        JoinMeetingActivity page = Robolectric.buildActivity(JoinMeetingActivity.class,
                EntryTestSupport.waitForStart(JoinMeetingActivity.class, 10000)).setup().get();
        // Reaching the join page has already signed in as a visitor.
        assertTrue(AccountMemory.getInstance().isVisitor());
        EditText nickname = page.findViewById(R.id.cet_nick_name);
        nickname.setText("Ann");
        // A nickname alone does not enable joining while the id field is still empty.
        assertFalse(page.findViewById(R.id.btn_join_conference).isEnabled());

        // an id the server does not know: the server's message is shown, the page stays
        ShadowToast.reset();
        clickJoin(page, "100000000");
        // Any toast counts, because the text comes from the server's reply.
        assertTrue(EntryTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertFalse(page.isFinishing());

        // a locked room: its dialog
        srv.lockRoom(meeting, 1);
        // The same id is used for both tries; only the lock state on the server changes between
        // them.
        clickJoin(page, meeting[0]);
        assertTrue(EntryTestSupport.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        }, 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // unlocked: joins and opens the meeting screen
        srv.lockRoom(meeting, 0);
        clickJoin(page, meeting[0]);
        assertNotNull(EntryTestSupport.waitForStart(InConfMainActivity.class, 10000));
        // A successful join closes the join page, and the typed nickname is still in its field.
        assertTrue(page.isFinishing());
        assertEquals("Ann", nickname.getText().toString());
    }
}
