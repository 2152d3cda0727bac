/*
 * Tests burn-after-reading in a one-to-one chat and in a group. The first test reads and burns a
 * received burn message. The second test sends one from a group room and checks the read list that
 * the message opens. A second SIP core, logged in as the other account, stands for that account's
 * app: its listener records every text it receives into a shared list, and in the group test it
 * answers the burn message with a burnt notice. until pumps that core on each poll, so any wait on
 * the peer must go through until. tapBubble finds and clicks a message's bubble, and
 * readersOfTapped uses it to read who the read list marks.
 */
package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.row;
import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static com.nordevan.pellaro.ChatTestSupport.shownList;
import static com.nordevan.pellaro.ChatTestSupport.texts;
import static com.nordevan.pellaro.ChatTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.GroupListActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.view.MutiStateButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Burn-after-reading, from the hub's chat list: a burn message another account sent shows in the room
 * without its content; tapping it opens BurnDetailActivity with the content, and burning it there removes the message
 * from the phone and from the room, and tells its sender (a "burnt" SIP message naming its id). In a group, the sender
 * of a burn message sees who has read it: a member's burnt notice marks that member as read in the list the message
 * opens (BurnReadListActivity), also when the room is opened again; the room keeps the messages it lists meanwhile.
 */
@RunWith(ChatTestRunner.class)
public class BurnAfterReadingJobTest {

    private ChatTestSupport support;
    /**
     * Appended by the peer core's listener and scanned by polling lambdas; the copy-on-write list
     * lets a scan run while an append happens.
     */
    private final List<String> peerMessages = new CopyOnWriteArrayList<>();
    /**
     * Set by each test before it calls until, which iterates it on each poll; tearDown destroys it
     * only if a test created it.
     */
    private LinphoneCore peer;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // Opened activities are closed before the peer core is destroyed and the harness is
        // stopped, so no page is still running when the server and cores go away.
        support.closeOpened();
        if (peer != null) {
            peer.destroy();
        }
        support.stop();
    }

    @Test
    public void burnMessageIsReadOnItsOwnPageAndThenGone() throws Exception {
        String me = support.server.createAccount(2, "13944440001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13944440002", "secret456", "Olek");
        peer = support.peerCore(olek, "secret456", new LinphoneCoreListenerBase() {
            @Override
            public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
                peerMessages.add(message.getText());
            }
        });
        long now = System.currentTimeMillis();
        // The burn message is placed on the server before login; the burn flag of 1 sits inside
        // body, and the id br-1 is what the burnt notice must name.
        support.server.deliver("{\"id\":\"br-1\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                + "\",\"sname\":\"Olek\",\"rcode\":\"" + me + "\",\"rname\":\"Mira\",\"time\":" + now
                + ",\"timeval\":\"" + now + "\",\"content\":\"the door code is 4711\",\"body\":{\"type\":\"txt\","
                + "\"content\":\"the door code is 4711\",\"burn\":1}}");

        Intent hubIntent = ChatTestSupport.loginThroughApp("13944440001", "secret123");
        assertNotNull("the login lands on the chat hub", hubIntent);
        // This uses the same open method as elsewhere, given a Robolectric controller; get returns
        // the activity the controller built.
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class, hubIntent)).get();
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0, 8000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = rowOf(chats, "Olek");
        // performItemClick takes the row view and the position as both position and id, as a tap
        // on the list would.
        chats.performItemClick(row(chats, row), row, row);
        Intent roomIntent = ChatTestSupport.startedActivity(SingleChatActivity.class, 3000);
        assertNotNull("the chat opens", roomIntent);

        SingleChatActivity room = support.open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent)).get();
        ListView messages = room.findViewById(R.id.lv_chat);
        // Only the one delivered message is in this chat, so it is row 0.
        assertTrue("the room shows the burn message", ChatTestSupport.idleUntil(() -> messages.getCount() == 1, 5000));
        View burnRow = row(messages, 0);
        assertFalse("the room does not show its content", texts(burnRow).contains("the door code is 4711"));

        ChatTestSupport.nextStarted(BurnDetailActivity.class);
        // Drained just before the tap, so the next wait sees only the detail page this tap opens.
        assertTrue("the burn message can be tapped", tapBubble(burnRow, "\uD83D\uDD25"));
        Intent detailIntent = ChatTestSupport.startedActivity(BurnDetailActivity.class, 3000);
        assertNotNull("tapping it opens the burn page", detailIntent);
        BurnDetailActivity detail = support.open(Robolectric.buildActivity(BurnDetailActivity.class,
                detailIntent)).get();
        assertTrue("the burn page shows the content", ChatTestSupport.idleUntil(
                () -> texts(detail.getWindow().getDecorView()).contains("the door code is 4711"), 3000));

        // Burning finishes the detail page at once; removal from the store and the room follows
        // asynchronously and is polled below.
        detail.findViewById(R.id.rl_burn).performClick();
        assertTrue(detail.isFinishing());
        ChatMsgBiz stored = DatabaseManager.getBiz(ChatMsgBiz.class);
        assertTrue("once read the message is gone from the phone and the room", ChatTestSupport.idleUntil(
                () -> !stored.isExist(false, olek, "br-1") && messages.getCount() == 0, 5000));
        assertTrue("Olek's app hears that his message br-1 was burnt", until(() -> {
            for (String m : peerMessages) {
                // Each received text is parsed as a ChatMsg; a notice matches when its type is
                // burnt and its content is the id of the burnt message.
                ChatMsg notice = GsonHelper.getInstance().getSafeGson().fromJson(m, ChatMsg.class);
                if (ChatMsg.TYPE_BURNT.equals(notice.getType()) && "br-1".equals(notice.getContent())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void senderSeesWhichMemberReadTheGroupBurnMessage() throws Exception {
        String me = support.server.createAccount(2, "13944440011", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13944440012", "secret456", "Olek");
        String ada = support.server.createAccount(2, "13944440013", "secret789", "Ada");
        String group = support.server.createGroup(me, "Choir", olek, ada);
        long now = System.currentTimeMillis();
        // Fifty notes ch-0 to ch-49, timed one second apart from 100 s ago, so ch-49 is at now
        // minus 51 s; all sort before the burn message sent later, which becomes row 50.
        for (int i = 0; i < 50; i++) {
            support.server.deliver("{\"id\":\"ch-" + i + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                    + "\",\"sname\":\"Olek\",\"gcode\":\"" + group + "\",\"gname\":\"Choir\",\"time\":" + (now - 100_000 + i * 1000)
                    + ",\"content\":\"note " + i + "\",\"body\":{\"content\":\"note " + i + "\"}}");
        }
        peer = support.peerCore(olek, "secret456", new LinphoneCoreListenerBase() {
            @Override
            public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
                peerMessages.add(message.getText());
                // Matches the burn message by its text; the notice's content is the id parsed from
                // that message's JSON, so it names exactly the message received.
                if (message.getText().contains("the gate code is 0815")) {
                    // Olek reads and burns it at once: his app's burnt notice, as BurnMsgPresenter.sendBurnMsg writes
                    // one, goes to the sender right after the send
                    LinphoneChatRoom toMe = lc.getOrCreateChatRoom("sip:" + me + "@127.0.0.1");
                    LinphoneChatMessage receipt = toMe.createLinphoneChatMessage(burntNotice("bt-1", group, olek, "Olek",
                            me, com.google.gson.JsonParser.parseString(message.getText()).getAsJsonObject().get("id").getAsString()));
                    // Sent with a msg_type header of burnt, set apart from the JSON, on the peer's
                    // room addressed to the user.
                    receipt.addCustomHeader("msg_type", "burnt");
                    toMe.sendChatMessage(receipt);
                }
            }
        });
        Intent hub = ChatTestSupport.loginThroughApp("13944440011", "secret123");
        assertNotNull("the login lands on the chat hub", hub);
        support.open(Robolectric.buildActivity(MainActivity.class, hub));
        // Waits for the app's own core to register, so that messages sent from the room go through
        // the relay.
        assertTrue("the app's SIP core registers with the relay", until(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk));
        assertTrue("the group's 50 notes are stored", until(
                () -> DatabaseManager.getBiz(ChatMsgBiz.class).isExist(true, group, "ch-49")));

        GroupListActivity groups = support.open(Robolectric.buildActivity(GroupListActivity.class, new Intent())).get();
        View list = groups.findViewById(R.id.xlv_group_list);
        assertTrue("the group is listed", ChatTestSupport.idleUntil(() -> viewWithText(list, "Choir") != null, 8000));
        // Sets Robolectric's wall clock to one second past uptime just before the group row is
        // clicked.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        // The Choir text view may lack a click listener, so the click goes to the nearest ancestor
        // that has one.
        clickable(viewWithText(list, "Choir")).performClick();
        Intent roomIntent = ChatTestSupport.startedActivity(GroupChatActivity.class, 3000);
        assertNotNull("the group room opens", roomIntent);
        GroupChatActivity room = support.open(Robolectric.buildActivity(GroupChatActivity.class, roomIntent)).get();
        // the room stores the server's members (a burn message's read list is made from the store)
        assertTrue("the room knows its members", ChatTestSupport.idleUntil(() -> room.memberListLoaded
                && com.nordevan.pellaro.database.DatabaseManager.getDao(com.nordevan.pellaro.database.dao.impl.GroupUserRelateDao.class)
                .queryByRemoteCode(group).size() == support.server.groupMembers(group).size(), 5000));

        // The first mode button in a depth-first walk of the room's views; one click switches it
        // to burn after reading, which the toast confirms.
        modeButton(room.getWindow().getDecorView()).performClick();
        assertEquals("the mode button switches to burn after reading", room.getString(R.string.burn_after_reading),
                ShadowToast.getTextOfLatestToast());
        EditText input = room.findViewById(R.id.et_input_msg);
        input.setText("the gate code is 0815");
        room.findViewById(R.id.btn_send_msg).performClick();
        String[] sent = new String[1];
        assertTrue("Olek receives the burn message", until(() -> {
            for (String m : peerMessages) {
                // A peer message counts when it has both the text and a burn flag of 1; its id is
                // kept as the sent message's id for Ada's notice.
                if (m.contains("the gate code is 0815") && m.contains("\"burn\":1")) {
                    sent[0] = com.google.gson.JsonParser.parseString(m).getAsJsonObject().get("id").getAsString();
                }
            }
            return sent[0] != null;
        }));

        ListView messages = room.findViewById(R.id.lv_chat);
        Intent[] readIntent = new Intent[1];
        assertTrue("the room keeps the 50 and the sender's message, which opens the read list, Olek read", until(() -> {
            ChatTestSupport.nextStarted(BurnReadListActivity.class);
            // Each poll drains pending starts and then needs 51 rows and a tap on row 50's bubble,
            // since the room refreshes while Olek's notice arrives; with fewer rows the poll
            // simply fails and is retried.
            if (messages.getCount() != 51 || !tapBubble(row(messages, 50), "\uD83D\uDD25")) {
                return false;
            }
            readIntent[0] = ChatTestSupport.nextStarted(BurnReadListActivity.class);
            if (readIntent[0] == null) {
                return false;
            }
            for (ChatMsg.Body.BurnRead read : (List<ChatMsg.Body.BurnRead>) readIntent[0].getExtras()
                    .getSerializable("burn_read_list")) {
                if (olek.equals(read.getCode()) && read.isRead()) {
                    return true;
                }
            }
            return false;
        }));
        BurnReadListActivity reads = support.open(Robolectric.buildActivity(BurnReadListActivity.class,
                readIntent[0])).get();
        ListView readers = reads.findViewById(R.id.listview_burn_read_list);
        assertTrue("the read list shows both members", ChatTestSupport.idleUntil(() -> readers.getAdapter() != null
                && rowOf(readers, "Olek") >= 0 && rowOf(readers, "Ada") >= 0, 3000));
        // Each row's texts are the member name followed by the read state.
        assertEquals(List.of("Olek", "Read"), texts(row(readers, rowOf(readers, "Olek"))));
        assertEquals(List.of("Ada", "Unread"), texts(row(readers, rowOf(readers, "Ada"))));

        // Ada burns it too; the room opened again reads both marks from the stored message
        String adaReg = support.post("/api/sip/register", null, "user", ada, "password", "secret789",
                "instance", "ada-phone").get("reg").getAsString();
        support.post("/api/sip/message", null, "reg", adaReg, "to", me, "id", "bt-2", "body",
                burntNotice("bt-2", group, ada, "Ada", me, sent[0]));
        // The open room must take Ada's mark, seen through the read list its last row opens.
        assertTrue("the open room marks Ada read", until(() -> readersOfTapped(messages).contains(ada)));
        // These two calls close the read list page and the group room, the last two pages opened.
        support.closeLast();
        support.closeLast();
        // The room is rebuilt from the same intent, so both marks must come from the stored
        // message and not from the closed room's memory.
        GroupChatActivity again = support.open(Robolectric.buildActivity(GroupChatActivity.class, roomIntent)).get();
        ListView againMessages = again.findViewById(R.id.lv_chat);
        assertTrue("the room opened again marks both read", until(
                () -> readersOfTapped(againMessages).containsAll(List.of(olek, ada))));
    }

    /** A reader's burnt notice of the group's message of that id, as BurnMsgPresenter.sendBurnMsg writes one. */
    private static String burntNotice(String id, String group, String from, String fromName, String to, String burnt) {
        // The JSON carries type burnt, the group's code as subtype, the reader as scode, the
        // sender as rcode, and the burnt message's id as content, both at top level and in body.
        long now = System.currentTimeMillis();
        return "{\"id\":\"" + id + "\",\"time\":" + now + ",\"timeval\":\"" + now + "\",\"type\":\"burnt\",\"subtype\":\""
                + group + "\",\"scode\":\"" + from + "\",\"sname\":\"" + fromName + "\",\"rcode\":\"" + to + "\",\"content\":\""
                + burnt + "\",\"body\":{\"type\":\"burnt\",\"burn\":0,\"level\":0,\"content\":\"" + burnt + "\"}}";
    }

    /** Who the read list that the sender's burn message (the last row) opens marks read (none when it does not open). */
    @SuppressWarnings("unchecked")
    private static List<String> readersOfTapped(ListView messages) {
        // Stays empty when there are no rows, when the last row has no bubble with the prefix, or
        // when no read list starts.
        List<String> read = new java.util.ArrayList<>();
        ChatTestSupport.nextStarted(BurnReadListActivity.class);
        // The sender's burn message is the newest, so only the last row is tapped.
        if (messages.getCount() > 0 && tapBubble(row(messages, messages.getCount() - 1), "\uD83D\uDD25")) {
            Intent opened = ChatTestSupport.nextStarted(BurnReadListActivity.class);
            for (ChatMsg.Body.BurnRead r : opened == null ? List.<ChatMsg.Body.BurnRead>of()
                    : (List<ChatMsg.Body.BurnRead>) opened.getExtras().getSerializable("burn_read_list")) {
                if (r.isRead()) {
                    read.add(r.getCode());
                }
            }
        }
        return read;
    }

    /** Clicks the clickable part of the row around the text that starts so; whether there was one. */
    private static boolean tapBubble(View view, String prefix) {
        // Depth-first and children before parent, so the innermost clickable group holding the
        // text wins; a leaf view is never clicked itself.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapBubble(group.getChildAt(i), prefix)) {
                    return true;
                }
            }
            List<String> inside = texts(group);
            boolean holds = false;
            for (String t : inside) {
                // A group holds the text when any of its texts starts with the prefix, not only
                // its own direct children.
                holds |= t.startsWith(prefix);
            }
            // A matching group is clicked only when it has a click listener and is attached to a
            // parent; otherwise the search goes back to the caller's next child.
            if (holds && group.hasOnClickListeners() && group.getParent() != null) {
                return group.performClick();
            }
        }
        return false;
    }

    /** The message-mode button of the room's input bar. */
    private static MutiStateButton modeButton(View view) {
        // Returns the view itself when it is the button; otherwise the first button found among
        // its descendants in child order, or null when there is none.
        if (view instanceof MutiStateButton) {
            return (MutiStateButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MutiStateButton found = modeButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        // Walks up until a view has a click listener; at the root, whose parent is not a View, the
        // root is returned even without one.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private boolean until(java.util.function.BooleanSupplier condition) {
        // Each poll first iterates the peer core so that its listener runs and its sends go out;
        // peer must already be set, and a poll gives up after 60 s.
        return ChatTestSupport.idleUntil(() -> {
            peer.iterate();
            return condition.getAsBoolean();
        }, 60000);
    }

    /** The position of the row whose first text is that name, or -1. */
}
