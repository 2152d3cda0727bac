package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.awaitCommand;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.idle;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.myCode;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.press;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.row;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.rows;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.shows;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.participantchat.ParticipantChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rules of who may use host controls: only the meeting's host gets the host bar and the
 * per-participant operations (never on its own row); an ordinary participant gets only the
 * raise-hand button, and only while the host has force-muted everyone; a host change hands the
 * controls over.
 */
@RunWith(ConferenceTestRunner.class)
public class HostControlRulesTest extends HostMeetingTestBase {

    @Test
    public void hostGetsOperationsOnOthersOnly() throws Exception {
        m = HostMeeting.appCreates("13900139021");
        m.peerJoins("Bob", true, true);
        ParticipantChatFragment sheet = m.openSheet();
        assertTrue(idle(() -> rows(sheet).size() == 2, 15000));
        View bar = sheet.getView();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.layout_host_operate_bar).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.layout_ordinary_participant_operate_bar).getVisibility());
        assertTrue(shows(row(sheet, "Bob"), R.id.iv_operate_more));
        View me = rows(sheet).get(0);
        assertFalse(shows(me, R.id.iv_operate_more));
        // a tap on my own row opens nothing
        Dialog before = ShadowDialog.getLatestDialog();
        ShellTestSupport.passClickGuard();
        me.findViewById(R.id.layout_root).performClick();
        idle(() -> true, 0);
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void participantOnlyRaisesHandAndBecomesHostOnHostChange() throws Exception {
        m = HostMeeting.appJoins("Weekly");
        RemotePeer hal = m.peers.get(0);
        ParticipantChatFragment sheet = m.openSheet();
        assertTrue(idle(() -> rows(sheet).size() == 2 && row(sheet, "Hal") != null, 15000));
        View bar = sheet.getView();
        View hostBar = bar.findViewById(R.id.layout_host_operate_bar);
        View ordinaryBar = bar.findViewById(R.id.layout_ordinary_participant_operate_bar);
        View raiseHand = bar.findViewById(R.id.btn_hand_up_to_speak);
        assertEquals(View.GONE, hostBar.getVisibility());
        assertEquals(View.GONE, raiseHand.getVisibility());
        // no operations on anyone's row, and a tap on the host's row opens nothing
        assertFalse(shows(row(sheet, "Hal"), R.id.iv_operate_more));
        Dialog before = ShadowDialog.getLatestDialog();
        ShellTestSupport.passClickGuard();
        row(sheet, "Hal").findViewById(R.id.layout_root).performClick();
        idle(() -> true, 0);
        assertEquals(before, ShadowDialog.getLatestDialog());

        // the host force-mutes everyone: now the participant may raise a hand, which reaches the host
        hal.sendCommand("conf_mute", 2, 0, null);
        assertTrue(idle(() -> raiseHand.getVisibility() == View.VISIBLE
                && ordinaryBar.getVisibility() == View.VISIBLE, 10000));
        ShellTestSupport.passClickGuard();
        raiseHand.performClick();
        press(text(R.string.hand_up));
        JsonObject ext = awaitCommand(hal, "hand_up", 1);
        assertEquals(myCode(), ext.get("code_list").getAsString());

        // the host hands the meeting over to the app: the host controls appear
        hal.sendCommand("change_host", 0, 1, myCode(), myCode());
        assertTrue(idle(() -> hostBar.getVisibility() == View.VISIBLE, 10000));
        assertTrue(idle(() -> row(sheet, "Hal") != null && shows(row(sheet, "Hal"), R.id.iv_operate_more), 10000));
    }
}
