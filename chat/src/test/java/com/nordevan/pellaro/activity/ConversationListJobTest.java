/*
 * Drives the chat hub against the fake server that ChatTestSupport starts. Accounts and texts are
 * seeded on the server, the app logs in, and the hub's list rows are read by row index and by the
 * order of their text views. The test seeds four texts and checks the order, last text and unread
 * count of each entry. It then opens and leaves Ada's chat and checks that her count is cleared in
 * the database, the row and the hub badge. Finally it posts live messages through relay
 * registration handles to check a withdraw and a late-stamped text.
 */
package com.nordevan.pellaro.activity;

import static com.nordevan.pellaro.ChatTestSupport.row;
import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static com.nordevan.pellaro.ChatTestSupport.shownList;
import static com.nordevan.pellaro.ChatTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list, hub tab 0: after a login the chats tab lists the recent chats that two other accounts
 * started, newest first, each with its last message and unread count; a chat opened and left clears its count; an
 * older message withdrawn while the list is open leaves the entry showing the newest, and a newer one timed before the
 * chat was left takes it.
 */
@RunWith(ChatTestRunner.class)
public class ConversationListJobTest {

    private ChatTestSupport support;
    private ActivityController<MainActivity> hub;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // The hub stays null when the test fails before building it, so only a built hub is taken
        // down, and this happens before the support is stopped.
        if (hub != null) {
            hub.pause().stop().destroy();
        }
        support.stop();
    }

    @Test
    public void listsRecentChatsNewestFirstAndOpeningOneClearsItsUnreadCount() throws Exception {
        String me = support.server.createAccount(2, "13911110001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13911110002", "secret456", "Olek");
        String ada = support.server.createAccount(2, "13911110003", "secret789", "Ada");
        long now = System.currentTimeMillis();
        // Ada's texts are stamped now-20000, now-10000 and now-25000, and cl-0 is sent last but
        // stamped oldest. Her newest is cl-3 at now-10000, newer than Olek's single text at
        // now-30000, so Ada is expected above Olek with 3 unread against his 1.
        deliver("cl-1", olek, "Olek", me, now - 30000, "lunch at noon?");
        deliver("cl-2", ada, "Ada", me, now - 20000, "the slides are done");
        deliver("cl-3", ada, "Ada", me, now - 10000, "please review them");
        deliver("cl-0", ada, "Ada", me, now - 25000, "about the slides");

        Intent hubIntent = ChatTestSupport.loginThroughApp("13911110001", "secret123");
        assertNotNull("the login lands on the chat hub", hubIntent);
        hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().visible();
        MainActivity main = hub.get();
        ListView list = shownList(main.findViewById(android.R.id.content));
        assertNotNull("the chats tab shows a list", list);

        // The wait ends only when both rows exist and Ada's fourth text view reads 3, so all four
        // seeded texts are synced before the assertions below. In these rows, text index 1 is the
        // last message and index 3 is the unread count.
        assertTrue("the synced chats are listed", ChatTestSupport.idleUntil(() -> rowOf(list, "Olek") >= 0
                && rowOf(list, "Ada") >= 0 && "3".equals(texts(row(list, rowOf(list, "Ada"))).get(3)),
                8000));
        int adaRow = rowOf(list, "Ada");
        int olekRow = rowOf(list, "Olek");
        assertTrue("the newest chat comes first", adaRow >= 0 && adaRow < olekRow);
        View adaView = row(list, adaRow);
        // cl-0 arrives after cl-3 but is stamped earlier, so the entry must follow message time,
        // not arrival order.
        assertEquals("an older text pulled after the newest leaves the entry", "please review them", texts(adaView).get(1));
        assertEquals("3", texts(adaView).get(3));
        assertEquals("lunch at noon?", texts(row(list, olekRow)).get(1));
        assertEquals("1", texts(row(list, olekRow)).get(3));

        ChatTestSupport.nextStarted(SingleChatActivity.class);
        list.performItemClick(adaView, adaRow, adaRow);
        Intent room = ChatTestSupport.startedActivity(SingleChatActivity.class, 3000);
        assertNotNull("the chat opens", room);
        assertEquals(ada, room.getStringExtra("remote_code"));
        // The room is built and taken through its full lifecycle at once, which stands for opening
        // the chat and leaving it.
        Robolectric.buildActivity(SingleChatActivity.class, room).setup().visible().pause().stop().destroy();

        GroupNameBiz recent = DatabaseManager.getBiz(GroupNameBiz.class);
        TextView badge = main.findViewById(R.id.main_tv_badge);
        // All three views of the count must agree: the database entry at 0, the row's count view
        // gone, and the hub badge at 1, which is Olek's one remaining unread message.
        assertTrue("the chat opened and left clears its unread count", ChatTestSupport.idleUntil(
                () -> unread(recent, ada) == 0
                        && unreadView(row(list, rowOf(list, "Ada"))).getVisibility() == View.GONE
                        && "1".equals(badge.getText().toString()), 5000));
        // Leaving Ada's chat must not change Olek's count.
        assertEquals(1, unread(recent, olek));

        // with the list open Ada withdraws her older text, then Olek writes: Ada's entry keeps her newest text
        String adaReg = support.post("/api/sip/register", null, "user", ada, "password", "secret789", "instance",
                "ada-phone").get("reg").getAsString();
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456", "instance",
                "olek-phone").get("reg").getAsString();
        // The withdraw's content is the id cl-2, so it pulls back Ada's older text, not the one
        // her entry shows.
        support.post("/api/sip/message", null, "reg", adaReg, "to", me, "id", "cl-4", "body", "{\"id\":\"cl-4\","
                + "\"type\":\"withdraw\",\"scode\":\"" + ada + "\",\"rcode\":\"" + me + "\",\"content\":\"cl-2\"}");
        support.post("/api/sip/message", null, "reg", olekReg, "to", me, "id", "cl-5", "body", "{\"id\":\"cl-5\","
                + "\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek + "\",\"sname\":\"Olek\",\"rcode\":\"" + me
                + "\",\"time\":" + System.currentTimeMillis() + ",\"content\":\"on my way\",\"body\":{\"content\":\"on my way\"}}");
        // Olek's text is posted after the withdraw, so once it shows, Ada's entry is checked after
        // both live messages were sent.
        assertTrue("Olek's live text is listed", ChatTestSupport.idleUntil(
                () -> texts(row(list, rowOf(list, "Olek"))).contains("on my way"), 60000));
        assertEquals("Ada's entry keeps her newest text", "please review them", texts(row(list, rowOf(list, "Ada"))).get(1));
        // Ada's next text, timed before her chat was left (her clock a little behind), still takes her entry
        support.post("/api/sip/message", null, "reg", adaReg, "to", me, "id", "cl-6", "body", "{\"id\":\"cl-6\","
                + "\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + ada + "\",\"sname\":\"Ada\",\"rcode\":\"" + me
                + "\",\"time\":" + (now - 5000) + ",\"content\":\"slides v2\",\"body\":{\"content\":\"slides v2\"}}");
        assertTrue("Ada's newer text takes her entry", ChatTestSupport.idleUntil(
                () -> "slides v2".equals(texts(row(list, rowOf(list, "Ada"))).get(1)), 60000));
    }

    /**
     * Builds a text message's JSON with the time both as a number and as a string, and the
     * receiver name is always Mira. Fields are joined unescaped, so ids, names and texts must not
     * hold quotes or backslashes.
     */
    private void deliver(String id, String from, String fromName, String to, long time, String text) {
        support.server.deliver("{\"id\":\"" + id + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + from
                + "\",\"sname\":\"" + fromName + "\",\"rcode\":\"" + to + "\",\"rname\":\"Mira\",\"time\":" + time
                + ",\"timeval\":\"" + time + "\",\"content\":\"" + text + "\",\"body\":{\"content\":\"" + text
                + "\"}}");
    }

    /**
     * Scans the recent-chat entries from the database for chatroomId and returns its unread count,
     * or -1 when there is no entry. A missing entry therefore never passes a check for 0 or 1.
     */
    private static int unread(GroupNameBiz recent, String chatroomId) {
        for (RecentMsgPojo pojo : recent.queryRecentMsgList(true)) {
            if (chatroomId.equals(pojo.getChatroomId())) {
                return pojo.getUnReadMsgCount();
            }
        }
        return -1;
    }

    /**
     * Returns the fourth text view found depth-first in the row, the same index the assertions
     * read as the unread count. It throws when the row holds fewer than four.
     */
    private static TextView unreadView(View row) {
        List<TextView> views = new ArrayList<>();
        collect(row, views);
        return views.get(3);
    }

    /**
     * Preorder walk that adds text views in layout order and descends only into view groups; any
     * other view is skipped.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
