package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.awaitCommand;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.idle;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.row;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.participantchat.ParticipantChatFragment;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeetingTestBase;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.RemotePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: hand up. A participant raises a hand; the host's sheet and hand-up list show it; the host's
 * agree and refuse reach the participant through the server, and the host's count and list then
 * keep only the hands still up.
 */
@RunWith(ConferenceTestRunner.class)
public class HandUpJobTest extends HostMeetingTestBase {

    static boolean handRaised(String code) {
        // a copy: the app's signalling thread changes the list while the test looks
        for (ParticipantPojo p : new java.util.ArrayList<>(MediaSessionManager.getInstance().getSession().getApplyHandupListFromMemory())) {
            if (code.equals(p.getCode())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the hand-up list from the meeting screen, as the host's hand-up button does. */
    static HandUpActivity openList(HostMeeting m) throws Exception {
        ShellTestSupport.passClickGuard();
        m.activity.findViewById(R.id.layout_handup).performClick();
        HandUpActivity page = m.open(HandUpActivity.class,
                EntryTestSupport.waitForStart(HandUpActivity.class, 10000));
        idle(() -> true, 0);
        return page;
    }

    static List<View> listRows(HandUpActivity page) {
        RecyclerView rv = page.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    static List<String> listNames(HandUpActivity page) {
        List<String> names = new ArrayList<>();
        for (View row : listRows(page)) {
            names.add(((TextView) row.findViewById(R.id.tv_participant_name)).getText().toString());
        }
        return names;
    }

    /** Presses agree or refuse on the row of the named member. */
    static void press(HandUpActivity page, String name, int button) throws InterruptedException {
        ShellTestSupport.passClickGuard();
        for (View row : listRows(page)) {
            if (name.equals(((TextView) row.findViewById(R.id.tv_participant_name)).getText().toString())) {
                row.findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError(name + " is not in the hand-up list");
    }

    @Test
    public void raisedHandReachesTheHostAndTheAnswerReachesTheParticipant() throws Exception {
        m = HostMeeting.appCreates("13900139013");
        RemotePeer bob = m.peerJoins("Bob", true, true);
        RemotePeer jun = m.peerJoins("Jun", true, true);
        RemotePeer elif = m.peerJoins("Elif", true, true);
        for (RemotePeer p : List.of(bob, jun, elif)) {
            assertTrue(idle(() -> MediaSessionManager.getInstance().getSession().getParticipantFromMemory(p.code) != null, 15000));
        }

        // Bob raises his hand: the host's sheet marks his row
        bob.sendCommand("hand_up", 1, 1, bob.code);
        assertTrue(idle(() -> handRaised(bob.code), 10000));
        ParticipantChatFragment sheet = m.openSheet();
        assertTrue(idle(() -> row(sheet, "Bob") != null && shows(row(sheet, "Bob"), R.id.iv_handup), 10000));
        sheet.dismiss();

        // Jun and Elif raise theirs too: the main screen counts three hands
        jun.sendCommand("hand_up", 1, 1, jun.code);
        elif.sendCommand("hand_up", 1, 1, elif.code);
        TextView count = m.activity.findViewById(R.id.tv_handup_count);
        assertTrue(idle(() -> "3".contentEquals(count.getText()), 10000));

        // the hand-up list shows them; agree reaches Jun, refuse reaches Elif, and their rows go
        HandUpActivity page = openList(m);
        assertEquals(3, listNames(page).size());
        press(page, "Jun", R.id.btn_agree);
        JsonObject ext = awaitCommand(jun, "hand_up", 2);
        assertEquals(jun.code, ext.get("code_list").getAsString());
        press(page, "Elif", R.id.btn_refuse);
        ext = awaitCommand(elif, "hand_up", 3);
        assertEquals(elif.code, ext.get("code_list").getAsString());
        assertEquals(List.of("Bob"), listNames(page));
        page.finish();

        // the main screen's count and the reopened list show only the hand still up
        assertTrue(idle(() -> "1".contentEquals(count.getText()) && !handRaised(jun.code) && !handRaised(elif.code), 10000));
        assertEquals(List.of("Bob"), listNames(openList(m)));
    }
}
