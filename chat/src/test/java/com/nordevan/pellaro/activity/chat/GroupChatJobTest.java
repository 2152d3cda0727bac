package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.row;
import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static com.nordevan.pellaro.ChatTestSupport.shownList;
import static com.nordevan.pellaro.ChatTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.group.GroupSettingActivity;
import com.nordevan.pellaro.activity.group.SelectGroupMemberActivity;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Group chat, from the hub's chat list: the group room shows what a member sent; "@" typed in the input opens
 * the member list (GroupAtMemListActi), the members picked are named in the text, and the text sent reaches each other
 * member's SIP registration as a message of the group, carrying the picked members' codes; the room's settings and
 * group call entries open; the newest text deleted, the group's entry shows the one before it. A member's message
 * mentioning the user marks the group's entry in the hub's list.
 */
@RunWith(ChatTestRunner.class)
public class GroupChatJobTest {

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
    public void mentionPickedFromTheMemberListReachesTheGroup() throws Exception {
        String me = support.server.createAccount(2, "13933330001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13933330002", "secret456", "Olek");
        String ada = support.server.createAccount(2, "13933330003", "secret789", "Ada");
        String olekToken = support.post("/api/user/login", null, "type", "2", "account", "13933330002",
                "password", "secret456").get("token").getAsString();
        String group = support.post("/api/group/create", olekToken, "group_name", "Trip", "members", me + "," + ada)
                .get("id").getAsString();
        support.server.deliver("{\"id\":\"gc-1\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                + "\",\"sname\":\"Olek\",\"gcode\":\"" + group + "\",\"gname\":\"Trip\",\"time\":"
                + System.currentTimeMillis() + ",\"content\":\"who books the train?\","
                + "\"body\":{\"content\":\"who books the train?\"}}");
        String adaReg = support.post("/api/sip/register", null, "user", ada, "password", "secret789",
                "instance", "ada-phone").get("reg").getAsString();

        Intent hubIntent = ChatTestSupport.loginThroughApp("13933330001", "secret123");
        assertNotNull("the login lands on the chat hub", hubIntent);
        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class, hubIntent)).get();
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue("the group is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Trip") >= 0, 8000));
        ChatTestSupport.nextStarted(GroupChatActivity.class);
        int row = rowOf(chats, "Trip");
        chats.performItemClick(row(chats, row), row, row);
        Intent roomIntent = ChatTestSupport.startedActivity(GroupChatActivity.class, 3000);
        assertNotNull("the group room opens", roomIntent);

        GroupChatActivity room = support.open(Robolectric.buildActivity(GroupChatActivity.class, roomIntent)).get();
        ListView messages = room.findViewById(R.id.lv_chat);
        assertTrue("the room shows what Olek sent", ChatTestSupport.idleUntil(
                () -> rowOf(messages, "who books the train?") >= 0, 5000));

        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        EditText input = room.findViewById(R.id.et_input_msg);
        input.requestFocus();
        pickAfterAt(input, "Ada");
        assertEquals("@Ada ", input.getText().toString());
        pickAfterAt(input, "Olek");
        assertEquals("@Ada @Olek ", input.getText().toString());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("a delete right after a pick removes the whole mention", "@Ada ", input.getText().toString());
        pickAfterAt(input, "Olek");

        input.getText().append("you do it");
        room.findViewById(R.id.btn_send_msg).performClick();
        JsonObject[] received = new JsonObject[1];
        assertTrue("Ada's registration receives the mention", ChatTestSupport.idleUntil(() -> {
            received[0] = support.sipMessage(adaReg, "@Ada @Olek you do it");
            return received[0] != null;
        }, 8000));
        assertEquals(me, received[0].get("from").getAsString());
        assertEquals(group, received[0].get("to").getAsString());
        String codes = com.google.gson.JsonParser.parseString(received[0].get("body").getAsString())
                .getAsJsonObject().getAsJsonArray("remindcodes").toString();
        assertTrue("the mention carries both picks' codes: " + codes, codes.contains(ada) && codes.contains(olek));
        assertTrue("the room shows the sent text", ChatTestSupport.idleUntil(
                () -> rowOf(messages, "@Ada @Olek you do it") >= 0, 3000));

        // "@" typed at the start of a draft opens the member list as well
        input.getText().append("books the train");
        input.setSelection(0);
        input.getText().insert(0, "@");
        assertNotNull("@ before the draft opens the member list",
                ChatTestSupport.startedActivity(GroupAtMemListActi.class, 3000));
        input.setText("");

        // a pick deleted again mentions no one, though the text names the member without "@"
        pickAfterAt(input, "Olek");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.getText().append("Olek books it");
        room.findViewById(R.id.btn_send_msg).performClick();
        assertTrue("Ada's registration receives the text", ChatTestSupport.idleUntil(
                () -> (received[0] = support.sipMessage(adaReg, "Olek books it")) != null, 8000));
        JsonObject plain = JsonParser.parseString(received[0].get("body").getAsString()).getAsJsonObject();
        assertTrue("it mentions no one: " + plain, !plain.has("remindcodes") || plain.get("remindcodes").isJsonNull());
        // that newest text deleted, the group's entry shows the one before it
        View[] newest = new View[1];
        assertTrue("the room shows it", ChatTestSupport.idleUntil(() -> (newest[0] = ChatTestSupport.viewWithText(
                room.getWindow().getDecorView(), "Olek books it")) != null, 5000));
        while (!newest[0].isLongClickable() && newest[0].getParent() instanceof View) {
            newest[0] = (View) newest[0].getParent();
        }
        newest[0].performLongClick();
        ChatTestSupport.idleUntil(() -> false, 200);
        ChatTestSupport.tap(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete));
        assertTrue("the group's entry shows the text before the deleted one", ChatTestSupport.idleUntil(
                () -> texts(row(chats, rowOf(chats, "Trip"))).get(1).endsWith("@Ada @Olek you do it"), 60000));

        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        assertTrue("the title bar shows the group settings and group call controls",
                room.findViewById(R.id.rightLayout).isShown() && room.findViewById(R.id.rightLeftButton).isShown());
        ChatTestSupport.nextStarted(GroupSettingActivity.class);
        room.findViewById(R.id.rightLayout).performClick();
        Intent settings = ChatTestSupport.startedActivity(GroupSettingActivity.class, 3000);
        assertNotNull("the group's settings open", settings);
        assertEquals(group, settings.getStringExtra("remote_code"));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        room.findViewById(R.id.rightLeftButton).performClick();
        assertNotNull("the group call entry opens the member picker",
                ChatTestSupport.startedActivity(SelectGroupMemberActivity.class, 3000));

        // Ada answers with a mention of Mira: the hub's entry of the group marks it
        support.closeLast();
        support.post("/api/sip/message", null, "reg", adaReg, "to", group, "id", "gc-3", "body", "{\"id\":\"gc-3\","
                + "\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + ada + "\",\"sname\":\"Ada\",\"gcode\":\""
                + group + "\",\"gname\":\"Trip\",\"time\":" + System.currentTimeMillis() + ",\"remindcodes\":[\""
                + me + "\"],\"content\":\"@Mira fine\",\"body\":{\"content\":\"@Mira fine\"}}");
        assertTrue("the group's entry is marked mentioned", ChatTestSupport.idleUntil(
                () -> ((RecentMsgPojo) chats.getAdapter().getItem(rowOf(chats, "Trip"))).getMentionState() != 0, 60000));
    }

    /** Types "@" in the input and picks that member from the member list it opens. */
    private void pickAfterAt(EditText input, String name) {
        input.getText().append("@");
        Intent atIntent = ChatTestSupport.startedActivity(GroupAtMemListActi.class, 3000);
        assertNotNull("typing @ opens the member list", atIntent);
        GroupAtMemListActi atList = support.open(Robolectric.buildActivity(GroupAtMemListActi.class, atIntent)).get();
        ListView members = atList.findViewById(R.id.listView_group_member);
        assertTrue("the members are listed", ChatTestSupport.idleUntil(() -> rowOf(members, name) >= 0, 60000));
        int position = rowOf(members, name);
        members.performItemClick(row(members, position), position, members.getAdapter().getItemId(position));
        assertTrue("picking a member closes the list", ChatTestSupport.idleUntil(atList::isFinishing, 60000));
    }

    /** The other account's SIP core, as the relay sees one: a form POST to its path; returns the payload. */
    /** A form POST to the server stand-in, as another account's app makes one (token: its session); the payload. */
    /** Whether a row of the list shows that text. */
    /** The position of the row whose first text is that name, or -1. */
}
