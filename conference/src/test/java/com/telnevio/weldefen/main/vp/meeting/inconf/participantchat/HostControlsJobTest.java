package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.awaitCommand;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.idle;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.mic;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.names;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.press;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.row;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Collections;

import com.google.gson.JsonObject;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant.ParticipantAdapter;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.participantchat.ParticipantChatFragment;
import com.telnevio.weldefen.main.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.zendanex.droid.lib.RoomClient;
import com.telnevio.weldefen.main.ConferenceTestRunner;

/**
 * Job: host controls from the sheet: mute one, mute all, force-mute all, unmute all, lock the
 * room, kick out. Each command reaches the other peer through the server (its relayed "cmd"
 * event), the server's meeting state follows, and the sheet shows the new state.
 */
@RunWith(ConferenceTestRunner.class)
public class HostControlsJobTest extends HostMeetingTestBase {

    private static void tap(View v) throws InterruptedException {
        ShellTestSupport.passClickGuard(); // the controls ignore taps closer than their click interval
        v.performClick();
        HostMeeting.idle(() -> true, 0);
    }

    @Test
    public void hostControlsReachThePeer() throws Exception {
        m = HostMeeting.appCreates("13900139012");
        RemotePeer bob = m.peerJoins("Bob", true, true);
        ParticipantChatFragment sheet = m.openSheet();
        assertTrue(idle(() -> row(sheet, "Bob") != null && mic(row(sheet, "Bob")).equals("mic on"), 15000));
        View view = sheet.getView();
        SwitchButton muteAll = view.findViewById(R.id.btn_mute_everyone);
        SwitchButton unmuteAll = view.findViewById(R.id.btn_unmute_everyone);
        SwitchButton lock = view.findViewById(R.id.btn_lock_room);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_host_operate_bar).getVisibility());

        // mute one: Bob's row -> more -> Mute; Bob gets conf_mute 1 for his code and mutes himself
        tap(row(sheet, "Bob").findViewById(R.id.layout_root));
        press(text(R.string.mute));
        JsonObject ext = awaitCommand(bob, "conf_mute", 1);
        assertEquals(bob.code, ext.get("code_list").getAsString());
        bob.producer("audio", "pause");
        assertTrue(idle(() -> mic(row(sheet, "Bob")).equals("mic off"), 10000));
        // a lag update and the mic change of Bob's row in one frame: the row shows the change too
        ((ParticipantAdapter) HostMeeting.list(sheet).getAdapter()).notifyParticipantItem(
                Collections.singletonList(bob.code), ParticipantAdapter.PAYLOAD_LAG_LEVEL);
        RoomClient.getCurrent().getConsumers().setConsumerPaused(
                ZendaNexFacade.findConsumerWrapper(bob.code).getConsumer().getId(), false, "remote");
        assertEquals("mic on", mic(row(sheet, "Bob")));
        bob.producer("audio", "resume");
        assertTrue(idle(() -> mic(row(sheet, "Bob")).equals("mic on"), 10000));

        // mute all (the participants may unmute themselves)
        tap(muteAll);
        press(text(R.string.mute_everyone));
        awaitCommand(bob, "conf_mute", 1);
        assertEquals(1, m.server().meeting(m.inviteId).confMute());
        assertFalse(muteAll.getChecked());
        assertEquals(View.GONE, unmuteAll.getVisibility());

        // force-mute all: the switch stays on and "lift mute" appears
        tap(muteAll);
        press(text(R.string.force_mute_everyone));
        awaitCommand(bob, "conf_mute", 2);
        assertEquals(2, m.server().meeting(m.inviteId).confMute());
        // the host's switches settle once its own command comes back after the one before
        assertTrue(idle(() -> muteAll.getChecked() && unmuteAll.getVisibility() == View.VISIBLE, 10000));

        // unmute all
        tap(unmuteAll);
        press(text(R.string.remove));
        awaitCommand(bob, "conf_mute", 3);
        assertEquals(0, m.server().meeting(m.inviteId).confMute()); // 3 lifts the mute of everyone
        assertTrue(idle(() -> !muteAll.getChecked() && unmuteAll.getVisibility() == View.GONE, 10000));

        // lock the room (confirmed), then unlock it (at once)
        tap(lock);
        press(text(R.string.locked));
        awaitCommand(bob, "lock_room", 1);
        assertTrue(m.server().meeting(m.inviteId).locked());
        assertTrue(lock.getChecked());
        tap(lock);
        awaitCommand(bob, "lock_room", 0);
        assertFalse(m.server().meeting(m.inviteId).locked());
        assertTrue(idle(() -> !lock.getChecked(), 10000));

        // kick out: Bob's row -> more -> remove -> confirm; Bob gets kick_member and leaves
        tap(row(sheet, "Bob").findViewById(R.id.layout_root));
        press(text(R.string.kick_out_of_conf));
        press(text(R.string.confirm_kick_out));
        ext = awaitCommand(bob, "kick_member", 1);
        assertEquals(bob.code, ext.get("code_list").getAsString());
        assertFalse(m.server().meeting(m.inviteId).memberCodes().contains(bob.code));
        bob.leaveRoom();
        assertTrue(idle(() -> row(sheet, "Bob") == null && names(sheet).size() == 1, 15000));
    }
}
