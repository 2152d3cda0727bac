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
 * agree and refuse reach the participant through the server.
 */
@RunWith(ConferenceTestRunner.class)
public class HandUpJobTest extends HostMeetingTestBase {

    static boolean handRaised(String code) {
        for (ParticipantPojo p : MediaSessionManager.getInstance().getSession().getApplyHandupListFromMemory()) {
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

    @Test
    public void raisedHandReachesTheHostAndTheAnswerReachesTheParticipant() throws Exception {
        m = HostMeeting.appCreates("13900139013");
        RemotePeer bob = m.peerJoins("Bob", true, true);
        assertTrue(idle(() -> MediaSessionManager.getInstance().getSession().getParticipantFromMemory(bob.code) != null, 15000));

        // Bob raises his hand: the host's sheet marks his row
        bob.sendCommand("hand_up", 1, 1, bob.code);
        assertTrue(idle(() -> handRaised(bob.code), 10000));
        ParticipantChatFragment sheet = m.openSheet();
        assertTrue(idle(() -> row(sheet, "Bob") != null && shows(row(sheet, "Bob"), R.id.iv_handup), 10000));
        sheet.dismiss();

        // the hand-up list shows him; agree reaches Bob and removes the row
        HandUpActivity page = openList(m);
        assertEquals(List.of("Bob"), listNames(page));
        ShellTestSupport.passClickGuard();
        listRows(page).get(0).findViewById(R.id.btn_agree).performClick();
        JsonObject ext = awaitCommand(bob, "hand_up", 2);
        assertEquals(bob.code, ext.get("code_list").getAsString());
        assertEquals(0, listNames(page).size());
        page.finish();

        // he raises it again; refuse reaches him too
        bob.sendCommand("hand_up", 1, 1, bob.code);
        assertTrue(idle(() -> handRaised(bob.code), 10000));
        page = openList(m);
        assertEquals(List.of("Bob"), listNames(page));
        ShellTestSupport.passClickGuard();
        listRows(page).get(0).findViewById(R.id.btn_refuse).performClick();
        ext = awaitCommand(bob, "hand_up", 3);
        assertEquals(bob.code, ext.get("code_list").getAsString());
        assertEquals(0, listNames(page).size());
    }
}
