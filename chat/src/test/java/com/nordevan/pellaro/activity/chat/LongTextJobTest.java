/*
 * Checks that a long text sent by another account can be opened whole with a double tap on it.
 * Before each test, setUp starts the support and answers permission prompts with yes, and tearDown
 * stops it. The test creates two accounts on the test server and delivers a text of at least 1500
 * characters. It then logs in through the app and opens the sender's chat from the hub's list. Two
 * taps go to the message's text view, and the test reads the page that opens.
 */
package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.row;
import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static com.nordevan.pellaro.ChatTestSupport.shownList;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.ShowTextActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * View long text, from the hub's chat list: a long text another account sent shows in the room; a double tap
 * on it opens ShowTextActivity with the whole text.
 */
@RunWith(ChatTestRunner.class)
public class LongTextJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void doubleTapOnALongTextShowsItWhole() {
        String me = support.server.createAccount(2, "13955550001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13955550002", "secret456", "Olek");
        StringBuilder minutes = new StringBuilder("Minutes:");
        // The loop runs until the text reaches 1500 characters. It starts from "Minutes:", which
        // is 8 characters, and " item 1 agreed;" adds 15 more, so about a hundred items are
        // appended.
        for (int i = 1; minutes.length() < 1500; i++) {
            minutes.append(" item ").append(i).append(" agreed;");
        }
        String text = minutes.toString();
        support.server.deliver(ChatTestSupport.textMessage("lt-1", olek, "Olek", me, "Mira", text));

        Intent hubIntent = ChatTestSupport.loginThroughApp("13955550001", "secret123");
        assertNotNull("the login lands on the chat hub", hubIntent);
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class, hubIntent)).get();
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0, 8000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = rowOf(chats, "Olek");
        // The row position is passed as the item id as well.
        chats.performItemClick(row(chats, row), row, row);
        Intent roomIntent = ChatTestSupport.startedActivity(SingleChatActivity.class, 3000);
        assertNotNull("the chat opens", roomIntent);

        SingleChatActivity room = support.open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent)).get();
        ListView messages = room.findViewById(R.id.lv_chat);
        assertTrue("the room shows the long text", ChatTestSupport.idleUntil(() -> rowOf(messages, text) >= 0, 5000));
        // The row's views are searched down to the one holding the exact text, so the touches land
        // on that text view and not on the whole row.
        TextView content = textView(row(messages, rowOf(messages, text)), text);

        ChatTestSupport.nextStarted(ShowTextActivity.class);
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point (10, 10) make the double tap. Each tap lasts 50 ms and the
        // second starts 150 ms after the first, with times taken from the current uptime.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent showIntent = ChatTestSupport.startedActivity(ShowTextActivity.class, 3000);
        assertNotNull("a double tap opens the text page", showIntent);
        ShowTextActivity page = support.open(Robolectric.buildActivity(ShowTextActivity.class, showIntent)).get();
        TextView shown = page.findViewById(R.id.show_txt);
        // The page's text is polled for up to 3000 ms instead of being read once.
        assertTrue("the page shows the whole text", ChatTestSupport.idleUntil(
                () -> text.equals(shown.getText().toString()), 3000));
    }

    /** The text view under the view that shows that text. */
    private static TextView textView(View view, String text) {
        // This is a depth-first search. A view is checked before its children, and the first match
        // in child order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when neither this view nor any view under it shows the exact text.
        return null;
    }

    /** The position of the row whose first text is that name, or -1. */
}
