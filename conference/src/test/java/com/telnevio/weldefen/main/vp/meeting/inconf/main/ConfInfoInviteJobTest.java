/*
 * Checks the meeting info sheet and the share sheet in a meeting the app has joined as a
 * participant, and checks that a duration timer can stop or release itself from inside its own
 * callback. Before each test, setUp builds a fresh joined meeting, and after it tearDown closes
 * it. The sheet test opens the info sheet from the meeting screen and reads its name, id and link.
 * It then copies the id and the link to the clipboard and follows the invite button to the intent
 * that carries the link.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.handler.ShareHandler;
import com.telnevio.weldefen.main.handler.TimerHandler;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.confinfo.ConfInfoBottomDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Meeting info sheet (copy id, copy invite link) and the share sheet, in a joined meeting. */
@RunWith(ConferenceTestRunner.class)
public class ConfInfoInviteJobTest {
    /**
     * Fixture for the meeting joined in setUp; each test gets a new one.
     */
    private InConfTestSupport t;

    @Before
    public void setUp() throws Exception {
        // Returns only once the app is in the media room, and throws AssertionError if that takes
        // more than 15 seconds.
        t = InConfTestSupport.joinMeeting("Design review");
    }

    @After
    public void tearDown() throws Exception {
        // Releases the process-wide media session and account state, which tests running in the
        // same JVM would otherwise share.
        t.stop();
    }

    /**
     * Reads the first item of the system clipboard's primary clip.
     */
    private String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Gives null when nothing has been copied yet, so an assertEquals against an expected id
        // fails instead of throwing.
        return cm.getPrimaryClip() == null ? null : cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void infoCopyAndShare() throws Exception {
        // Element 0 of the meeting array is the invite id.
        String inviteId = t.meeting[0];
        ShellTestSupport.passClickGuard();
        // The click creates the controller's confInfoDialog, but its view appears only after the
        // looper runs, so both checks are polled.
        t.activity.findViewById(R.id.layout_mid_info).performClick();
        EntryTestSupport.idleUntil(() -> t.fragment.getController().confInfoDialog != null
                && t.fragment.getController().confInfoDialog.getView() != null, 5000);
        ConfInfoBottomDialogFragment sheet = t.fragment.getController().confInfoDialog;
        assertNotNull(sheet.getView());
        assertEquals("Design review", ((TextView) sheet.getView().findViewById(R.id.tv_conf_name)).getText().toString());
        assertEquals(inviteId, ((TextView) sheet.getView().findViewById(R.id.tv_conf_invite_id)).getText().toString());
        String link = ((TextView) sheet.getView().findViewById(R.id.tv_conf_invite_link)).getText().toString();
        assertEquals(ShareHandler.getInviteUrl(inviteId), link);
        assertTrue(link.startsWith("http://127.0.0.1:" + t.srv.port) && link.endsWith("/i/" + inviteId));
        // the duration also runs in the sheet
        assertTrue(EntryTestSupport.idleUntil(() -> ((TextView) sheet.getView().findViewById(R.id.tv_time))
                .getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"), 5000));

        // Each click is preceded by passClickGuard because the app's fast-click guard would
        // swallow a click that follows another one closely.
        ShellTestSupport.passClickGuard();
        sheet.getView().findViewById(R.id.iv_invite_id_copy).performClick();
        assertEquals(inviteId, clip());
        ShellTestSupport.passClickGuard();
        sheet.getView().findViewById(R.id.iv_invite_link_copy).performClick();
        assertEquals(link, clip());

        // invite: the share sheet carries the link
        ShellTestSupport.passClickGuard();
        t.activity.findViewById(R.id.layout_invite).performClick();
        // Started activities are queued, so this skips any that are neither a chooser nor a plain
        // send.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (share != null && !Intent.ACTION_CHOOSER.equals(share.getAction())
                && !Intent.ACTION_SEND.equals(share.getAction())) {
            share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(share);
        // A chooser wraps the real send intent in EXTRA_INTENT, and a plain send is used as it is.
        Intent send = Intent.ACTION_CHOOSER.equals(share.getAction())
                ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    @Test
    public void durationTimerStopsOrReleasesFromItsOwnTick() {
        // The counters and timers live in one-element arrays so that the lambdas can change the
        // counts and refer to their own timer.
        int[] ticks = new int[2];
        TimerHandler[] timers = new TimerHandler[2];
        timers[0] = new TimerHandler(1000, elapsed -> { ticks[0]++; timers[0].stop(); });
        timers[1] = new TimerHandler(1000, elapsed -> { ticks[1]++; timers[1].release(); });
        timers[0].start();
        timers[1].start();
        // Runs five seconds of main-looper time, which leaves room for many ticks. A count of
        // exactly one for each timer shows that calling stop or release inside the first callback
        // kept every later tick from running.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(1, ticks[0]);
        assertEquals(1, ticks[1]);
    }
}
