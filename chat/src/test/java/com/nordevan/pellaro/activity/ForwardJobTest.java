package com.nordevan.pellaro.activity;

import static com.nordevan.pellaro.ChatTestSupport.row;
import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.CheckShareJumpActi;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.core.VanishService;

import bolts.Task;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Forward a message: in a one-to-one chat the user long-presses a text a friend sent, picks "forward" (the
 * recent chats tab lists the hub's chats), picks another friend on the forward screen's contacts tab and sends (the
 * button counts the picked against the picker's limit); the text reaches that friend's SIP registration, and the room
 * keeps the older rows it pulled in. Two texts picked with "More" and forwarded reach the friend as two, and the room
 * leaves select mode; picked again, forwarded with the picker cancelled and deleted, they leave the room, which leaves
 * select mode, and do not follow a text shared in next. A file another app shares while the hub
 * runs goes to the friend picked on the picker that opens.
 */
@RunWith(ChatTestRunner.class)
public class ForwardJobTest {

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
    public void receivedTextForwardedToAnotherFriendReachesThem() throws Exception {
        String me = support.server.createAccount(2, "13933330001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13933330002", "secret456", "Olek");
        String pavel = support.server.createAccount(2, "13933330003", "secret789", "Pavel");
        support.server.befriend(me, olek);
        support.server.befriend(me, pavel);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 55; i++) {
            support.server.deliver(text("fw-old-" + i, olek, me, now - 100_000 + i * 1000, "older " + i));
        }
        support.server.deliver(text("fw-1", olek, me, now - 1000, "Platform 4 at noon"));
        support.server.deliver(text("fw-2", olek, me, now, "Bring the tickets"));

        Intent hub = ChatTestSupport.loginThroughApp("13933330001", "secret123");
        assertNotNull("the login lands on the hub", hub);
        MainActivity main = support.open(MainActivity.class, hub);
        // the room opens once the hub has taken in what Olek sent and its pull has ended: a room open when the pull
        // tells that the chats changed reloads its newest page, over the rows a pull-down put in front
        ListView chats = ChatTestSupport.shownList(main.findViewById(android.R.id.content));
        assertTrue("the hub lists Olek's chat with his newest text", ChatTestSupport.idleUntil(
                () -> rowOf(chats, "Olek") >= 0 && rowOf(chats, "Olek") == rowOf(chats, "Bring the tickets")
                        && !ChatTestSupport.pulling(), 60000));
        SingleChatActivity.launch(main, olek, "Olek");
        SingleChatActivity room = support.open(SingleChatActivity.class,
                ChatTestSupport.startedActivity(SingleChatActivity.class, 3000));
        ListView messages = room.findViewById(R.id.lv_chat);
        assertTrue("the room shows the newest 50 of what Olek sent", ChatTestSupport.idleUntil(
                () -> rowOf(messages, "Bring the tickets") >= 0 && rowOf(messages, "older 7") >= 0, 60000));
        ((PtrFrameLayout) room.findViewById(R.id.ptr_frame)).autoRefresh();
        assertTrue("a pull-down puts the older ones in front", ChatTestSupport.idleUntil(
                () -> rowOf(messages, "older 0") >= 0, 60000));
        // registered now, as a registration that is not polled lapses at the relay after 45 s
        String pavelReg = support.post("/api/sip/register", null, "user", pavel, "password", "secret789",
                "instance", "pavel-phone").get("reg").getAsString();
        messages.setSelection(messages.getCount() - 1);
        tap(menuItem(room, "Platform 4 at noon", R.id.btn_transpont));
        TranspontActivity picker = sendToPavel();

        JsonObject[] received = new JsonObject[1];
        assertTrue("Pavel's registration receives the forwarded text", ChatTestSupport.idleUntil(() -> {
            received[0] = support.sipMessage(pavelReg, "Platform 4 at noon");
            return received[0] != null;
        }, 8000));
        assertEquals(me, received[0].get("from").getAsString());
        JsonObject sent = JsonParser.parseString(received[0].get("body").getAsString()).getAsJsonObject();
        assertEquals(pavel, sent.get("rcode").getAsString());
        assertTrue("the picker closes", picker.isFinishing());
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        ChatTestSupport.idleUntil(() -> background.getActiveCount() == 0, 8000);
        ChatTestSupport.idleUntil(() -> false, 300);
        assertEquals("the room keeps the pulled-in rows", 57, messages.getAdapter().getCount());

        // "More" picks the message, a tap the next one; Forward sends both, and the room leaves select mode
        pickBoth(room);
        tap(room.findViewById(R.id.select_forward));
        sendToPavel();
        assertTrue("Pavel's registration receives the two picked texts as two", ChatTestSupport.idleUntil(
                () -> relayed(pavelReg, "Platform 4 at noon") == 2 && relayed(pavelReg, "Bring the tickets") == 1, 8000));
        assertTrue("the room leaves select mode, its input row back", ChatTestSupport.idleUntil(
                () -> !room.findViewById(R.id.select_forward).isShown() && room.findViewById(R.id.et_input_msg).isShown(), 8000));

        // the two picked again, Forward and the picker cancelled: Delete takes the two still picked out of the room and
        // ends select mode; a text shared in next goes to Pavel alone
        pickBoth(room);
        tap(room.findViewById(R.id.select_forward));
        tap(support.open(TranspontActivity.class, ChatTestSupport.startedActivity(TranspontActivity.class, 3000))
                .findViewById(R.id.leftLayout));
        support.closeLast();
        tap(room.findViewById(R.id.select_delete));
        assertTrue("the deleted two leave the room, which leaves select mode", ChatTestSupport.idleUntil(
                () -> rowOf(messages, "Platform 4 at noon") < 0 && rowOf(messages, "Bring the tickets") < 0
                        && !room.findViewById(R.id.select_delete).isShown() && room.findViewById(R.id.et_input_msg).isShown(), 8000));
        shareToPavel(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See you there"));
        assertTrue("Pavel's registration receives the shared text", ChatTestSupport.idleUntil(
                () -> relayed(pavelReg, "See you there") == 1, 60000));
        assertEquals("and not the message given up", 1, relayed(pavelReg, "Bring the tickets"));

        // a file Olek sends, not opened here, goes on as a file with the key that opens it
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        String url = support.server.getBaseUrl() + "files/fw-rota";
        support.sendServedSipMessage(olekReg, olek, "Olek", me, "fw-file", "file", "rota.ods", url, "5a1e0f3c9d2b4e67", 0);
        assertTrue("the room shows Olek's file", ChatTestSupport.idleUntil(() -> rowOf(messages, "\uD83D\uDCC4 rota.ods") >= 0, 60000));
        messages.setSelection(messages.getCount() - 1);
        tap(menuItem(room, "\uD83D\uDCC4 rota.ods", R.id.btn_transpont));
        sendToPavel();
        assertTrue("Pavel's registration receives the file", ChatTestSupport.idleUntil(
                () -> (received[0] = support.sipMessage(pavelReg, url)) != null, 60000));
        JsonObject file = JsonParser.parseString(received[0].get("body").getAsString()).getAsJsonObject();
        assertEquals("as a file", "file", file.get("type").getAsString());
        assertEquals("with its key", "5a1e0f3c9d2b4e67", file.get("key").getAsString());

        // a video from Mira's album goes on as a video with its length
        java.io.File clip = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "weir.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[36_000]);
        ChatTestSupport.pickChatAlbumVideo(room, clip, 11000);
        assertTrue("Mira's row reads its length", ChatTestSupport.idleUntil(() -> rowOf(messages, "\u25B6 11\"") >= 0, 60000));
        messages.setSelection(messages.getCount() - 1);
        tap(menuItem(room, "\u25B6 11\"", R.id.btn_transpont));
        sendToPavel();
        assertTrue("Pavel's registration receives the video", ChatTestSupport.idleUntil(
                () -> (received[0] = support.sipMessage(pavelReg, body -> body.has("fname")
                        && "weir.mp4".equals(body.get("fname").getAsString()))) != null, 60000));
        JsonObject video = JsonParser.parseString(received[0].get("body").getAsString()).getAsJsonObject();
        assertEquals("as a video of 11 s", "mov 11", video.get("type").getAsString() + " "
                + video.getAsJsonObject("body").get("duration").getAsInt());
        // shared to another app, her video goes as the file itself
        ChatTestSupport.nextStarted(TranspontActivity.class);
        tap(menuItem(room, "\u25B6 11\"", R.id.btn_share));
        Intent chooser = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("the share offers the video itself", stream);
        assertEquals(36_000, room.getContentResolver().openInputStream(stream).readAllBytes().length);

        // a voice message Olek sends, picked with "More" and forwarded, goes on as a voice with its key and length
        String said = support.server.getBaseUrl() + "files/fw-said";
        support.sendServedSipMessage(olekReg, olek, "Olek", me, "fw-voice", "audio", null, said, "6b0c1d9e4f2a8357", 7);
        assertTrue("the room shows Olek's voice", ChatTestSupport.idleUntil(() -> rowOf(messages, "\u25B6 7\"") >= 0, 60000));
        messages.setSelection(messages.getCount() - 1);
        tap(menuItem(room, "\u25B6 7\"", R.id.btn_more));
        tap(room.findViewById(R.id.select_forward));
        sendToPavel();
        assertTrue("Pavel's registration receives the voice", ChatTestSupport.idleUntil(
                () -> (received[0] = support.sipMessage(pavelReg, said)) != null, 60000));
        JsonObject voice = JsonParser.parseString(received[0].get("body").getAsString()).getAsJsonObject();
        assertEquals("as a voice of 7 s", "audio 7", voice.get("type").getAsString() + " "
                + voice.getAsJsonObject("body").get("duration").getAsInt());
        assertEquals("with its key", "6b0c1d9e4f2a8357", voice.get("key").getAsString());
    }

    /** On the forward picker that opened: picks Pavel on its contacts tab and sends. */
    private TranspontActivity sendToPavel() {
        Intent pickerIntent = ChatTestSupport.startedActivity(TranspontActivity.class, 3000);
        assertNotNull("forward opens the picker", pickerIntent);
        TranspontActivity picker = support.open(TranspontActivity.class, pickerIntent);
        ListView recent = picker.findViewById(R.id.listView_chat);
        assertTrue("the recent chats tab lists the hub's chat with Olek", ChatTestSupport.idleUntil(
                () -> recent.getAdapter() != null && rowOf(recent, "Olek") >= 0, 60000));
        View recentPage = recent;
        while (recentPage.findViewById(R.id.loading_pager) == null) {
            recentPage = (View) recentPage.getParent();
        }
        View loading = recentPage.findViewById(R.id.loading_pager);
        assertTrue("and its loading page goes once the groups are in", ChatTestSupport.idleUntil(() -> !loading.isShown(), 8000));
        ChatTestSupport.tapContactsTab(picker);
        ListView contacts = picker.findViewById(R.id.lv_contact);
        assertTrue("the contacts tab lists Pavel", ChatTestSupport.idleUntil(
                () -> contacts.isShown() && contacts.getAdapter() != null && rowOf(contacts, "Pavel") >= 0, 8000));
        tap(tappable(row(contacts, rowOf(contacts, "Pavel"))));
        View send = picker.findViewById(R.id.rightLayout);
        assertTrue("the send button counts the picked friend", ChatTestSupport.idleUntil(() ->
                ChatTestSupport.texts(send).toString().contains(picker.getString(R.string.send) + "(1"), 5000));
        assertFalse("against a limit the picker has", ChatTestSupport.texts(send).toString().contains("/" + Integer.MAX_VALUE));
        assertTrue("the picked friend shows by name, the search bar under him", ChatTestSupport.texts(picker.findViewById(
                R.id.viewpager_gridview)).contains("Pavel") && picker.findViewById(R.id.layout_search).getHeight() > 0);
        tap(send);
        return picker;
    }

    /** "More" on the message picks it, a tap on the next one picks that too. */
    private static void pickBoth(SingleChatActivity room) {
        tap(menuItem(room, "Platform 4 at noon", R.id.btn_more));
        View next = ChatTestSupport.viewWithText(room.getWindow().getDecorView(), "Bring the tickets");
        while (!next.hasOnClickListeners() && next.getParent() instanceof View) {
            next = (View) next.getParent();
        }
        tap(next);
    }

    /** Long-presses the row showing that text and returns that item of the message menu. */
    private static View menuItem(SingleChatActivity room, String text, int item) {
        View[] shown = new View[1];
        assertTrue("the room shows " + text, ChatTestSupport.idleUntil(() -> (shown[0] =
                ChatTestSupport.viewWithText(room.getWindow().getDecorView(), text)) != null, 8000));
        View v = shown[0];
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        ChatTestSupport.idleUntil(() -> false, 200);
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a long press opens the message menu", menu);
        return menu.getContentView().findViewById(item);
    }

    /** How many messages with that text the relay holds for that registration. */
    private int relayed(String reg, String text) {
        try {
            int n = 0;
            for (JsonElement e : support.post("/api/sip/poll", null, "reg", reg, "after", "0", "wait", "0")
                    .getAsJsonArray("events")) {
                JsonObject m = JsonParser.parseString(e.getAsJsonObject().get("body").getAsString()).getAsJsonObject();
                if (m.has("content") && text.equals(m.get("content").getAsString())) {
                    n++;
                }
            }
            return n;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String text(String id, String from, String to, long time, String text) {
        return "{\"id\":\"" + id + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + from
                + "\",\"sname\":\"Olek\",\"rcode\":\"" + to + "\",\"rname\":\"Mira\",\"time\":" + time
                + ",\"timeval\":\"" + time + "\",\"content\":\"" + text + "\",\"body\":{\"content\":\"" + text + "\"}}";
    }

    /** Share from another app: a file shared into the app while the hub runs goes to the friend picked. */
    @Test
    public void fileSharedFromAnotherAppReachesThePickedFriend() throws Exception {
        String me = support.server.createAccount(2, "13933340001", "secret123", "Mira");
        String pavel = support.server.createAccount(2, "13933340003", "secret789", "Pavel");
        support.server.befriend(me, pavel);
        String pavelReg = support.post("/api/sip/register", null, "user", pavel, "password", "secret789",
                "instance", "pavel-phone").get("reg").getAsString();
        MainActivity main = support.open(MainActivity.class, ChatTestSupport.loginThroughApp("13933340001", "secret123"));
        main.findViewById(R.id.radio_btn_contact).performClick();
        ListView friends = main.findViewById(R.id.lv_contact);
        assertTrue("the hub runs and has the friends", ChatTestSupport.idleUntil(
                () -> VanishService.isRunning() && rowOf(friends, "Pavel") >= 0, 60000));

        shareToPavel(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(ChatTestSupport.fileOnPhone("minutes.txt", "the minutes of Monday"))));

        assertTrue("Pavel's registration receives the shared file", ChatTestSupport.idleUntil(() -> {
            try {
                for (JsonElement e : support.post("/api/sip/poll", null, "reg", pavelReg, "after", "0", "wait", "0")
                        .getAsJsonArray("events")) {
                    if (e.getAsJsonObject().get("body").getAsString().contains("\"fname\":\"minutes.txt\"")) {
                        return true;
                    }
                }
                return false;
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }, 60000));
        assertNull("the share is used once", ChatSettingsManager.getInstance().getShareData());
    }

    /** Another app shares into this one: on the picker that opens, Pavel picked on the contacts tab, then send. */
    private void shareToPavel(Intent share) {
        ChatTestSupport.nextStarted(SelectUserActivity.class);
        support.open(CheckShareJumpActi.class, share.setClass(RuntimeEnvironment.getApplication(), CheckShareJumpActi.class));
        SelectUserActivity picker = support.open(SelectUserActivity.class,
                ChatTestSupport.startedActivity(SelectUserActivity.class, 60000));
        ChatTestSupport.idleUntil(() -> false, 300);
        ChatTestSupport.tapContactsTab(picker);
        ListView contacts = picker.findViewById(R.id.lv_contact);
        assertTrue("the picker lists Pavel", ChatTestSupport.idleUntil(
                () -> contacts.isShown() && contacts.getAdapter() != null && rowOf(contacts, "Pavel") >= 0, 60000));
        tap(tappable(row(contacts, rowOf(contacts, "Pavel"))));
        tap(picker.findViewById(R.id.rightLayout));
    }

    /** The view of the row that takes the tap. */
    private static View tappable(View v) {
        return ChatTestSupport.firstView(v, each -> each.hasOnClickListeners());
    }

    /** The app drops taps that come within a moment of the last one (ClickUtils.isFastClick); a user pauses. */
    private static void tap(View v) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        v.performClick();
    }
}
