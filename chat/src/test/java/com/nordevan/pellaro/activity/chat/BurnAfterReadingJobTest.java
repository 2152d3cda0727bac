package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.row;
import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static com.nordevan.pellaro.ChatTestSupport.shownList;
import static com.nordevan.pellaro.ChatTestSupport.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 18 (burn-after-reading), from the hub's chat list: a burn message another account sent shows in the room
 * without its content; tapping it opens BurnDetailActivity with the content, and burning it there removes the message
 * from the phone and from the room.
 */
@RunWith(ChatTestRunner.class)
public class BurnAfterReadingJobTest {

    private ChatTestSupport support;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        support.stop();
    }

    @Test
    public void burnMessageIsReadOnItsOwnPageAndThenGone() {
        String me = support.server.createAccount(2, "13944440001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13944440002", "secret456", "Olek");
        long now = System.currentTimeMillis();
        support.server.deliver("{\"id\":\"br-1\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                + "\",\"sname\":\"Olek\",\"rcode\":\"" + me + "\",\"rname\":\"Mira\",\"time\":" + now
                + ",\"timeval\":\"" + now + "\",\"content\":\"the door code is 4711\",\"body\":{\"type\":\"txt\","
                + "\"content\":\"the door code is 4711\",\"burn\":1}}");

        Intent hubIntent = ChatTestSupport.loginThroughApp("13944440001", "secret123");
        assertNotNull("the login lands on the chat hub", hubIntent);
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class, hubIntent)).get();
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0, 8000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = rowOf(chats, "Olek");
        chats.performItemClick(row(chats, row), row, row);
        Intent roomIntent = ChatTestSupport.startedActivity(SingleChatActivity.class, 3000);
        assertNotNull("the chat opens", roomIntent);

        SingleChatActivity room = open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent)).get();
        ListView messages = room.findViewById(R.id.lv_chat);
        assertTrue("the room shows the burn message", ChatTestSupport.idleUntil(() -> messages.getCount() == 1, 5000));
        View burnRow = row(messages, 0);
        assertFalse("the room does not show its content", texts(burnRow).contains("the door code is 4711"));

        ChatTestSupport.nextStarted(BurnDetailActivity.class);
        assertTrue("the burn message can be tapped", tapBubble(burnRow, "\uD83D\uDD25"));
        Intent detailIntent = ChatTestSupport.startedActivity(BurnDetailActivity.class, 3000);
        assertNotNull("tapping it opens the burn page", detailIntent);
        BurnDetailActivity detail = open(Robolectric.buildActivity(BurnDetailActivity.class, detailIntent)).get();
        assertTrue("the burn page shows the content", ChatTestSupport.idleUntil(
                () -> texts(detail.getWindow().getDecorView()).contains("the door code is 4711"), 3000));

        detail.findViewById(R.id.rl_burn).performClick();
        assertTrue(detail.isFinishing());
        ChatMsgBiz stored = DatabaseManager.getBiz(ChatMsgBiz.class);
        assertTrue("once read the message is gone from the phone and the room", ChatTestSupport.idleUntil(
                () -> !stored.isExist(false, olek, "br-1") && messages.getCount() == 0, 5000));
    }

    /** Clicks the clickable part of the row around the text that starts so; whether there was one. */
    private static boolean tapBubble(View view, String prefix) {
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
                holds |= t.startsWith(prefix);
            }
            if (holds && group.hasOnClickListeners() && group.getParent() != null) {
                return group.performClick();
            }
        }
        return false;
    }

    private <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> controller) {
        opened.add(controller);
        controller.setup().visible();
        return controller;
    }

    /** The position of the row whose first text is that name, or -1. */
}
