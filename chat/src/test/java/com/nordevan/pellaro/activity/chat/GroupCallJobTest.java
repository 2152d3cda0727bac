package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static com.nordevan.pellaro.ChatTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.CreateTeamEnterActivity;
import com.nordevan.pellaro.activity.GroupListActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.activity.setting.GeneralSettingActivity;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.core.sync.DataSyncHelper;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.impl.GroupUserRelateDao;
import com.nordevan.pellaro.event.ConfStateEvent;
import com.nordevan.pellaro.activity.group.GroupMemberListActivity;
import com.nordevan.pellaro.activity.group.GroupSettingActivity;
import com.nordevan.pellaro.activity.group.SelectGroupMemberActivity;
import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Group call, from the group list: the user opens a group chat, starts its group call, picks two members
 * and confirms; the meeting window opens on the call's group (made of them), its title bar's invite button offering
 * the meeting's link by its name and id, the user joins the relay's conf-<group id>
 * bridge, a member tapped in the meeting is rung by the server stand-in and shown ringing, and that member's SIP
 * core receives the meeting's state messages. An invited member (the server's notice names the meeting's bridge)
 * calls into the bridge and leaves it again as the member's app does; the user's meeting window shows it. A friend the
 * user adds to the group in the meeting (settings, member list, add member) is invited to it. The meeting shows its
 * members, and is titled, by their names; a text sent in it shows as a row of its chat. Invited by another member,
 * the user (hub open, SIP registered) sees the invitation screen at once; an invitation that waited for the login
 * opens it at the login, over the hub, as does each other one waiting, save one whose meeting ended before the
 * login, and none pulled for an account that logged out; neither an invitation nor the meeting's state is a row of the
 * meeting's chat. Holding the muted mute button talks while held; a hold the screen cuts short mutes again. The
 * members bar, dragged part way up, folds, and opens at the next tap on its button. The meeting window, opened
 * again, takes in a member's state that reaches it before it has read its members; a join it cannot make leaves the
 * user out of the meeting; another group's meeting leaves it as it is.
 */
@RunWith(ChatTestRunner.class)
// a sandbox of its own: the group picker's state and the meeting window's are static in the app
@Config(instrumentedPackages = "com.nordevan.pellaro.cache")
public class GroupCallJobTest {

    private ChatTestSupport support;
    private LinphoneCore peer;
    private final List<String> peerMessages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.closeOpened();
        if (peer != null) {
            peer.destroy();
        }
        support.stop();
    }

    @Test
    public void pickedMembersAreInvitedToTheGroupCall() throws Exception {
        ConferenceChatActivity meeting = openMeetingOfPickedMembers("Choir");
        assertEquals("the meeting window opens offering no invite yet", null, offered());
        RecyclerView shown = meeting.findViewById(R.id.id_rlv_conference_member);
        assertTrue("the meeting shows its members by name", until(() -> laidOut(shown)
                && viewWithText(shown, "Olek") != null && viewWithText(shown, "Ada") != null));
        assertTrue("the meeting is titled by its members' names", ((TextView) meeting.findViewById(R.id.midTxt))
                .getText().toString().startsWith("Olek、Ada"));
        assertEquals("the title bar's image box, given no image, takes no room from the title", 0,
                meeting.findViewById(R.id.leftIv).getWidth());
        assertEquals("the title bar shows the meeting's id as the server runs it", "ID: conf-" + call,
                ((TextView) meeting.findViewById(R.id.under_mid_txt)).getText().toString());
        assertTrue("the title bar shows no group call or group settings", !meeting.findViewById(R.id.rightLeftButton)
                .isShown() && ((ImageView) meeting.findViewById(R.id.rightIv)).getDrawable() == null);
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        ChatTestSupport.fingerOn(meeting.findViewById(R.id.right_btn)); // a finger on the title bar's invite button
        String[] offer = new String[1];
        ChatTestSupport.idleUntil(() -> (offer[0] = offered()) != null, 5000);
        String text = offer[0];
        assertTrue("its invite button offers the meeting by name and id: " + text, text != null
                && text.contains(": Olek、Ada") && text.contains("conf_id=conf-" + call));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        clickable(viewWithText(shown, "Olek")).performClick();
        assertTrue("the server rings Olek", until(() ->
                "RINGING".equals(meetingStates(olekToken, call).get(olek))));
        assertTrue("the meeting shows Olek ringing", until(() -> laidOut(shown)
                && ChatTestSupport.texts(shown).containsAll(List.of("Olek", "RINGING"))));
        assertTrue("Olek's SIP core receives the meeting's state from the user", until(() ->
                peerMessages.stream().anyMatch(m -> m.contains("\"type\":\"confmutestate\"")
                        && m.contains("\"scode\":\"" + me + "\"") && m.contains("\"gcode\":\"" + call + "\""))));

        ((EditText) meeting.findViewById(R.id.et_input_msg)).getText().append("shall we start?");
        meeting.findViewById(R.id.btn_send_msg).performClick();
        ListView chat = meeting.findViewById(R.id.lv_chat);
        assertTrue("the meeting's chat shows the text sent as a row on screen", until(() -> {
            View row = ChatTestSupport.shownRow(chat, "shall we start?");
            return row != null && row.getHeight() > 0;
        }));
    }

    @Test
    public void anInvitedMemberJoinsAndLeavesAndTheMeetingShowsIt() throws Exception {
        // another group's name: the sandbox (one per class) keeps the app's static caches from the test before
        ConferenceChatActivity meeting = openMeetingOfPickedMembers("Quartet");
        RecyclerView shown = meeting.findViewById(R.id.id_rlv_conference_member);
        assertTrue("the meeting shows its members", until(() -> laidOut(shown) && viewWithText(shown, "Olek") != null));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        clickable(viewWithText(shown, "Olek")).performClick();
        assertTrue("Olek's core receives at once a server notice naming the meeting", until(() ->
                invitation(peerMessages) != null));
        String bridge = invitation(peerMessages).getAsJsonObject("body").get("conference").getAsString();

        // Olek answers as the app does (ConfCallPresenter): a call to the meeting's bridge, then ACTIVE at the server
        LinphoneCall olekCall = peer.invite("sip:" + bridge + "@127.0.0.1");
        assertTrue("the bridge takes Olek's call", until(() -> olekCall.getState() == LinphoneCall.State.Connected
                || olekCall.getState() == LinphoneCall.State.StreamsRunning));
        support.post("/api/group/conference/member_state", olekToken, "group_id", call, "state", "ACTIVE",
                "mute_state", "UNMUTE");
        assertTrue("the meeting shows Olek in it", until(() -> laidOut(shown)
                && "ACTIVE".equals(stateShown(shown, "Olek"))));

        // and leaves: the call ends and the server hears HANGUP
        peer.terminateCall(olekCall);
        support.post("/api/group/conference/member_state", olekToken, "group_id", call, "state", "HANGUP",
                "mute_state", "UNMUTE");
        assertTrue("the meeting shows Olek gone", until(() -> laidOut(shown) && "".equals(stateShown(shown, "Olek"))));
        assertEquals("the user stays in the meeting", "ACTIVE", meetingStates(olekToken, call).get(me));
    }

    @Test
    public void aHoldToTalkCutShortMutesTheMicAgain() throws Exception {
        ConferenceChatActivity meeting = openMeetingOfPickedMembers("Septet");
        View mute = meeting.findViewById(R.id.cmb_conference_quiet);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mute.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        }
        assertTrue("a tap on the mute button mutes the mic", until(() -> CoreHolder.getCore().isMicMuted()));
        mute.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue("holding it opens the mic", until(() -> !CoreHolder.getCore().isMicMuted()));
        // the screen takes the gesture from the held button (a parent's cancel instead of a release)
        mute.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertTrue("the hold ends and the mic is muted again", CoreHolder.getCore().isMicMuted());
    }

    @Test
    public void theMembersBarDraggedUpOpensAtTheNextTap() throws Exception {
        ConferenceChatActivity meeting = openMeetingOfPickedMembers("Octet");
        View bar = meeting.findViewById(R.id.id_groupconference_bar);
        View members = meeting.findViewById(R.id.id_ib_conference_split);
        float folded = 10 - meeting.findViewById(R.id.id_view_member_divider).getY();
        long now = SystemClock.uptimeMillis();
        members.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 50, 0));
        members.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 20, 0));
        assertTrue("the bar follows the finger up", until(() -> bar.getY() < 0));
        members.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 20, 0));
        assertTrue("let go part way up, the bar folds", until(() -> bar.getY() == folded));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            members.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        }
        assertTrue("a tap on the members button opens it", until(() -> bar.getY() == 0));
    }

    @Test
    public void aMemberStateThatComesBeforeTheMembersAreReadIsTakenIn() throws Exception {
        ConferenceChatActivity meeting = openMeetingOfPickedMembers("Nonet");
        support.post("/api/group/conference/member_state", olekToken, "group_id", call, "state", "ACTIVE");
        support.closeLast();
        // the user opens the meeting window again; Olek's joining reaches it before it has read its members
        org.robolectric.android.controller.ActivityController<ConferenceChatActivity> again = support.closeAtStop(
                org.robolectric.Robolectric.buildActivity(ConferenceChatActivity.class, meeting.getIntent()).create());
        ChatMsg.Body.DataList joined = new ChatMsg.Body.DataList();
        joined.setCode(olek);
        joined.setState("ACTIVE");
        again.get().onEventMainThread(new ConfStateEvent(call, List.of(joined)));
        again.start().postCreate(null).resume().visible();
        RecyclerView shown = again.get().findViewById(R.id.id_rlv_conference_member);
        assertTrue("the meeting shows Olek in it", until(() -> laidOut(shown)
                && "ACTIVE".equals(stateShown(shown, "Olek"))));
    }

    @Test
    public void aJoinThatFailsLeavesTheUserOutOfTheMeeting() throws Exception {
        ConferenceChatActivity meeting = openMeetingOfPickedMembers("Decet");
        RecyclerView joined = meeting.findViewById(R.id.id_rlv_conference_member);
        assertTrue("the meeting shows the user in it", until(() -> laidOut(joined)
                && "ACTIVE".equals(stateShown(joined, "Myself(Mira)"))));
        meeting.findViewById(R.id.id_bt_conference_call_all).performClick(); // the user leaves
        assertTrue("the user leaves the meeting", until(() -> !"ACTIVE".equals(meetingStates(olekToken, call).get(me))));
        support.closeLast();
        // the phone's network drops; the meeting window, opened again, joins and does not reach the server
        android.content.SharedPreferences config = meeting.getSharedPreferences("server_config", 0);
        config.edit().putString("servers", config.getString("servers", "").replace(support.address, "127.0.0.1:1"))
                .commit();
        ConferenceChatActivity again = support.open(ConferenceChatActivity.class, meeting.getIntent());
        RecyclerView shown = again.findViewById(R.id.id_rlv_conference_member);
        assertTrue("the user's row shows the mic muted and the user out of the meeting", until(() -> laidOut(shown)
                && "MUTE".equals(stateShown(shown, "Myself(Mira)"))));
    }

    @Test
    public void anotherGroupsMeetingLeavesTheOpenMeetingAsItIs() throws Exception {
        ConferenceChatActivity meeting = openMeetingOfPickedMembers("Tentet");
        RecyclerView shown = meeting.findViewById(R.id.id_rlv_conference_member);
        assertTrue("the meeting shows Olek out of it", until(() -> laidOut(shown) && "".equals(stateShown(shown, "Olek"))));
        // Olek joins the meeting of another group the user is in
        String other = support.server.createGroup(olek, "Band", me);
        assertTrue("the other group's meeting state reaches the app", ChatTestSupport.confStateDelivered(other, () ->
                support.post("/api/group/conference/member_state", olekToken, "group_id", other, "state", "ACTIVE"),
                this::until));
        laidOut(shown);
        assertEquals("the open meeting still shows Olek out of it", "", stateShown(shown, "Olek"));
    }

    @Test
    public void aMemberAddedInTheMeetingIsInvited() throws Exception {
        openMeetingOfPickedMembers("Trio");
        // the meeting's title bar invites by link; the group's settings open as its chat's title bar opens them
        GroupSettingActivity settings = support.open(GroupSettingActivity.class, new Intent()
                .putExtra("remote_code", call).putExtra("is_scroll", false));
        Intent[] memberList = new Intent[1];
        assertTrue("the settings open the group's member list", ChatTestSupport.idleUntil(() -> {
            settings.findViewById(R.id.rl_group_member).performClick(); // nothing happens until the group has loaded
            return (memberList[0] = ChatTestSupport.nextStarted(GroupMemberListActivity.class)) != null;
        }, 5000));
        GroupMemberListActivity members = support.open(GroupMemberListActivity.class, memberList[0]);
        assertTrue("the member list loads", ChatTestSupport.idleUntil(() -> viewWithText(
                members.findViewById(android.R.id.content), "Olek") != null, 5000));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        members.findViewById(R.id.rightLayout).performClick();
        SelectUserActivity picker = support.open(SelectUserActivity.class,
                ChatTestSupport.startedActivity(SelectUserActivity.class, 3000));
        ChatTestSupport.idleUntil(() -> false, 200);
        View segments = picker.findViewById(R.id.segment_control_bottom);
        long now = SystemClock.uptimeMillis();
        float x = segments.getWidth() * 0.75f; // the contacts segment
        segments.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        segments.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        ListView contacts = picker.findViewById(R.id.lv_contact);
        assertTrue("the picker lists Pia", ChatTestSupport.idleUntil(() -> contacts.isShown()
                && contacts.getAdapter() != null && rowOf(contacts, "Pia") >= 0, 8000));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        // a tap picks and commits
        ((ListRow) ChatTestSupport.row(contacts, rowOf(contacts, "Pia")).getTag()).line.performClick();
        assertTrue("the picker closes", ChatTestSupport.idleUntil(picker::isFinishing, 5000));
        assertTrue("Pia joins the call's group", support.server.groupMembers(call).containsKey(pia));
        assertTrue("the open member list shows Pia", ChatTestSupport.idleUntil(() -> viewWithText(
                members.findViewById(android.R.id.content), "Pia") != null, 60000));
        assertTrue("Pia, not there, finds a server notice naming the meeting queued", until(() ->
                invitation(support.server.queuedMessages(pia)) != null));
    }

    @Test
    public void anInvitationOpensAtOnceForAMemberWhoIsThere() throws Exception {
        me = support.server.createAccount(2, "13966660001", "secret123", "Mira");
        olek = support.server.createAccount(2, "13966660002", "secret456", "Olek");
        String group = support.server.createGroup(olek, "Duet", me);
        Intent hub = ChatTestSupport.loginThroughApp("13966660001", "secret123");
        assertNotNull("the login lands on the chat hub", hub);
        support.open(MainActivity.class, hub);
        assertTrue("the app's SIP core registers with the relay", ChatTestSupport.idleUntil(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk, 60000));

        support.post("/api/group/conference/start", support.loginElsewhere(2, "13966660002", "secret456"),
                "group_id", group, "members", me);
        Intent invited = ChatTestSupport.startedActivity(ConfTipActivity.class, 60000);
        assertNotNull("Olek's invitation opens the invitation screen", invited);
        assertEquals(group, invited.getStringExtra("remote_code"));
    }

    @Test
    public void anInvitationThatWaitedOpensAtTheLogin() throws Exception {
        me = support.server.createAccount(2, "13966660001", "secret123", "Mira");
        olek = support.server.createAccount(2, "13966660002", "secret456", "Olek");
        String group = support.server.createGroup(olek, "Duet", me);
        String second = support.server.createGroup(olek, "Trio", me);
        String ended = support.server.createGroup(olek, "Solo", me);
        String olekToken = support.loginElsewhere(2, "13966660002", "secret456");
        for (String g : List.of(group, second, ended)) {
            support.post("/api/group/conference/start", olekToken, "group_id", g, "members", me);
        }
        // Olek leaves the last meeting before the login, 130 texts later: it ends on a later page of the login's pull
        for (int i = 0; i < 130; i++) {
            support.server.deliver("{\"id\":\"t" + i + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                    + "\",\"rcode\":\"" + me + "\",\"content\":\"hi\",\"body\":{\"content\":\"hi\"}}");
        }
        support.post("/api/group/conference/member_state", olekToken, "group_id", ended, "state", "HANGUP");
        // first Ada, of a team, rung by a fourth meeting: once her login's pull kept it she switches account on the team
        // page, and Mira logs in on the login screen that opens
        String ada = support.server.createAccount(2, "13966660003", "secret789", "Ada");
        support.post("/api/dept/team/create", support.loginElsewhere(2, "13966660003", "secret789"), "name", "Works");
        support.post("/api/group/conference/start", olekToken, "group_id", support.server.createGroup(olek, "Quartet", ada),
                "members", ada);
        LoginActivity login = support.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LoginActivity.class));
        ((EditText) login.findViewById(R.id.input_account)).setText("13966660003");
        ((EditText) login.findViewById(R.id.input_password)).setText("secret789");
        login.findViewById(R.id.btn_login).performClick();
        View switchAccount = support.open(CreateTeamEnterActivity.class, ChatTestSupport.startedActivity(
                CreateTeamEnterActivity.class, 60000)).findViewById(R.id.id_tv_switch_account);
        ChatTestSupport.idleUntil(() -> !ChatTestSupport.pulling(), 60000);
        switchAccount.performClick();
        // then Bo, in neither group, rung by two meetings at the end of a backlog, logs in on the login screen that
        // opens and logs out while his login's pull runs (held at the first meeting's state, as a slow phone would be)
        String bo = support.server.createAccount(2, "13966660005", "secret135", "Bo");
        for (int i = 0; i < 250; i++) {
            support.server.deliver("{\"id\":\"b" + i + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                    + "\",\"rcode\":\"" + bo + "\",\"content\":\"hi\",\"body\":{\"content\":\"hi\"}}");
        }
        List<String> bos = List.of(support.server.createGroup(olek, "Quintet", bo),
                support.server.createGroup(olek, "Sextet", bo));
        for (String g : bos) {
            support.post("/api/group/conference/start", olekToken, "group_id", g, "members", bo);
        }
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch loggedOut = new java.util.concurrent.CountDownLatch(1);
        Object slowPhone = new Object() {
            public void onEvent(ConfStateEvent state) throws InterruptedException {
                if (bos.get(0).equals(state.getGroupCode())) {
                    held.countDown();
                    loggedOut.await(60, java.util.concurrent.TimeUnit.SECONDS);
                }
            }
        };
        EventBus.getDefault().register(slowPhone);
        logInOnTheLoginScreen("13966660005", "secret135");
        GeneralSettingActivity settings = support.open(GeneralSettingActivity.class, new Intent());
        assertTrue("Bo's pull runs", ChatTestSupport.idleUntil(() -> held.getCount() == 0, 60000));
        String key = DataSyncHelper.getSequence(settings);
        // the log-out's request does not reach the server (the phone's network drops it): Bo's session stays open
        android.content.SharedPreferences config = settings.getSharedPreferences("server_config", 0);
        String servers = config.getString("servers", "");
        config.edit().putString("servers", servers.replace(support.address, "127.0.0.1:1")).commit();
        settings.findViewById(R.id.layout_logout).performClick();
        assertTrue(ChatTestSupport.tapDialogButton(settings.getString(R.string.logout_anyway)));
        config.edit().putString("servers", servers).commit();
        loggedOut.countDown();
        assertTrue(ChatTestSupport.idleUntil(() -> !ChatTestSupport.pulling(), 60000));
        // a push that comes after the log-out starts no pull for the user it left
        Intent push = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        push.putExtra("payload", "{\"payload\":{\"id\":\"b0\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                + "\",\"rcode\":\"" + bo + "\",\"content\":\"hi\",\"body\":{\"content\":\"hi\"}}}");
        org.robolectric.Robolectric.buildService(com.nordevan.pellaro.fcm.AppFirebaseMessagingService.class, push).create()
                .get().handleIntent(push);
        assertTrue(ChatTestSupport.idleUntil(() -> !ChatTestSupport.pulling(), 60000));
        assertTrue("the sync Bo's hub asked for is not run for the blank user: none of his texts comes back",
                DatabaseManager.getBiz(ChatMsgBiz.class).queryAll(false, olek).isEmpty());
        assertEquals("the page cut by the log-out is pulled again at Bo's next login", key, DataSyncHelper.getSequence(settings));
        EventBus.getDefault().unregister(slowPhone);
        logInOnTheLoginScreen("13966660001", "secret123");
        List<String> invited = new java.util.ArrayList<>();
        ChatTestSupport.idleUntil(() -> {
            for (Intent i; (i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && ConfTipActivity.class.getName().equals(i.getComponent().getClassName())) {
                    invited.add(i.getStringExtra("remote_code"));
                }
            }
            return invited.containsAll(List.of(group, second)) && !ChatTestSupport.pulling();
        }, 60000);
        assertEquals("each invitation waiting opens the invitation screen, started after the hub (over it), none of"
                + " the meeting that ended, nor Ada's, nor Bo's", java.util.Set.of(group, second),
                new java.util.HashSet<>(invited));
        assertTrue("the meeting's notices are no rows of its chat", ChatTestSupport.idleUntil(() -> !ChatTestSupport.pulling()
                && DatabaseManager.getBiz(ChatMsgBiz.class).queryAll(true, group).isEmpty(), 60000));
    }

    private String me;
    private String olek;
    private String pia;
    private String call;
    private String olekToken;

    /**
     * The user (Mira, whose contacts tab shows her friend Pia) opens the chat of a group of Olek and Ada from the group
     * list, starts its group call, picks both and confirms; the meeting window opens on the call's group, and the user
     * joins its bridge.
     */
    private ConferenceChatActivity openMeetingOfPickedMembers(String group) throws Exception {
        me = support.server.createAccount(2, "13966660001", "secret123", "Mira");
        olek = support.server.createAccount(2, "13966660002", "secret456", "Olek");
        String ada = support.server.createAccount(2, "13966660003", "secret789", "Ada");
        String groupId = support.server.createGroup(me, group, olek, ada);
        pia = support.server.createAccount(2, "13966660004", "secret246", "Pia");
        support.server.befriend(me, pia);
        peer = support.peerCore(olek, "secret456", new LinphoneCoreListenerBase() {
            @Override
            public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
                peerMessages.add(message.getText());
            }
        });
        Intent hub = ChatTestSupport.loginThroughApp("13966660001", "secret123");
        assertNotNull("the login lands on the chat hub", hub);
        MainActivity main = support.open(MainActivity.class, hub);
        main.findViewById(R.id.radio_btn_contact).performClick();
        ListView friends = main.findViewById(R.id.lv_contact);
        assertTrue("the contacts tab gets the user's friend", ChatTestSupport.idleUntil(
                () -> friends.getAdapter() != null && rowOf(friends, "Pia") >= 0, 8000));
        assertTrue("the app's SIP core registers with the relay", until(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk));

        GroupListActivity groups = support.open(GroupListActivity.class, new Intent());
        View list = groups.findViewById(R.id.xlv_group_list);
        assertTrue("the group is listed", ChatTestSupport.idleUntil(() -> viewWithText(list, group) != null, 8000));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        clickable(viewWithText(list, group)).performClick();
        GroupChatActivity room = support.open(GroupChatActivity.class,
                ChatTestSupport.startedActivity(GroupChatActivity.class, 3000));
        // the group member picker reads the members the room has stored
        assertTrue("the room knows its members", ChatTestSupport.idleUntil(() -> room.memberListLoaded
                && DatabaseManager.getDao(GroupUserRelateDao.class).queryByRemoteCode(groupId).size() == 3, 60000));

        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        room.findViewById(R.id.rightLeftButton).performClick();
        SelectGroupMemberActivity picker = support.open(SelectGroupMemberActivity.class,
                ChatTestSupport.startedActivity(SelectGroupMemberActivity.class, 3000));
        ListView members = picker.findViewById(R.id.listView_group_member);
        assertTrue("the group's members are offered", ChatTestSupport.idleUntil(
                () -> rowOf(members, "Olek") >= 0 && rowOf(members, "Ada") >= 0, 5000));
        tapRow(members, "Olek");
        tapRow(members, "Ada");
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        picker.findViewById(R.id.rightLayout).performClick();

        Intent meetingIntent = ChatTestSupport.startedActivity(ConferenceChatActivity.class, 8000);
        assertNotNull("the meeting window opens", meetingIntent);
        call = meetingIntent.getStringExtra("remote_code");
        assertTrue("the call's group holds the picked members", support.server.groupMembers(call).keySet()
                .containsAll(List.of(me, olek, ada)));
        // the window comes up a moment after the confirming tap (the app drops an invite within 500 ms of a tap)
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        ConferenceChatActivity meeting = support.open(ConferenceChatActivity.class, meetingIntent);
        olekToken = support.loginElsewhere(2, "13966660002", "secret456");
        // the window knows it when its call button turns to hanging up (the join's answer reaches it after the server's),
        // and the join is made once the bridge answers the call, which starts the meeting's clock: the server marks the
        // starter ACTIVE at once, and the window, told so, turns the button before the call is through
        com.nordevan.pellaro.view.AttendHandUpConferenceButton callAll = meeting.findViewById(R.id.id_bt_conference_call_all);
        assertTrue("the user joins the call's bridge", until(() ->
                "ACTIVE".equals(meetingStates(olekToken, call).get(me)) && callAll.getState() == 2
                        && com.nordevan.pellaro.manager.ConferenceManager.getInstance().getStartTime() != 0));
        return meeting;
    }

    /** The text of the last invite the app offered to share since the last look, or null. */
    private static String offered() {
        String text = null;
        for (Intent i; (i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null; ) {
            text = Intent.ACTION_CHOOSER.equals(i.getAction())
                    ? ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT) : text;
        }
        return text;
    }

    /** The meeting invitation of the call among these notices (a member's messages), or null. */
    private com.google.gson.JsonObject invitation(List<String> notices) {
        for (String m : notices) {
            com.google.gson.JsonObject msg = com.google.gson.JsonParser.parseString(m).getAsJsonObject();
            if ("confinv".equals(msg.get("type").getAsString()) && call.equals(msg.get("gcode").getAsString())) {
                return msg;
            }
        }
        return null;
    }

    /** The meeting state the member grid shows under the member's name (null: not shown). */
    private static String stateShown(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            List<String> texts = ChatTestSupport.texts(grid.getChildAt(i));
            if (texts.size() > 1 && name.equals(texts.get(0))) {
                return texts.get(1);
            }
        }
        return null;
    }

    /** The meeting's members at the server stand-in and their states (empty while no meeting runs). */
    private java.util.Map<String, String> meetingStates(String token, String group) {
        java.util.Map<String, String> states = new java.util.HashMap<>();
        for (com.google.gson.JsonElement e : support.serverCall(token, "api/group/conference/state", "group_id",
                group).getAsJsonObject("payload").getAsJsonArray("meeting")) {
            states.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject().get("state").getAsString());
        }
        return states;
    }

    private boolean until(java.util.function.BooleanSupplier condition) {
        return ChatTestSupport.idleUntil(() -> {
            peer.iterate();
            return condition.getAsBoolean();
        }, 60000);
    }

    /** The frame the screen draws next: the member grid lays out its rows. */
    private static boolean laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + view.getMeasuredHeight());
        return true;
    }

    /** Types the account into the login screen the app opened, logs in and opens the hub it starts. */
    private void logInOnTheLoginScreen(String account, String password) {
        LoginActivity login = support.open(LoginActivity.class, ChatTestSupport.startedActivity(LoginActivity.class, 60000));
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        support.open(MainActivity.class, ChatTestSupport.startedActivity(MainActivity.class, 60000));
    }

    private void tapRow(ListView list, String name) {
        int position = rowOf(list, name);
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }
}
