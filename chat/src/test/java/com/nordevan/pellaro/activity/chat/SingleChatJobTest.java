package com.nordevan.pellaro.activity.chat;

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
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 16 (one-to-one chat), from the hub's chat list: the room shows what the other account sent; text typed and sent
 * reaches the other account's SIP registration through the relay (blank text is refused), and what it sends back
 * live shows in the room; a draft typed and left stays in the list and in the room's input when it is opened again.
 */
@RunWith(ChatTestRunner.class)
public class SingleChatJobTest {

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
    public void textGoesBothWaysThroughTheRelayAndTheDraftStays() throws Exception {
        String me = support.server.createAccount(2, "13922220001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922220002", "secret456", "Olek");
        long now = System.currentTimeMillis();
        support.server.deliver(message("sc-1", olek, "Olek", me, now - 5000, "are you free today?"));
        String olekReg = sip("register", "user", olek, "password", "secret456", "instance", "olek-phone")
                .get("reg").getAsString();

        Intent hubIntent = ChatTestSupport.loginThroughApp("13922220001", "secret123");
        assertNotNull("the login lands on the chat hub", hubIntent);
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class, hubIntent)).get();
        ListView chats = findListView(main.findViewById(android.R.id.content));
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> position(chats, "Olek") >= 0, 8000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = position(chats, "Olek");
        chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, row);
        Intent roomIntent = ChatTestSupport.startedActivity(SingleChatActivity.class, 3000);
        assertNotNull("the chat opens", roomIntent);

        ActivityController<SingleChatActivity> roomController = open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent));
        SingleChatActivity room = roomController.get();
        ListView messages = room.findViewById(R.id.lv_chat);
        assertTrue("the room shows what Olek sent", ChatTestSupport.idleUntil(
                () -> shows(messages, "are you free today?"), 5000));

        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        EditText input = room.findViewById(R.id.et_input_msg);
        input.setText("   ");
        room.findViewById(R.id.btn_send_msg).performClick();
        ChatTestSupport.idleUntil(() -> false, 300);
        assertEquals("blank text is refused", room.getString(R.string.toast_send_msg_empty),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        for (JsonElement e : sip("poll", "reg", olekReg, "after", "0", "wait", "0").getAsJsonArray("events")) {
            String body = e.getAsJsonObject().get("body").getAsString();
            assertFalse("nothing but the typing state is sent: " + body,
                    "txt".equals(JsonParser.parseString(body).getAsJsonObject().get("type").getAsString()));
        }

        input.setText("yes, after three");
        room.findViewById(R.id.btn_send_msg).performClick();
        JsonObject[] received = new JsonObject[1];
        assertTrue("Olek's registration receives the text", ChatTestSupport.idleUntil(() -> {
            received[0] = receivedMessage(olekReg, "yes, after three");
            return received[0] != null;
        }, 8000));
        assertEquals(me, received[0].get("from").getAsString());
        JsonObject sent = JsonParser.parseString(received[0].get("body").getAsString()).getAsJsonObject();
        assertEquals(olek, sent.get("rcode").getAsString());
        assertEquals("", input.getText().toString());
        assertTrue("the room shows the sent text", ChatTestSupport.idleUntil(() -> shows(messages, "yes, after three"), 3000));

        sip("message", "reg", olekReg, "to", me, "id", "sc-2",
                "body", message("sc-2", olek, "Olek", me, System.currentTimeMillis(), "great, see you then"));
        assertTrue("Olek's live reply shows in the room", ChatTestSupport.idleUntil(
                () -> shows(messages, "great, see you then"), 8000));

        input.setText("bring the notes");
        opened.remove(roomController);
        roomController.pause().stop().destroy();
        assertTrue("the list shows the draft", ChatTestSupport.idleUntil(() -> {
            int r = position(chats, "Olek");
            return r >= 0 && texts(chats.getAdapter().getView(r, null, chats)).get(1).endsWith(" bring the notes");
        }, 5000));

        SingleChatActivity again = open(Robolectric.buildActivity(SingleChatActivity.class, roomIntent)).get();
        EditText againInput = again.findViewById(R.id.et_input_msg);
        assertTrue("the room opens with the draft in its input", ChatTestSupport.idleUntil(
                () -> "bring the notes".equals(againInput.getText().toString()), 5000));
    }

    private <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> controller) {
        opened.add(controller);
        controller.setup().visible();
        return controller;
    }

    private static String message(String id, String from, String fromName, String to, long time, String text) {
        return "{\"id\":\"" + id + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + from + "\",\"sname\":\""
                + fromName + "\",\"rcode\":\"" + to + "\",\"rname\":\"Mira\",\"time\":" + time + ",\"timeval\":\""
                + time + "\",\"content\":\"" + text + "\",\"body\":{\"content\":\"" + text + "\"}}";
    }

    /** The MESSAGE with that text among the events waiting for the registration, or null. */
    private JsonObject receivedMessage(String reg, String text) {
        JsonArray events;
        try {
            events = sip("poll", "reg", reg, "after", "0", "wait", "0").getAsJsonArray("events");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            if ("message".equals(event.get("kind").getAsString())
                    && text.equals(JsonParser.parseString(event.get("body").getAsString()).getAsJsonObject()
                    .get("content").getAsString())) {
                return event;
            }
        }
        return null;
    }

    /** The other account's SIP core, as the relay sees one: a form POST to its path; returns the payload. */
    private JsonObject sip(String path, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + support.address + "/api/sip/" + path)
                .openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            JsonObject envelope = JsonParser.parseString(text.toString("UTF-8")).getAsJsonObject();
            assertEquals("relay " + path + ": " + envelope, 0, envelope.get("status").getAsInt());
            return envelope.get("payload").isJsonObject() ? envelope.getAsJsonObject("payload") : new JsonObject();
        } finally {
            c.disconnect();
        }
    }

    /** Whether a row of the list shows that text. */
    private static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The position of the row whose first text is that name, or -1. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            List<String> texts = texts(list.getAdapter().getView(i, null, list));
            if (!texts.isEmpty() && name.equals(texts.get(0))) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> texts(View row) {
        List<String> out = new ArrayList<>();
        collect(row, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
