/*
 * Puts the app and a second peer acting as host into one meeting through MeetingFixture. The host
 * then posts command JSON, and each test checks the EventBus events the app posts and the
 * ConferenceEntity fields it changes. The fixture records every posted event, and await returns
 * the newest one of a type. The last test goes the other way: the app sends commands through
 * CmdMsgSenderManager, and the host's event stream is searched for them.
 */
package com.telnevio.weldefen.main.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;
import com.telnevio.weldefen.main.data.conference.entity.ConferenceEntity;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.event.payload.CallEvent;
import com.telnevio.weldefen.main.event.payload.ConferenceState;
import com.telnevio.weldefen.main.event.payload.CountEvent;
import com.telnevio.weldefen.main.event.payload.HangUpEvent;
import com.telnevio.weldefen.main.event.payload.IndexEvent;
import com.telnevio.weldefen.main.event.payload.StringPairEvent;
import com.telnevio.weldefen.main.vp.EntryTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Each host command the code handles, sent by one peer through /conference/set,
 * is relayed by the server to the other peer's RoomClient and has its effect in CmdMessageHandler.
 */
@RunWith(ConferenceTestRunner.class)
public class HostCommandsTest {
    private MeetingFixture meeting;
    /**
     * The app's own conference record, taken after the app has joined. Tests read its fields after
     * a command to see the effect.
     */
    private ConferenceEntity conference;

    @Before
    public void setUp() throws Exception {
        meeting = MeetingFixture.start();
        meeting.hostJoinsRoom();
        meeting.appJoins();
        conference = MediaSessionManager.getInstance().getConference();
    }

    @After
    public void tearDown() throws Exception {
        meeting.stop();
    }

    /**
     * Resolves the app's string resource, so titles are compared with the exact text the app
     * shows.
     */
    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Fails with the type's simple name if no event of that type is recorded within 10 s.
     * Otherwise it returns the newest such event.
     */
    private <T> T await(Class<T> type) {
        assertTrue(type.getSimpleName() + " not posted", EntryTestSupport.idleUntil(() -> meeting.lastEvent(type) != null, 10000));
        return meeting.lastEvent(type);
    }

    @Test
    public void muteAll() throws Exception {
        // Room-wide commands are sent with scope 0 and no code_list; commands for one member use
        // scope 1 with that member's code. Here ext_value 1 should turn on confMute and produce a
        // CountEvent of 1.
        meeting.hostSendsCommand("{\"ext_type\":\"conf_mute\",\"ext_value\":\"1\",\"scope\":\"0\"}");
        ConferenceState state = await(ConferenceState.class);
        assertEquals(string(com.telnevio.weldefen.main.R.string.host_has_mute_all), state.getTitle());
        assertTrue(state.isEnabled());
        assertEquals(1, await(CountEvent.class).getCount());
        assertEquals(1, conference.getConfMute());
    }

    @Test
    public void videoEnable() throws Exception {
        // Drops earlier log lines, so only a warning written after this command can match.
        ShadowLog.clear();
        meeting.hostSendsCommand("{\"ext_type\":\"video_enable\",\"ext_value\":\"0\",\"scope\":\"1\",\"code_list\":\""
                + meeting.appCode + "\"}");
        // the code's handling of video_enable is a warning in the log, nothing else
        assertTrue(EntryTestSupport.idleUntil(() -> {
            // The log list is read again on each poll, because the warning only appears once the
            // app has received and handled the relayed command.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.contains("not need to deal video_enable")) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    @Test
    public void handUpAgreed() throws Exception {
        // Waits until the app lists itself, so the lookup after the command finds the participant
        // that the command updates.
        assertTrue(EntryTestSupport.idleUntil(() -> MediaSessionManager.getInstance().getSession()
                .getParticipantFromMemory(meeting.appCode) != null, 10000));
        meeting.hostSendsCommand("{\"ext_type\":\"hand_up\",\"ext_value\":\"2\",\"scope\":\"1\",\"code_list\":\""
                + meeting.appCode + "\"}");
        ConferenceState state = await(ConferenceState.class);
        assertEquals(string(com.telnevio.weldefen.main.R.string.you_are_agreed_to_speak), state.getTitle());
        ParticipantPojo me = MediaSessionManager.getInstance().getSession().getParticipantFromMemory(meeting.appCode);
        // Polls the same object fetched once above, so this passes only if the app updates that
        // participant in place rather than replacing it.
        assertTrue(EntryTestSupport.idleUntil(() -> me.getHandUp() == 2, 5000));
    }

    @Test
    public void lockRoom() throws Exception {
        meeting.hostSendsCommand("{\"ext_type\":\"lock_room\",\"ext_value\":\"1\",\"scope\":\"0\"}");
        // The IndexEvent carries the lock value, which matches the ext_value that was sent.
        assertEquals(1, await(IndexEvent.class).getIndex());
        assertEquals(1, conference.getLockRoom());
    }

    @Test
    public void kickOut() throws Exception {
        meeting.hostSendsCommand("{\"ext_type\":\"kick_member\",\"ext_value\":\"1\",\"scope\":\"1\",\"code_list\":\""
                + meeting.appCode + "\"}");
        // Only the arrival of a HangUpEvent is checked, not what it contains.
        assertNotNull(await(HangUpEvent.class));
    }

    @Test
    public void changeHost() throws Exception {
        // Precondition: the app joins as an ordinary member, so a true isHost() later can only
        // come from the command.
        assertFalse(conference.isHost());
        meeting.hostSendsCommand("{\"ext_type\":\"change_host\",\"ext_value\":\"1\",\"scope\":\"0\",\"new_host_code\":\""
                + meeting.appCode + "\"}");
        // The new host's code is carried in the pair's second value.
        StringPairEvent pair = await(StringPairEvent.class);
        assertEquals(meeting.appCode, pair.getSecond());
        assertEquals(meeting.appCode, conference.getConfHostCode());
        assertTrue(conference.isHost());
    }

    @Test
    public void dismiss() throws Exception {
        meeting.hostSendsCommand("{\"ext_type\":\"conf_dismiss\",\"ext_value\":\"1\",\"scope\":\"0\"}");
        assertNotNull(await(CallEvent.class));
    }

    @Test
    public void appSendsCommandsTheAppsWay() throws Exception {
        // Waits for the host to see the app's newPeer event. Because hostEvents advances hostSeq,
        // relayed then collects only what follows.
        meeting.hostEventsUntil("newPeer", 5000);
        CmdMsgSenderManager.getInstance().getRoomMsgSender(conference.getConfId()).sendLockRoom(1);
        String events = relayed("lock_room");
        // The relayed lock_room names its sender in sid, which here is the app's code.
        assertTrue(events, events.contains("\"sid\":\"" + meeting.appCode + "\""));
        // The first argument of sendMute comes back as ext_value.
        CmdMsgSenderManager.getInstance().getRoomMsgSender(conference.getConfId()).sendMute(2, 0, null);
        assertTrue(relayed("conf_mute").contains("\"ext_value\":\"2\""));
        CmdMsgSenderManager.getInstance().getRoomMsgSender(conference.getConfId()).sendKickOut(1, meeting.hostCode);
        assertTrue(relayed("kick_member").contains(meeting.hostCode));
        // Ending the conference reaches the host as a conf_dismiss command.
        CmdMsgSenderManager.getInstance().getRoomMsgSender(conference.getConfId()).endConference();
        assertTrue(relayed("conf_dismiss").contains("cmd"));
    }

    /** Runs the app's looper (its HTTP answers) while the host polls for the relayed command. */
    private String relayed(String extType) throws Exception {
        StringBuilder all = new StringBuilder();
        // Stops after a minute and returns whatever was gathered; the caller's contains check then
        // fails.
        long end = System.currentTimeMillis() + 60000;
        // The search covers all the text gathered so far, so a match anywhere in earlier events
        // ends the loop.
        while (System.currentTimeMillis() < end && all.indexOf(extType) < 0) {
            // Idles the app's looper once without waiting, so the HTTP answer behind the app's
            // send is handled before the host polls.
            EntryTestSupport.idleUntil(() -> true, 0);
            // Each poll waits up to 200 ms when the host has no pending events.
            all.append(meeting.hostEvents(200));
        }
        return all.toString();
    }
}
