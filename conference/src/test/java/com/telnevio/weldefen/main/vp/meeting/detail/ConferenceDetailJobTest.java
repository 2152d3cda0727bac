/*
 * Opens the details of a history row whose stored state is older than the server's, then checks
 * that the page takes the server's state and that copying, sharing and joining again work. Another
 * peer creates the meeting through the test server; meeting[0] is the invite id the page shows and
 * copies, and meeting[3] is the JSON the history row is built from. The phone sign-in happens
 * before the page is built, so the page's requests carry that login.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.InConfMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: meeting details from the history: state from the server, copy id, share, join again. */
@RunWith(ConferenceTestRunner.class)
public class ConferenceDetailJobTest {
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

    @Test
    public void detailsStateCopyShareJoin() throws Exception {
        String[] meeting = srv.otherPeerCreatesMeeting("Design review");
        // the history row as the app keeps it, with a state older than the server's
        ConferencePojo row = new Gson().fromJson(meeting[3], ConferencePojo.class);
        // With the row marked as not started, an in-progress text on the page can only have come
        // from the server's answer.
        row.setConfState(ConferencePojo.CONF_STATE_NOT_START);
        // the history (and so its details) is the phone-logged-in home's; its requests carry that login
        srv.shell.phoneLoginAsAppUser("13700137000");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // start only records an intent under Robolectric; the detail page is built from that
        // intent below.
        ConferenceDetailActivity.start(home, row);
        ConferenceDetailActivity page = Robolectric.buildActivity(ConferenceDetailActivity.class,
                EntryTestSupport.waitForStart(ConferenceDetailActivity.class, 5000)).setup().get();

        assertEquals("Design review", ((TextView) page.findViewById(R.id.tv_conf_name)).getText().toString());
        assertEquals(meeting[0], ((TextView) page.findViewById(R.id.tv_conf_invite_id)).getText().toString());
        // state from the server: in progress, so the join button shows
        TextView state = page.findViewById(R.id.tv_conf_state);
        // Polls up to 10 s until the state text reads processing, which is when the server's
        // answer has been applied.
        assertTrue(EntryTestSupport.idleUntil(
                () -> page.getString(R.string.processing).equals(state.getText().toString()), 10000));
        // With the meeting in progress, the join layout must be visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_join_conference).getVisibility());

        // copy the id
        page.findViewById(R.id.iv_copy).performClick();
        // The copy click puts the invite id on the clipboard and shows the copy_already toast.
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(meeting[0], cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.copy_already), ShadowToast.getTextOfLatestToast());

        // share the invitation text
        Thread.sleep(400);
        // Sharing starts a chooser; Robolectric records it instead of showing it, and the
        // invitation text travels in the wrapped intent's EXTRA_TEXT.
        page.findViewById(R.id.rightLayout).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The invitation names the meeting and holds a /i/ path ending in the invite id.
        assertTrue(text, text.contains("Design review") && text.contains("/i/" + meeting[0]));

        // join again (already signed in, so no visitor sign-in)
        page.findViewById(R.id.btn_join_conference).performClick();
        // Already signed in by phone, joining goes straight to the meeting page; the test waits up
        // to 15 s and expects the detail page to finish.
        assertNotNull(EntryTestSupport.waitForStart(InConfMainActivity.class, 15000));
        assertTrue(page.isFinishing());
    }
}
