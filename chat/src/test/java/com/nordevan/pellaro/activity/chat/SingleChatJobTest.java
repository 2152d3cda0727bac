/*
 * Runs one-to-one chat scenarios end to end under Robolectric against a fake server that
 * ChatTestSupport starts fresh for each test. Accounts and queued messages are set up on the
 * server, and the app logs in through its own screens. A room is opened from the hub's chat list,
 * a friend's card or directly, and what the app sends is read back by polling the relay for the
 * other account's SIP registration. relayed, relayedAfter and fileMessage poll that relay and
 * parse each event body as a message, and served fetches a served upload and decrypts it with the
 * key and key type the message carries. message builds the text-message JSON that both
 * server.deliver and the relay's message post take.
 */
package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.row;
import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static com.nordevan.pellaro.ChatTestSupport.shownList;
import static com.nordevan.pellaro.ChatTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import bolts.Task;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.smallvideo.RecordVideoActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.GroupNameBiz;
import com.nordevan.pellaro.manager.EncryptManager;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.retorfit.entity.ServersConfig;
import com.nordevan.pellaro.view.functionmenuview.FunctionMenuView;
import com.nordevan.pellaro.view.functionmenuview.adapter.FunctionMenuAdapter;
import com.nordevan.pellaro.view.recordAndPlay.AacRecorder;
import com.nordevan.pellaro.view.recordAndPlay.AudioRecorderButton;
import com.sun.net.httpserver.HttpServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One-to-one chat, from the hub's chat list: the room shows the newest 50 of what the other account sent, and
 * a pull-down puts the older ones in front of them; text typed and sent reaches the other account's SIP registration
 * through the relay (blank text is refused) and comes on screen at once, as does what it sends back live, while a room
 * scrolled up to its oldest rows stays there when more comes; its typing state shows;
 * the room keeps the history pulled in while messages of this and another chat arrive and when a row is deleted;
 * a draft typed and left stays in the list and in the room's input when it is opened again, also in a room opened new
 * from a friend's card, which gets no list entry when left without a draft. A picked file and a small video handed
 * back by the recording screen go up through the block upload, and the other account fetches and decrypts the served
 * copy; file rows name the file with its size, and a tap on a received one fetches and opens it. The contact card of
 * a friend picked from the function menu reaches the other account naming that friend; its row names the friend and
 * opens their card. A voice message held on the record button (own voice, then the "Boy" changer) goes up the
 * same way with its length; a screenshot taken while the room is open tells the other account. A room opened with
 * more unread than its page tells how many, and a tap on that jumps to the first of them; a text the server can't
 * take shows the resend mark beside its bubble, and a file that could not go up (the file server down) goes up when
 * its mark is tapped, its row showing as sending meanwhile (a slow network), and goes out once.
 */
@RunWith(ChatTestRunner.class)
public class SingleChatJobTest {

    /**
     * Holds the fake server, its accounts and the activities opened in one test; created in setUp
     * and stopped in tearDown.
     */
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
    public void textGoesBothWaysThroughTheRelayAndTheDraftStays() throws Exception {
        String me = support.server.createAccount(2, "13922220001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922220002", "secret456", "Olek");
        // Message times are spread back from this wall-clock time so the history has a fixed
        // order.
        long now = System.currentTimeMillis();
        // 62 messages one second apart, from now − 100 s up to now − 39 s (−100,000 + 61 × 1000);
        // with sc-1 at now − 5 s the other account has sent 63.
        for (int i = 0; i < 62; i++) {
            support.server.deliver(message("old-" + i, olek, "Olek", me, now - 100_000 + i * 1000, "older " + i));
        }
        support.server.deliver(message("sc-1", olek, "Olek", me, now - 5000, "are you free today?"));
        // A SIP instance registered for the other account; its reg id addresses every later poll
        // and post made as that account.
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();

        Intent hubIntent = ChatTestSupport.loginThroughApp("13922220001", "secret123");
        assertNotNull("the login lands on the chat hub", hubIntent);
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class, hubIntent)).get();
        // shownList finds the list that is visible in the hub's content, which is the chat list.
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0, 8000));
        // Called before the click that starts the room and paired with startedActivity after it,
        // as everywhere in this class.
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = rowOf(chats, "Olek");
        // The row position is also passed as the item id.
        chats.performItemClick(row(chats, row), row, row);
        Intent roomIntent = ChatTestSupport.startedActivity(SingleChatActivity.class, 3000);
        assertNotNull("the chat opens", roomIntent);

        // the phone is in touch mode, as a finger on the screen puts it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        SingleChatActivity room = support.open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent)).get();
        android.graphics.drawable.Drawable back = room.findViewById(R.id.leftTextView).getBackground();
        // The Back background is wider than it is tall.
        assertTrue("the room's Back is a face with its word", back.getIntrinsicWidth() > back.getIntrinsicHeight());
        ListView messages = room.findViewById(R.id.lv_chat);
        // With 63 messages and a page of 50, the newest 50 are sc-1 and older 13 to older 61, so
        // older 0 to older 12 (63 − 50 = 13) must be missing.
        assertTrue("the room shows the newest 50 of Olek's 63", ChatTestSupport.idleUntil(
                () -> rowOf(messages, "are you free today?") >= 0 && rowOf(messages, "older 13") >= 0, 60000));
        assertEquals(-1, rowOf(messages, "older 12"));
        ((PtrFrameLayout) room.findViewById(R.id.ptr_frame)).autoRefresh();
        // After the pull-down, the 13 older rows come before the newest text: older 0 is present
        // and the newest row lies after older 12.
        assertTrue("a pull-down puts the older 13 in front", ChatTestSupport.idleUntil(
                () -> rowOf(messages, "older 0") >= 0 && rowOf(messages, "are you free today?") > rowOf(messages, "older 12"), 60000));

        // Moves the system clock one second past uptime before the send click, as this class does
        // before each later click.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        EditText input = room.findViewById(R.id.et_input_msg);
        // Spaces alone count as blank; the send must be refused with the empty-message toast and
        // the input cleared.
        input.setText("   ");
        room.findViewById(R.id.btn_send_msg).performClick();
        ChatTestSupport.idleUntil(() -> false, 300);
        assertEquals("blank text is refused", room.getString(R.string.toast_send_msg_empty),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        // Polls every event the relay holds from the start (after 0) without waiting; none may be
        // a txt message, though typing events may be there.
        for (JsonElement e : support.post("/api/sip/poll", null, "reg", olekReg, "after", "0", "wait", "0")
                .getAsJsonArray("events")) {
            String body = e.getAsJsonObject().get("body").getAsString();
            assertFalse("nothing but the typing state is sent: " + body,
                    "txt".equals(JsonParser.parseString(body).getAsJsonObject().get("type").getAsString()));
        }

        input.setText("yes, after three");
        room.findViewById(R.id.btn_send_msg).performClick();
        JsonObject[] received = new JsonObject[1];
        assertTrue("Olek's registration receives the text", ChatTestSupport.idleUntil(() -> {
            received[0] = support.sipMessage(olekReg, "yes, after three");
            return received[0] != null;
        }, 8000));
        // The relay's from field names the sending account, and rcode in the body names the
        // receiver.
        assertEquals(me, received[0].get("from").getAsString());
        JsonObject sent = JsonParser.parseString(received[0].get("body").getAsString()).getAsJsonObject();
        assertEquals(olek, sent.get("rcode").getAsString());
        assertEquals("", input.getText().toString());
        // onScreen needs the row inside the visible range, so the list must have scrolled to the
        // new text even with 63 rows loaded.
        assertTrue("the sent text is on screen, below the pulled-in rows", ChatTestSupport.idleUntil(
                () -> onScreen(messages, "yes, after three"), 3000));

        // Posted as the other account's registration to this account, with a txt body built by
        // message().
        support.post("/api/sip/message", null, "reg", olekReg, "to", me, "id", "sc-2",
                "body", message("sc-2", olek, "Olek", me, System.currentTimeMillis(), "great, see you then"));
        assertTrue("Olek's live reply is on screen", ChatTestSupport.idleUntil(
                () -> onScreen(messages, "great, see you then"), 8000));
        // a message of another chat: the room keeps the pulled-in history, the sent text and the reply
        String pia = support.server.createAccount(2, "13922220003", "secret789", "Pia");
        // A third account registers and writes, which starts another chat and refreshes the chat
        // list while the room is open.
        String piaReg = support.post("/api/sip/register", null, "user", pia, "password", "secret789",
                "instance", "pia-phone").get("reg").getAsString();
        support.post("/api/sip/message", null, "reg", piaReg, "to", me, "id", "sc-4",
                "body", message("sc-4", pia, "Pia", me, System.currentTimeMillis(), "lunch on friday?"));
        // The cast exposes getActiveCount, so the wait also covers any background task still
        // running from the list refresh.
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        assertTrue("Pia's chat is listed", ChatTestSupport.idleUntil(
                () -> rowOf(chats, "Pia") >= 0 && background.getActiveCount() == 0, 8000));
        ChatTestSupport.idleUntil(() -> false, 300);
        // 65 rows: the 63 pulled in, the sent text and the live reply.
        assertTrue("the room still lists all 65", rowOf(messages, "older 0") >= 0
                && rowOf(messages, "great, see you then") >= 0 && messages.getAdapter().getCount() == 65);
        // Scrolls to the oldest row before the next live message arrives.
        messages.setSelection(0);
        support.post("/api/sip/message", null, "reg", olekReg, "to", me, "id", "sc-5",
                "body", message("sc-5", olek, "Olek", me, System.currentTimeMillis(), "one more thing"));
        assertTrue("Olek's next text is listed", ChatTestSupport.idleUntil(
                () -> rowOf(messages, "one more thing") >= 0, 8000));
        ChatTestSupport.idleUntil(() -> false, 300);
        // The new row is appended, but a room scrolled to its top keeps position 0 in view.
        assertEquals("the room scrolled up to the oldest rows stays there", 0, messages.getFirstVisiblePosition());
        View oldest = ChatTestSupport.viewWithText(room.getWindow().getDecorView(), "older 0");
        // Climbs to the long-clickable ancestor of the text, which carries the message menu.
        while (!oldest.isLongClickable() && oldest.getParent() instanceof View) {
            oldest = (View) oldest.getParent();
        }
        oldest.performLongClick();
        ChatTestSupport.idleUntil(() -> false, 200);
        // Moves the clock forward a second so the menu click is not taken as too soon after the
        // long press.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_delete).performClick();
        ChatTestSupport.idleUntil(() -> background.getActiveCount() == 0, 8000);
        ChatTestSupport.idleUntil(() -> false, 300);
        // 66 rows less the deleted one leaves 65, and older 1 is now the first row.
        assertTrue("a deleted row leaves the room, which keeps the other 65", rowOf(messages, "older 0") < 0
                && rowOf(messages, "older 1") >= 0 && messages.getAdapter().getCount() == 65);
        // A compose event with content "1" sets the typing state, which the room shows as its
        // title.
        support.post("/api/sip/message", null, "reg", olekReg, "to", me, "id", "sc-3", "body", "{\"id\":\"sc-3\","
                + "\"type\":\"compose\",\"scode\":\"" + olek + "\",\"rcode\":\"" + me + "\",\"content\":\"1\"}");
        TextView title = room.findViewById(R.id.midTxt);
        assertTrue("Olek's typing state shows in the title", ChatTestSupport.idleUntil(
                () -> room.getString(R.string.composing).equals(title.getText().toString()), 5000));
        // withdrawn, Olek's newest text and my long one (on the row, as a phone shows it) read the note at once, in the
        // list and in the room opened again
        String note = room.getString(R.string.message_has_withdrawed_group_tip);
        // A withdraw event names in its content the id of the message it takes back, here the "one
        // more thing" text.
        support.post("/api/sip/message", null, "reg", olekReg, "to", me, "id", "sc-6", "body", "{\"id\":\"sc-6\","
                + "\"type\":\"withdraw\",\"scode\":\"" + olek + "\",\"rcode\":\"" + me + "\",\"content\":\"sc-5\"}");
        assertTrue("Olek's withdrawn text reads the note, also in the list", ChatTestSupport.idleUntil(() -> rowOf(messages,
                "one more thing") < 0 && rowOf(messages, note) >= 0 && texts(row(chats, rowOf(chats, "Olek"))).contains(note), 60000));
        // A long text, 25 repeats of the tail, that must wrap inside the row.
        String lantern = "lantern oil 74 (mine, sent from the middle)" + ", and a can more".repeat(25);
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        input.setText(lantern);
        room.findViewById(R.id.btn_send_msg).performClick();
        assertTrue("my long text is on screen", ChatTestSupport.idleUntil(() -> onScreen(messages, lantern), 60000));
        View sentLong = ChatTestSupport.viewWithText(room.getWindow().getDecorView(), lantern);
        int[] at = new int[2];
        sentLong.getLocationOnScreen(at);
        // The text's left edge and right edge both lie within the list's width.
        assertTrue("it lies within the row: " + at[0], at[0] >= 0 && at[0] + sentLong.getWidth() <= messages.getWidth());
        sentLong.performLongClick();
        ChatTestSupport.idleUntil(() -> false, 200);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_withdraw).performClick();
        // The withdraw must reach the other account as a withdraw message, and the chat list's row
        // must show the note as well.
        assertTrue("my withdrawn text reads the note, Olek is told and the list shows it", ChatTestSupport.idleUntil(
                () -> rowOf(messages, lantern) < 0 && relayed(olekReg, "withdraw") != null
                        && texts(row(chats, rowOf(chats, "Olek"))).contains(note), 60000));

        input.setText("bring the notes");
        // Closing the room with unsent text in the input is what leaves the draft.
        support.closeLast();
        assertTrue("the list shows the draft", ChatTestSupport.idleUntil(() -> {
            int r = rowOf(chats, "Olek");
            // Only the end of the row's second text is checked, so whatever precedes the draft
            // text is left open.
            return r >= 0 && texts(row(chats, r)).get(1).endsWith(" bring the notes");
        }, 5000));

        // Reopened with the same intent the chat list produced.
        SingleChatActivity again = support.open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent)).get();
        EditText againInput = again.findViewById(R.id.et_input_msg);
        assertTrue("the room opens with the draft in its input", ChatTestSupport.idleUntil(
                () -> "bring the notes".equals(againInput.getText().toString()), 5000));
        ListView againMessages = again.findViewById(R.id.lv_chat);
        // Withdrawn texts are read back from storage as the note, not as their old text.
        assertTrue("the withdrawn texts stay withdrawn", ChatTestSupport.idleUntil(() -> rowOf(againMessages, note) >= 0
                && rowOf(againMessages, "one more thing") < 0 && rowOf(againMessages, lantern) < 0, 60000));
    }

    @Test
    public void aDraftLeftInANewRoomStaysInItsInput() {
        String me = support.server.createAccount(2, "13922210001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922210002", "secret456", "Olek");
        // Made friends, so the contacts tab lists the other account without any chat history.
        support.server.befriend(me, olek);
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class,
                ChatTestSupport.loginThroughApp("13922210001", "secret123"))).get();
        main.findViewById(R.id.radio_btn_contact).performClick();
        ListView contacts = main.findViewById(R.id.lv_contact);
        assertTrue("the contacts tab lists Olek", ChatTestSupport.idleUntil(() -> rowOf(contacts, "Olek") >= 0, 60000));
        ChatTestSupport.nextStarted(PersonageInfoActi.class);
        int position = rowOf(contacts, "Olek");
        // Here the item id comes from the adapter, unlike the chat list's clicks.
        contacts.performItemClick(row(contacts, position), position, contacts.getAdapter().getItemId(position));
        Activity card = support.open(Robolectric.buildActivity(PersonageInfoActi.class,
                ChatTestSupport.startedActivity(PersonageInfoActi.class, 60000))).get();
        View message = card.findViewById(R.id.id_tv_person_send_message);
        assertTrue("the card offers a message", ChatTestSupport.idleUntil(message::isShown, 60000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        message.performClick();
        Intent roomIntent = ChatTestSupport.startedActivity(SingleChatActivity.class, 60000);
        // The room is opened and closed with an empty input.
        support.open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent));
        support.closeLast();
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        // Whatever the room saved in the background finishes before the chat-list store is
        // checked.
        ChatTestSupport.idleUntil(() -> background.getActiveCount() == 0, 60000);
        // getRecentMsg is null when no recent entry was stored for that account.
        assertNull("a room left without a draft gets no chat-list entry",
                DatabaseManager.getBiz(GroupNameBiz.class).getRecentMsg(olek));
        SingleChatActivity room = support.open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent)).get();
        ((EditText) room.findViewById(R.id.et_input_msg)).setText("see you at nine");
        support.closeLast();

        SingleChatActivity again = support.open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent)).get();
        EditText input = again.findViewById(R.id.et_input_msg);
        assertTrue("the room opens with the draft in its input", ChatTestSupport.idleUntil(
                () -> "see you at nine".equals(input.getText().toString()), 60000));
        // Opening the emoji panel must shrink the message list, not push it to zero height.
        again.findViewById(R.id.btn_emotion_switch).performClick();
        View emojis = again.findViewById(R.id.iv_chatroom_emotion_panel);
        assertTrue(ChatTestSupport.idleUntil(() -> emojis.isShown() && emojis.getHeight() > 0, 60000));
        assertTrue("the open emoji panel leaves the messages room", again.findViewById(R.id.lv_chat).getHeight() > 0);
    }

    @Test
    public void aFilePickedInTheRoomGoesUpAndTheOtherAccountGetsTheServedFile() throws Exception {
        String me = support.server.createAccount(2, "13922230001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922230002", "secret456", "Olek");
        support.server.deliver(message("sf-1", olek, "Olek", me, System.currentTimeMillis() - 5000, "send the plan"));
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class,
                ChatTestSupport.loginThroughApp("13922230001", "secret123"))).get();
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0, 8000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = rowOf(chats, "Olek");
        chats.performItemClick(row(chats, row), row, row);
        SingleChatActivity room = support.open(Robolectric.buildActivity(SingleChatActivity.class,
                ChatTestSupport.startedActivity(SingleChatActivity.class, 3000))).get();

        // a plan of two upload blocks (1 MB each)
        byte[] plan = new byte[1_300_000];
        // Fills a pattern so a wrong or shifted byte is caught; i = 1000 gives 31,000 + 1 =
        // 31,001, which the cast cuts to 31,001 mod 256 = 25.
        for (int i = 0; i < plan.length; i++) {
            plan[i] = (byte) (i * 31 + i / 977);
        }
        // The picked file lives in the app's external files dir, and the chooser hands it back
        // below as a file Uri.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "plan.bin");
        Files.write(file.toPath(), plan);
        // the file server is down (nothing listens at port 1) when the file is sent; "!" is tapped once it is back
        ServersConfig.Servers servers = ApiUrls.getServers();
        // The real file server address is kept to be restored once the failure has been shown.
        String fileServer = servers.getFileServer();
        servers.setFileServer("127.0.0.1:1");
        // Saved, so the upload reads the broken address.
        ApiUrls.saveServers(servers);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        room.findViewById(R.id.btn_add_file).performClick();
        ChatTestSupport.idleUntil(() -> false, 300);
        // The file cell is found by the app's own label and is reused later for the second file.
        View fileCell = ChatTestSupport.menuCell(room.findViewById(R.id.chat_function_menu_view), room.getString(R.string.function_file));
        assertNotNull("the function menu offers a file", fileCell);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        fileCell.performClick();
        ChatTestSupport.idleUntil(() -> false, 200);
        // Picking a file starts the system chooser for a result; the test answers it as the user
        // would.
        Intent chooser = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(room).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        View[] resend = new View[1];
        // The failed upload leaves a shown "!" on its row, which is the resend mark tapped below.
        assertTrue("the file that could not go up shows the resend mark", ChatTestSupport.idleUntil(() -> (resend[0] =
                ChatTestSupport.viewWithText(room.getWindow().getDecorView(), "!")) != null && resend[0].isShown(), 60000));
        servers.setFileServer(fileServer);
        // The real server is back before the resend, so the resend can succeed.
        ApiUrls.saveServers(servers);
        // A latch passed to slowWay and released only after the sending state has been checked.
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        support.slowWay(held);
        resend[0].performClick();
        // While the resend is held, the row shows an ellipsis and no "!", so a second tap has
        // nothing to land on.
        assertTrue("while it goes up again the row shows as sending, with no \"!\" to tap a second time",
                ChatTestSupport.idleUntil(() -> ChatTestSupport.viewWithText(room.getWindow().getDecorView(), "\u2026") != null
                        && ChatTestSupport.viewWithText(room.getWindow().getDecorView(), "!") == null, 60000));
        // Releasing the latch lets the held resend finish, and fastWay follows it.
        held.countDown();
        support.fastWay();

        JsonObject[] sent = new JsonObject[1];
        assertTrue("Olek's registration receives the file message", ChatTestSupport.idleUntil(
                () -> (sent[0] = fileMessage(olekReg)) != null, 15000));
        // A key at the top level shows the file went up before the message went out.
        assertTrue("the resent file went up first: it carries the served copy's key", sent[0].has("key"));
        assertEquals("plan.bin", sent[0].get("fname").getAsString());
        assertEquals("the receiving room reads the kind from the body", "file", sent[0].getAsJsonObject("body").get("type").getAsString());
        String url = sent[0].getAsJsonObject("body").get("content").getAsString();
        assertTrue("it points at the server's copy: " + url, url.startsWith("http://127.0.0.1"));
        // Olek's phone fetches it and decrypts it with the message's key, as the app's downloader does
        File fetched = new File(file.getParentFile(), "fetched.enc");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, fetched.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File opened = new File(file.getParentFile(), "opened.bin");
        // Decrypts with the message's key and the key type held in body.ktype.content.
        assertTrue(EncryptManager.decryptFile(fetched.getAbsolutePath(), opened.getAbsolutePath(),
                sent[0].get("key").getAsString(), sent[0].getAsJsonObject("body").getAsJsonObject("ktype").get("content").getAsInt()));
        assertArrayEquals("the served file is the picked one", plan, Files.readAllBytes(opened.toPath()));
        // relayedAfter finds no second file message after this id, so the file went out once.
        assertNull("it went out once", relayedAfter(olekReg, "file", sent[0].get("id").getAsString()));

        // Olek sends the served file back: both rows name it with its size, and a tap on his fetches and opens it
        JsonObject back = sent[0].deepCopy();
        // The received message is copied with a new id, swapped sender and receiver, and a new
        // time, so it reads as the other account sending it back.
        back.addProperty("id", "sf-2");
        back.addProperty("scode", olek);
        back.addProperty("sname", "Olek");
        back.addProperty("rcode", me);
        back.addProperty("time", System.currentTimeMillis());
        support.post("/api/sip/message", null, "reg", olekReg, "to", me, "id", "sf-2", "body", back.toString());
        ListView messages = room.findViewById(R.id.lv_chat);
        // 1,300,000 bytes ÷ 1,048,576 ≈ 1.24, shown as 1.2 MB after the file name.
        String shown = "\uD83D\uDCC4 plan.bin (1.2 MB)";
        int[] received = new int[1];
        // The own row must come before the last row, and the last row, the received one, must also
        // show the name and size.
        assertTrue("both rows name the file with its size", ChatTestSupport.idleUntil(() -> {
            int sentRow = rowOf(messages, shown);
            received[0] = messages.getCount() - 1;
            return sentRow >= 0 && sentRow < received[0] && texts(row(messages, received[0])).contains(shown);
        }, 60000));
        ChatTestSupport.nextStarted(Activity.class);
        assertTrue(ChatTestSupport.tapText(row(messages, received[0]), shown));
        Intent[] viewed = new Intent[1];
        // The open is started through the application, so its shadow is polled for the next
        // started activity.
        assertTrue("the tap opens the fetched file", ChatTestSupport.idleUntil(() -> (viewed[0] = shadowOf(
                RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 60000));
        assertEquals(Intent.ACTION_VIEW, viewed[0].getAction());
        assertTrue(viewed[0].getData().getLastPathSegment().endsWith("plan.bin"));

        // a file sent while the file server hands out file ids but refuses the blocks: its "!" reaches Olek's
        // tablet as a copy that opens with the message's key
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The proxy forwards every request except block_upload to the fake server, copying the
        // first value of each header and the body, and returns its answer with 200.
        refusing.createContext("/", x -> {
            byte[] answer = new byte[0];
            // Block uploads get no answer, so they and any empty forwarded answer get a 503.
            if (!x.getRequestURI().getPath().endsWith("block_upload")) {
                HttpURLConnection up = (HttpURLConnection) new URL(support.server.getBaseUrl()
                        + x.getRequestURI().toString().substring(1)).openConnection();
                x.getRequestHeaders().forEach((name, values) -> up.setRequestProperty(name, values.get(0)));
                up.setDoOutput(true);
                x.getRequestBody().transferTo(up.getOutputStream());
                answer = up.getInputStream().readAllBytes();
            }
            // A length of −1 tells HttpServer there is no response body.
            x.sendResponseHeaders(answer.length > 0 ? 200 : 503, answer.length > 0 ? answer.length : -1);
            x.getResponseBody().write(answer);
            x.close();
        });
        refusing.start();
        // The proxy was bound to port 0, so the system picked the port that is read back here.
        servers.setFileServer("127.0.0.1:" + refusing.getAddress().getPort());
        ApiUrls.saveServers(servers);
        // A second instance of the same account is polled below, since the phone's queue already
        // holds the first file message.
        String olekTablet = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-tablet").get("reg").getAsString();
        File batch = ChatTestSupport.fileOnPhone("tar-batch.txt", "twelve barrels of pine tar for the net loft");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The function menu stays open, so the same cell is tapped again.
        fileCell.performClick();
        ChatTestSupport.idleUntil(() -> false, 200);
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(batch)));
        assertTrue("the file whose blocks were refused shows the resend mark", ChatTestSupport.idleUntil(() -> (resend[0] =
                ChatTestSupport.viewWithText(room.getWindow().getDecorView(), "!")) != null && resend[0].isShown(), 60000));
        resend[0].performClick();
        assertTrue("tapped while the blocks are still refused, it ends on the resend mark again", ChatTestSupport.idleUntil(() ->
                (resend[0] = ChatTestSupport.viewWithText(room.getWindow().getDecorView(), "!")) != null && resend[0].isShown(), 60000));
        refusing.stop(0);
        servers.setFileServer(fileServer);
        ApiUrls.saveServers(servers);
        // Resent with the proxy stopped and the real server restored.
        resend[0].performClick();
        assertTrue(ChatTestSupport.idleUntil(() -> (sent[0] = fileMessage(olekTablet)) != null, 15000));
        try (InputStream in = new URL(sent[0].getAsJsonObject("body").get("content").getAsString()).openStream()) {
            Files.copy(in, fetched.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertTrue(EncryptManager.decryptFile(fetched.getAbsolutePath(), opened.getAbsolutePath(),
                sent[0].get("key").getAsString(), sent[0].getAsJsonObject("body").getAsJsonObject("ktype").get("content").getAsInt()));
        // The resent copy decrypts to the picked file's exact bytes.
        assertArrayEquals("the resent copy opens as the picked file", Files.readAllBytes(batch.toPath()),
                Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void aFileOneByteShortOfAnUploadBlockGoesUp() throws Exception {
        String me = support.server.createAccount(2, "13922270001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922270002", "secret456", "Olek");
        support.server.deliver(message("sb-1", olek, "Olek", me, System.currentTimeMillis() - 5000, "send the notes"));
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        SingleChatActivity room = openRoomWith(olek, "13922270001");
        // one upload block (1 MB) less one byte
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "notes.bin");
        // 1,048,575 bytes, one under a 1,048,576-byte block.
        Files.write(file.toPath(), new byte[1024 * 1024 - 1]);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        room.findViewById(R.id.btn_add_file).performClick();
        View[] fileCell = new View[1];
        assertTrue(ChatTestSupport.idleUntil(() -> (fileCell[0] = ChatTestSupport.menuCell(
                room.findViewById(R.id.chat_function_menu_view), room.getString(R.string.function_file))) != null, 8000));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        fileCell[0].performClick();
        // Waits until the chooser has been started for a result before answering it.
        assertTrue(ChatTestSupport.idleUntil(() -> shadowOf(room).peekNextStartedActivityForResult() != null, 8000));
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        assertTrue("Olek's registration receives the file message", ChatTestSupport.idleUntil(
                () -> fileMessage(olekReg) != null, 60000));
    }

    @Test
    public void aRecordedSmallVideoGoesUpAndTheOtherAccountGetsTheServedVideo() throws Exception {
        String me = support.server.createAccount(2, "13922240001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922240002", "secret456", "Olek");
        support.server.deliver(message("sv-1", olek, "Olek", me, System.currentTimeMillis() - 5000, "film the view"));
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        SingleChatActivity room = openRoomWith(olek, "13922240001");

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        room.findViewById(R.id.btn_add_file).performClick();
        ChatTestSupport.idleUntil(() -> false, 300);
        View cameraCell = ChatTestSupport.menuCell(room.findViewById(R.id.chat_function_menu_view),
                room.getString(R.string.function_take_photo));
        assertNotNull("the function menu offers the camera", cameraCell);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        cameraCell.performClick();
        ChatTestSupport.idleUntil(() -> false, 200);
        Intent recorder = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(RecordVideoActivity.class.getName(), recorder.getComponent().getClassName());
        // the camera is a device: the recording screen hands back a small recorded video (result 1002) as it does
        byte[] video = new byte[40_000];
        // A byte pattern as in the file test, so the decrypted video can be compared byte for
        // byte.
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 7 + i / 251);
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "view.mp4");
        Files.write(file.toPath(), video);
        // The recording screen's result code and result_path extra are handed back as it returns
        // them.
        shadowOf(room).receiveResult(recorder, 1002, new Intent().putExtra("result_path", file.getAbsolutePath()));

        JsonObject[] sent = new JsonObject[1];
        assertTrue("Olek's registration receives the video message", ChatTestSupport.idleUntil(
                () -> (sent[0] = relayed(olekReg, "mov")) != null, 15000));
        JsonElement served = sent[0].getAsJsonObject("body").get("content");
        assertTrue("it points at the server's copy: " + sent[0],
                served != null && served.getAsString().startsWith("http://127.0.0.1"));
        String url = served.getAsString();
        File fetched = new File(file.getParentFile(), "fetched-video.enc");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, fetched.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File played = new File(file.getParentFile(), "played.mp4");
        assertTrue(EncryptManager.decryptFile(fetched.getAbsolutePath(), played.getAbsolutePath(),
                sent[0].get("key").getAsString(), sent[0].getAsJsonObject("body").getAsJsonObject("ktype").get("content").getAsInt()));
        assertArrayEquals("the served video is the recorded one", video, Files.readAllBytes(played.toPath()));
    }

    @Test
    public void aContactCardFromTheFunctionMenuReachesTheOtherAccountWithItsPerson() throws Exception {
        String me = support.server.createAccount(2, "13922250001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922250002", "secret456", "Olek");
        String pia = support.server.createAccount(2, "13922250003", "secret789", "Pia");
        // Only this account and the third are made friends, so the picker lists the third account
        // as a contact.
        support.server.befriend(me, pia);
        support.server.deliver(message("cc-1", olek, "Olek", me, System.currentTimeMillis() - 5000, "who is this?"));
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class,
                ChatTestSupport.loginThroughApp("13922250001", "secret123"))).get();
        main.findViewById(R.id.radio_btn_contact).performClick();
        ListView friends = main.findViewById(R.id.lv_contact);
        assertTrue("the contacts tab gets Pia", ChatTestSupport.idleUntil(() -> rowOf(friends, "Pia") >= 0, 60000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        // The room is launched directly from the hub, without the chat list.
        SingleChatActivity.launch(main, olek, "Olek");
        SingleChatActivity room = support.open(Robolectric.buildActivity(SingleChatActivity.class,
                ChatTestSupport.startedActivity(SingleChatActivity.class, 60000))).get();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        room.findViewById(R.id.btn_add_file).performClick();
        ChatTestSupport.idleUntil(() -> false, 300);
        View cardCell = ChatTestSupport.menuCell(room.findViewById(R.id.chat_function_menu_view),
                room.getString(R.string.function_contact));
        assertNotNull("the function menu offers a contact card", cardCell);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ChatTestSupport.nextStarted(SelectUserActivity.class);
        cardCell.performClick();
        SelectUserActivity picker = support.open(Robolectric.buildActivity(SelectUserActivity.class,
                ChatTestSupport.startedActivity(SelectUserActivity.class, 60000))).get();
        ChatTestSupport.idleUntil(() -> false, 300);
        // The picker opens on another tab, so the contacts tab is tapped first.
        ChatTestSupport.tapContactsTab(picker);
        ListView contacts = picker.findViewById(R.id.lv_contact);
        assertTrue("the picker lists Pia", ChatTestSupport.idleUntil(
                () -> contacts.isShown() && contacts.getAdapter() != null && rowOf(contacts, "Pia") >= 0, 60000));
        assertTrue(ChatTestSupport.tapText(row(contacts, rowOf(contacts, "Pia")), "Pia"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Confirms the pick with the picker's right-hand title button.
        picker.findViewById(R.id.rightLayout).performClick();

        JsonObject[] sent = new JsonObject[1];
        assertTrue("Olek's registration receives the card", ChatTestSupport.idleUntil(
                () -> (sent[0] = relayed(olekReg, "contact")) != null, 60000));
        // The card's person sits in body.appdata, with the name in user_name and the account code
        // in code.
        JsonObject card = sent[0].getAsJsonObject("body").getAsJsonObject("appdata");
        assertNotNull("the card's person is where the receiver reads it: " + sent[0], card);
        assertEquals("Pia", card.get("user_name").getAsString());
        assertEquals(pia, card.get("code").getAsString());
        ListView messages = room.findViewById(R.id.lv_chat);
        // The row's text is the recent_contact string formatted with the person's name.
        String shown = room.getString(R.string.recent_contact, "Pia");
        assertTrue("the room shows the card's person", ChatTestSupport.idleUntil(() -> rowOf(messages, shown) >= 0, 60000));
        ChatTestSupport.nextStarted(PersonageInfoActi.class);
        assertTrue(ChatTestSupport.tapText(row(messages, rowOf(messages, shown)), shown));
        // The card screen is started with the person's account code as the person_code extra.
        assertEquals("a tap opens the person's card", pia,
                ChatTestSupport.startedActivity(PersonageInfoActi.class, 60000).getStringExtra("person_code"));
    }

    @Test
    public void aVoiceMessagePlainAndVoiceChangedGoesUpWithItsLength() throws Exception {
        String me = support.server.createAccount(2, "13922260001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922260002", "secret456", "Olek");
        support.server.deliver(message("vm-1", olek, "Olek", me, System.currentTimeMillis() - 5000, "call me back"));
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        SingleChatActivity room = openRoomWith(olek, "13922260001");

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Switches the input row to the voice panel.
        room.findViewById(R.id.btn_switch_mic).performClick();
        ChatTestSupport.idleUntil(() -> false, 300);
        AudioRecorderButton button = shownRecordButton(room.getWindow().getDecorView());
        assertNotNull("the voice panel shows the record button", button);
        long down = System.currentTimeMillis();
        press(button, MotionEvent.ACTION_DOWN);
        // Pressing the button starts the shared recorder, and its path is where the voice file is
        // written below.
        ChatTestSupport.idleUntil(() -> AacRecorder.getInstance().isRecording(), 3000);
        assertTrue("while recording the input row gives way to the slide-up tip", ChatTestSupport.idleUntil(() ->
                !room.findViewById(R.id.et_input_msg).isShown() && room.findViewById(R.id.tv_up_slide_to_cancel).isShown(), 3000));
        // the microphone is a device: its encoder writes the recording where the recorder pointed it
        byte[] voice = new byte[6_000];
        // A byte pattern standing in for encoded audio, written while the recorder still runs.
        for (int i = 0; i < voice.length; i++) {
            voice[i] = (byte) (i * 13 + i / 101);
        }
        Files.write(new File(AacRecorder.getInstance().getPath()).toPath(), voice);
        // Holds the button at least 2.3 s so the length comes out as at least 2 s.
        ChatTestSupport.idleUntil(() -> System.currentTimeMillis() - down >= 2300, 3000);
        press(button, MotionEvent.ACTION_UP);
        long held = System.currentTimeMillis() - down;

        JsonObject[] sent = new JsonObject[1];
        assertTrue("Olek's registration receives the voice message", ChatTestSupport.idleUntil(
                () -> (sent[0] = relayed(olekReg, "audio")) != null, 15000));
        int seconds = sent[0].getAsJsonObject("body").get("duration").getAsInt();
        // Length in whole seconds, at least 2 and at most the held time; held 2,350 ms gives 2,350
        // / 1000 = 2, so it must be exactly 2.
        assertTrue("it carries its length (s) where the receiver reads it: " + seconds + " of " + held + " ms held",
                seconds >= 2 && seconds <= held / 1000);
        assertArrayEquals("the served voice is the recorded one", voice, served(sent[0]));

        // the voice changer: "Boy" picked on the panel; the microphone gives raw 16-bit samples
        View boy = ChatTestSupport.viewWithText(room.findViewById(R.id.circle_recyclerview), room.getString(R.string.recorder_type_boy));
        assertNotNull("the panel offers the changed voices", boy);
        boy.performClick();
        ChatTestSupport.idleUntil(() -> false, 300);
        AudioRecorderButton changer = shownRecordButton(room.getWindow().getDecorView());
        // The changer has its own record button, distinct from the plain one.
        assertTrue("the voice changer's record button shows", changer != null && changer != button);
        byte[] pcm = new byte[64_000];
        // 32,000 16-bit samples of a 440 Hz sine at 16,000 samples a second (2 s), amplitude 8000,
        // written low byte first.
        for (int i = 0; i < pcm.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        int[] given = new int[1];
        // Each read copies the next bytes of the samples in order; once all 64,000 are given,
        // reads return 0.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, pcm.length - given[0]);
                System.arraycopy(pcm, given[0], data, offset, n);
                given[0] += n;
                return n;
            }
        });
        ChatTestSupport.idleUntil(() -> false, 600);
        long changerDown = System.currentTimeMillis();
        press(changer, MotionEvent.ACTION_DOWN);
        ChatTestSupport.idleUntil(() -> System.currentTimeMillis() - changerDown >= 2300, 3000);
        press(changer, MotionEvent.ACTION_UP);
        // The plain voice's id, so that relayedAfter finds only the changed voice sent after it.
        String plainId = sent[0].get("id").getAsString();
        assertTrue("Olek's registration receives the changed voice", ChatTestSupport.idleUntil(
                () -> (sent[0] = relayedAfter(olekReg, "audio", plainId)) != null, 15000));
        // the changed length is measured from the encoded file by the device's media engine, none on this host
        byte[] changed = served(sent[0]);
        // Between 32,000 and 54,400 bytes (half the samples and 0.85 of them).
        assertTrue("the served voice is the changed one, pitched up and so shorter: " + changed.length,
                changed.length > pcm.length / 2 && changed.length < pcm.length * 0.85);
    }

    @Test
    public void aScreenshotTakenInTheRoomTellsTheOtherAccount() throws Exception {
        String me = support.server.createAccount(2, "13922270001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922270002", "secret456", "Olek");
        support.server.deliver(message("ss-1", olek, "Olek", me, System.currentTimeMillis() - 5000, "keep this private"));
        // Olek asked to be told of screenshots (his safety settings, bit 1 of his peer config)
        support.post("/api/user/peer_config", support.loginElsewhere(2, "13922270002", "secret456"), "config", "1");
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        SingleChatActivity room = openRoomWith(olek, "13922270001");
        // Gives the opened room 500 ms to settle before the screenshot arrives.
        ChatTestSupport.idleUntil(() -> false, 500);

        // the phone's screenshot tool adds the image to the system's media store, which tells its observers
        Robolectric.setupContentProvider(MediaStoreStandIn.class, android.provider.MediaStore.AUTHORITY);
        android.content.ContentValues image = new android.content.ContentValues();
        image.put(android.provider.MediaStore.Images.ImageColumns.DATA,
                "/storage/emulated/0/Pictures/Screenshots/Screenshot_20261215-021700.png");
        image.put(android.provider.MediaStore.Images.ImageColumns.DATE_ADDED, java.time.Instant.now().getEpochSecond());
        room.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        JsonObject[] sent = new JsonObject[1];
        assertTrue("Olek's registration receives the screenshot notice", ChatTestSupport.idleUntil(
                () -> (sent[0] = relayed(olekReg, "tip")) != null, 8000));
        assertEquals("screenshot", sent[0].get("subtype").getAsString());
        assertEquals(me, sent[0].get("scode").getAsString());
    }

    @Test
    public void aRoomOpenedWithMoreUnreadThanItsPageJumpsToTheFirstOfThem() throws Exception {
        String me = support.server.createAccount(2, "13922290001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922290002", "secret456", "Olek");
        long now = System.currentTimeMillis();
        // 75 unread, more than the room's 50-row page.
        for (int i = 0; i < 75; i++) {
            support.server.deliver(message("un-" + i, olek, "Olek", me, now - 100_000 + i * 1000, "unread " + i));
        }
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class,
                ChatTestSupport.loginThroughApp("13922290001", "secret123"))).get();
        ListView chats = shownList(main.findViewById(android.R.id.content));
        // The chat list's row must show 75 as its unread count.
        assertTrue("Olek's chat is listed with 75 unread", ChatTestSupport.idleUntil(
                () -> rowOf(chats, "Olek") >= 0 && texts(row(chats, rowOf(chats, "Olek"))).contains("75"), 60000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int olekRow = rowOf(chats, "Olek");
        chats.performItemClick(row(chats, olekRow), olekRow, olekRow);
        SingleChatActivity room = support.open(SingleChatActivity.class, ChatTestSupport.startedActivity(SingleChatActivity.class, 3000));
        View[] tip = new View[1];
        // The tip is the unread_msg_count_tip string formatted with 75, and it must be shown.
        assertTrue("the room tells of the 75 new messages", ChatTestSupport.idleUntil(() -> (tip[0] = ChatTestSupport.viewWithText(
                room.getWindow().getDecorView(), room.getString(R.string.unread_msg_count_tip, 75))) != null && tip[0].isShown(), 60000));
        tip[0].performClick();
        ListView messages = room.findViewById(R.id.lv_chat);
        // After the tap all 75 rows are loaded, the first is unread 0, and it is in view.
        assertTrue("its tap lists all 75 from the first", ChatTestSupport.idleUntil(() -> messages.getCount() == 75
                && rowOf(messages, "unread 0") == 0 && messages.getFirstVisiblePosition() == 0, 60000));
    }

    @Test
    public void theChatroomReopenedForAnotherChatLoadsThatChatsHistory() throws Exception {
        String me = support.server.createAccount(2, "13922300001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922300002", "secret456", "Olek");
        String ida = support.server.createAccount(2, "13922300003", "secret789", "Ida");
        long now = System.currentTimeMillis();
        support.server.deliver(message("ro-1", olek, "Olek", me, now - 2000, "from Olek"));
        support.server.deliver(message("ri-1", ida, "Ida", me, now - 1000, "from Ida"));
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class,
                ChatTestSupport.loginThroughApp("13922300001", "secret123"))).get();
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue(ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0 && rowOf(chats, "Ida") >= 0, 60000));
        // Opened directly with the remote_code extra for the first account.
        org.robolectric.android.controller.ActivityController<com.nordevan.pellaro.activity.chatroom.SingleChatroomActivity>
                room = support.open(Robolectric.buildActivity(com.nordevan.pellaro.activity.chatroom.SingleChatroomActivity.class,
                new Intent().putExtra("remote_code", olek)));
        // The manager's shared list is read live, so the checks below see whatever the room has
        // loaded into it.
        List<com.nordevan.pellaro.database.dao.domain.ChatMsg> shown =
                com.nordevan.pellaro.cache.ChatSettingsManager.getInstance().getChatMsgList();
        assertTrue(ChatTestSupport.idleUntil(() -> shown.size() == 1 && "ro-1".equals(shown.get(0).getId()), 60000));
        // A new intent to the same room must replace the list with the other chat's single
        // message.
        room.newIntent(new Intent().putExtra("remote_code", ida));
        assertTrue("the room now shows Ida's chat", ChatTestSupport.idleUntil(
                () -> shown.size() == 1 && "ri-1".equals(shown.get(0).getId()), 60000));
    }

    @Test
    public void aTextThatCannotGoOutShowsTheResendMarkBesideIt() throws Exception {
        String me = support.server.createAccount(2, "13922280001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922280002", "secret456", "Olek");
        support.server.deliver(message("sx-1", olek, "Olek", me, System.currentTimeMillis() - 5000, "are you near?"));
        SingleChatActivity room = openRoomWith(olek, "13922280001");
        assertTrue(ChatTestSupport.idleUntil(() -> rowOf(room.findViewById(R.id.lv_chat), "are you near?") >= 0, 60000));
        // With the server stopped, the text cannot go out.
        support.server.stop();
        // Moves the clock a second forward so the send click is taken.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        ((EditText) room.findViewById(R.id.et_input_msg)).setText("on my way");
        room.findViewById(R.id.btn_send_msg).performClick();
        int[] mark = new int[2];
        int[] bubble = new int[2];
        assertTrue("the text the server can't take shows the resend mark at its bubble's left", ChatTestSupport.idleUntil(() -> {
            View text = ChatTestSupport.viewWithText(room.getWindow().getDecorView(), "on my way");
            View resend = ChatTestSupport.viewWithText(room.getWindow().getDecorView(), "!");
            if (text == null || resend == null || !resend.isShown()) {
                return false;
            }
            resend.getLocationOnScreen(mark);
            ((View) text.getParent()).getLocationOnScreen(bubble);
            // The mark's right edge must meet the bubble's left edge exactly; the bubble is the
            // text view's parent.
            return mark[0] + resend.getWidth() == bubble[0];
        }, 60000));
    }

    /** The system's media store (a device service): keeps the images added and tells observers of each. */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        /**
         * The images added, in the order they were inserted.
         */
        private final List<android.content.ContentValues> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (int i = images.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = images.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // The returned Uri ends in the new count, so the first image is 1; notifyChange then
            // tells the registered observers.
            images.add(values);
            Uri added = Uri.withAppendedPath(uri, String.valueOf(images.size()));
            getContext().getContentResolver().notifyChange(added, null);
            return added;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as PNG.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is kept apart from inserts, so delete and update change no rows and return
            // 0.
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The served file of a relayed message, fetched and decrypted with its key as the app's downloader does. */
    private byte[] served(JsonObject sent) throws Exception {
        String url = sent.getAsJsonObject("body").get("content").getAsString();
        assertTrue("it points at the server's copy: " + url, url.startsWith("http://127.0.0.1"));
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Files are named by message id, so fetches for two messages do not overwrite each other.
        File fetched = new File(dir, "fetched-" + sent.get("id").getAsString());
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, fetched.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File opened = new File(dir, "opened-" + sent.get("id").getAsString());
        // Decrypts with the message's key and with the key type from body.ktype.content.
        assertTrue(EncryptManager.decryptFile(fetched.getAbsolutePath(), opened.getAbsolutePath(),
                sent.get("key").getAsString(), sent.getAsJsonObject("body").getAsJsonObject("ktype").get("content").getAsInt()));
        return Files.readAllBytes(opened.toPath());
    }

    @Test
    public void burnModeMenuWithoutFavouritesShowsNoOtherFunction() {
        ChatTestSupport.idleUntil(() -> false, 500); // the app's start-up work runs first, as on a phone
        FunctionMenuView menu = new FunctionMenuView(RuntimeEnvironment.getApplication());
        // An adapter built with null supplies the default function items.
        menu.setData(new FunctionMenuAdapter(null).getItems());
        android.support.v4.view.ViewPager pages = menu.findViewById(R.id.menu_viewpager);
        // The default items fill two pages.
        assertEquals(2, pages.getAdapter().getCount());
        // The filter keeps only favourite functions, and none are favourites.
        menu.setFilterMode(true);
        assertEquals("no function is a favourite, so the filtered menu has no page", 0, pages.getAdapter().getCount());
    }

    /** The record button on screen (the panel holds one for the own voice, one for the changed). */
    private static AudioRecorderButton shownRecordButton(View v) {
        // Two record buttons exist on the panel, and only the one on screen is returned.
        return (AudioRecorderButton) ChatTestSupport.firstView(v, each -> each instanceof AudioRecorderButton
                && each.isShown());
    }

    /** The first message of that type the relay holds for that registration after the one of that id, or null. */
    private JsonObject relayedAfter(String reg, String type, String afterId) {
        // past turns true once the afterId message is seen; since the type test runs first, that
        // message itself is never returned.
        boolean past = false;
        try {
            for (JsonElement e : support.post("/api/sip/poll", null, "reg", reg, "after", "0", "wait", "0")
                    .getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                // Non-message events, such as typing state, are skipped.
                if (!"message".equals(event.get("kind").getAsString())) {
                    continue;
                }
                JsonObject m = JsonParser.parseString(event.get("body").getAsString()).getAsJsonObject();
                if (past && type.equals(m.get("type").getAsString())) {
                    return m;
                }
                past |= afterId.equals(m.get("id").getAsString());
            }
            return null;
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked so that the lambdas in idleUntil can call this
            // method.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Logs in, opens the hub and from its chat list the room with that account (listed under "Olek"). */
    private SingleChatActivity openRoomWith(String peer, String phone) throws Exception {
        // The password is fixed; each test creates its own account with it.
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class,
                ChatTestSupport.loginThroughApp(phone, "secret123"))).get();
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0, 8000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = rowOf(chats, "Olek");
        chats.performItemClick(row(chats, row), row, row);
        return support.open(Robolectric.buildActivity(SingleChatActivity.class,
                ChatTestSupport.startedActivity(SingleChatActivity.class, 3000))).get();
    }

    /** The file message the relay holds for that registration, or null. */
    private JsonObject fileMessage(String reg) {
        return relayed(reg, "file");
    }

    /** The message of that type the relay holds for that registration, or null. */
    private JsonObject relayed(String reg, String type) {
        try {
            // Returns the first matching message in the relay's order, or null when none matches.
            for (JsonElement e : support.post("/api/sip/poll", null, "reg", reg, "after", "0", "wait", "0")
                    .getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                // Only message events have a body that parses as a message.
                JsonObject m = "message".equals(event.get("kind").getAsString())
                        ? JsonParser.parseString(event.get("body").getAsString()).getAsJsonObject() : null;
                if (m != null && type.equals(m.get("type").getAsString())) {
                    return m;
                }
            }
            return null;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Whether the row showing that text is on screen. */
    private static boolean onScreen(ListView list, String text) {
        // rowOf gives −1 when no row has the text, which lies below any visible position, so the
        // result is false.
        int r = rowOf(list, text);
        return r >= list.getFirstVisiblePosition() && r <= list.getLastVisiblePosition();
    }

    private static void press(View button, int action) {
        // Down and event times are both now, at the button's centre, with no meta state.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                button.getWidth() / 2f, button.getHeight() / 2f, 0);
        button.dispatchTouchEvent(e);
        // The event is recycled once dispatched.
        e.recycle();
    }

    private static String message(String id, String from, String fromName, String to, long time, String text) {
        // The text goes both into content and into body.content; time is given as a number and as
        // the timeval string, and rname is fixed.
        return "{\"id\":\"" + id + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + from + "\",\"sname\":\""
                + fromName + "\",\"rcode\":\"" + to + "\",\"rname\":\"Mira\",\"time\":" + time + ",\"timeval\":\""
                + time + "\",\"content\":\"" + text + "\",\"body\":{\"content\":\"" + text + "\"}}";
    }

    /** The other account's SIP core, as the relay sees one: a form POST to its path; returns the payload. */
    /** Whether a row of the list shows that text. */
    /** The position of the row whose first text is that name, or -1. */
}
