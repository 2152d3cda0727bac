package com.nordevan.pellaro.activity.chat;

import static org.junit.Assert.assertEquals;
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
 * Job 17 (group chat), from the hub's chat list: the group room shows what a member sent; "@" typed in the input opens
 * the member list (GroupAtMemListActi), the member picked is named in the text, and the text sent reaches each other
 * member's SIP registration as a message of the group.
 */
@RunWith(ChatTestRunner.class)
public class GroupChatJobTest {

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
    public void mentionPickedFromTheMemberListReachesTheGroup() throws Exception {
        String me = support.server.createAccount(2, "13933330001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13933330002", "secret456", "Olek");
        String ada = support.server.createAccount(2, "13933330003", "secret789", "Ada");
        String olekToken = post("/api/user/login", null, "type", "2", "account", "13933330002",
                "password", "secret456").get("token").getAsString();
        String group = post("/api/group/create", olekToken, "group_name", "Trip", "members", me + "," + ada)
                .get("id").getAsString();
        support.server.deliver("{\"id\":\"gc-1\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                + "\",\"sname\":\"Olek\",\"gcode\":\"" + group + "\",\"gname\":\"Trip\",\"time\":"
                + System.currentTimeMillis() + ",\"content\":\"who books the train?\","
                + "\"body\":{\"content\":\"who books the train?\"}}");
        String adaReg = sip("register", "user", ada, "password", "secret789", "instance", "ada-phone")
                .get("reg").getAsString();

        Intent hubIntent = ChatTestSupport.loginThroughApp("13933330001", "secret123");
        assertNotNull("the login lands on the chat hub", hubIntent);
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class, hubIntent)).get();
        ListView chats = findListView(main.findViewById(android.R.id.content));
        assertTrue("the group is listed", ChatTestSupport.idleUntil(() -> position(chats, "Trip") >= 0, 8000));
        ChatTestSupport.nextStarted(GroupChatActivity.class);
        int row = position(chats, "Trip");
        chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, row);
        Intent roomIntent = ChatTestSupport.startedActivity(GroupChatActivity.class, 3000);
        assertNotNull("the group room opens", roomIntent);

        GroupChatActivity room = open(Robolectric.buildActivity(GroupChatActivity.class, roomIntent)).get();
        ListView messages = room.findViewById(R.id.lv_chat);
        assertTrue("the room shows what Olek sent", ChatTestSupport.idleUntil(
                () -> shows(messages, "who books the train?"), 5000));

        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        EditText input = room.findViewById(R.id.et_input_msg);
        input.requestFocus();
        input.getText().append("@");
        Intent atIntent = ChatTestSupport.startedActivity(GroupAtMemListActi.class, 3000);
        assertNotNull("typing @ opens the member list", atIntent);
        GroupAtMemListActi atList = open(Robolectric.buildActivity(GroupAtMemListActi.class, atIntent)).get();
        ListView members = atList.findViewById(R.id.listView_group_member);
        assertTrue("the members are listed", ChatTestSupport.idleUntil(() -> positionOf(members, "Ada") >= 0, 5000));
        int adaRow = positionOf(members, "Ada");
        members.performItemClick(members.getAdapter().getView(adaRow, null, members), adaRow,
                members.getAdapter().getItemId(adaRow));
        assertTrue("picking a member closes the list", ChatTestSupport.idleUntil(atList::isFinishing, 3000));
        assertEquals("@Ada ", input.getText().toString());

        input.getText().append("you do it");
        room.findViewById(R.id.btn_send_msg).performClick();
        JsonObject[] received = new JsonObject[1];
        assertTrue("Ada's registration receives the mention", ChatTestSupport.idleUntil(() -> {
            received[0] = receivedMessage(adaReg, "@Ada you do it");
            return received[0] != null;
        }, 8000));
        assertEquals(me, received[0].get("from").getAsString());
        assertEquals(group, received[0].get("to").getAsString());
        assertTrue("the room shows the sent text", ChatTestSupport.idleUntil(() -> shows(messages, "@Ada you do it"), 3000));
    }

    /** The position of the row showing that text, or -1. */
    private static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> controller) {
        opened.add(controller);
        controller.setup().visible();
        return controller;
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
                    .getAsJsonObject("body").get("content").getAsString())) {
                return event;
            }
        }
        return null;
    }

    /** The other account's SIP core, as the relay sees one: a form POST to its path; returns the payload. */
    private JsonObject sip(String path, String... fields) throws IOException {
        return post("/api/sip/" + path, null, fields);
    }

    /** A form POST to the server stand-in, as another account's app makes one (token: its session); the payload. */
    private JsonObject post(String path, String token, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + support.address + path)
                .openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            JsonObject envelope = JsonParser.parseString(text.toString("UTF-8")).getAsJsonObject();
            assertEquals(path + ": " + envelope, 0, envelope.get("status").getAsInt());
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
