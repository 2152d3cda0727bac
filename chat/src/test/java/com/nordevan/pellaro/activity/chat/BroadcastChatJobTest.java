/*
 * Tests mass sending from the hub's Me tab through the general settings page to the broadcast
 * page. The server holds three accounts befriended with the user and a group created by a fourth
 * account. Each recipient's relay registration is recorded so that the server can later report the
 * SIP messages delivered to it. Recipients are added through pick, which opens the picker on its
 * contacts segment, and through pickGroup, which goes on to the group picker. shown reads the
 * recipient grid's cell texts so the test can check who was added. A second round reopens the page
 * from the still-open settings page to send a picture.
 */
package com.nordevan.pellaro.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.SelectGroupListActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.setting.GeneralSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Mass send, from the hub's Me tab through the general settings: sending with no recipient is refused; two
 * friends picked one after the other in the picker (the second pick keeps the first) are the recipients, and the one
 * message typed reaches each of them as a one-to-one message through the relay, after which the page closes; a group
 * picked through Contacts → Group gets it in its room.
 */
@RunWith(ChatTestRunner.class)
public class BroadcastChatJobTest {

    /**
     * Created in setUp and stopped in tearDown; its server field creates accounts, friendships and
     * groups, and post calls the server's HTTP API.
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
    public void oneMessageReachesEachPickedFriendAsTheirOwn() throws Exception {
        String me = support.server.createAccount(2, "13944440001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13944440002", "secret456", "Olek");
        String pia = support.server.createAccount(2, "13944440003", "secret789", "Pia");
        support.server.befriend(me, olek);
        support.server.befriend(me, pia);
        // Quin gets no friendship and only shares the group, so a message reaching Quin can only
        // come through the group room.
        String quin = support.server.createAccount(2, "13944440004", "secret321", "Quin");
        String club = support.server.createGroup(quin, "Slipway club", me);
        // Each registration answers with a reg token; sipMessage later looks up, by that token,
        // the relay messages delivered to that instance.
        String quinReg = support.post("/api/sip/register", null, "user", quin, "password", "secret321",
                "instance", "quin-phone").get("reg").getAsString();
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        String piaReg = support.post("/api/sip/register", null, "user", pia, "password", "secret789",
                "instance", "pia-phone").get("reg").getAsString();

        Intent hub = ChatTestSupport.loginThroughApp("13944440001", "secret123");
        assertNotNull("the login lands on the hub", hub);
        MainActivity main = support.open(MainActivity.class, hub);
        main.findViewById(R.id.radio_btn_setting).performClick();
        // The Me tab's content is built after the click, so the test waits until the general
        // setting row exists before tapping it.
        assertTrue(ChatTestSupport.idleUntil(() -> main.findViewById(R.id.rl_mine_general_setting) != null, 3000));
        // Drains any start of the settings page still pending, as pick and the burn tests do
        // before a tap, so the wait below sees the start this click makes.
        ChatTestSupport.nextStarted(GeneralSettingActivity.class);
        main.findViewById(R.id.rl_mine_general_setting).performClick();
        GeneralSettingActivity settings = support.open(GeneralSettingActivity.class,
                ChatTestSupport.startedActivity(GeneralSettingActivity.class, 3000));
        settings.findViewById(R.id.rl_broadcast_group).performClick();
        BroadcastChatActivity page = support.open(BroadcastChatActivity.class,
                ChatTestSupport.startedActivity(BroadcastChatActivity.class, 3000));

        EditText input = page.findViewById(R.id.et_input_msg);
        input.setText("Lunch moves to one o'clock");
        page.findViewById(R.id.btn_send_msg).performClick();
        // Sending with text but with no recipient shows the empty-members toast, and the page
        // stays open.
        assertEquals("no recipient is refused", page.getString(R.string.group_send_members_can_not_be_empty),
                ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        GridView recipients = page.findViewById(R.id.gridview);
        pick(page, "Olek");
        // Equality and not containment: after the first pick the grid must hold exactly one cell
        // whose only text is Olek.
        assertTrue("Olek is a recipient", ChatTestSupport.idleUntil(() -> shown(recipients).equals(List.of("Olek")), 3000));
        pick(page, "Pia");
        assertTrue("Pia is added to Olek", ChatTestSupport.idleUntil(
                () -> shown(recipients).containsAll(List.of("Olek", "Pia")) && recipients.getCount() == 2, 3000));
        pickGroup(page, "Slipway club");
        // The group takes a third cell in the grid.
        assertTrue(ChatTestSupport.idleUntil(() -> recipients.getCount() == 3, 3000));

        // The typed text survived the trips through the pickers, so the same text goes to every
        // recipient.
        assertEquals("Lunch moves to one o'clock", input.getText().toString());
        page.findViewById(R.id.btn_send_msg).performClick();
        // Each pair is a friend's account code and registration token; the array slot lets the
        // polling lambda hand the found message out of the loop.
        for (String[] peer : new String[][]{{olek, olekReg}, {pia, piaReg}}) {
            JsonObject[] received = new JsonObject[1];
            assertTrue("the message reaches " + peer[0], ChatTestSupport.idleUntil(
                    () -> (received[0] = support.sipMessage(peer[1], "Lunch moves to one o'clock")) != null, 8000));
            assertEquals(me, received[0].get("from").getAsString());
            // The relay message's body is the app's message JSON; an rcode equal to the friend's
            // code, with no gcode or a null one, marks a one-to-one message.
            JsonObject sent = JsonParser.parseString(received[0].get("body").getAsString()).getAsJsonObject();
            assertEquals("a one-to-one message", peer[0], sent.get("rcode").getAsString());
            assertTrue("not a group message", !sent.has("gcode") || sent.get("gcode").isJsonNull());
        }
        JsonObject[] inRoom = new JsonObject[1];
        assertTrue("Quin, a member who is no friend, gets it", ChatTestSupport.idleUntil(
                () -> (inRoom[0] = support.sipMessage(quinReg, "Lunch moves to one o'clock")) != null, 8000));
        // The body is checked as text for the gcode field carrying the group's code.
        assertTrue("in the group's room", inRoom[0].get("body").getAsString().contains("\"gcode\":\"" + club + "\""));
        assertTrue("the page closes once all got it", ChatTestSupport.idleUntil(page::isFinishing, 8000));

        // a picture from the album, sent the same way: Olek gets the file server's copy, its key and its name
        settings.findViewById(R.id.rl_broadcast_group).performClick();
        BroadcastChatActivity again = support.open(BroadcastChatActivity.class,
                ChatTestSupport.startedActivity(BroadcastChatActivity.class, 3000));
        pick(again, "Olek");
        ChatTestSupport.tap(again.findViewById(R.id.btn_add_file));
        ChatTestSupport.tap(again.findViewById(R.id.tv_send_msg_pic));
        assertTrue(ChatTestSupport.idleUntil(() -> shadowOf(again).peekNextStartedActivityForResult() != null, 3000));
        // The album is started for a result; the test hands back an intent whose data is the Uri
        // of a file written on the phone, as a picked image.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(ChatTestSupport.fileOnPhone("quay.png", "a photo of the quay"))));
        again.findViewById(R.id.btn_send_msg).performClick();
        JsonObject[] picture = new JsonObject[1];
        // This overload filters messages by a predicate over the parsed body; the first img
        // message to reach Olek's registration is taken.
        assertTrue("the picture reaches Olek", ChatTestSupport.idleUntil(() -> (picture[0] = support.sipMessage(olekReg,
                body -> "img".equals(body.get("type").getAsString()))) != null, 8000));
        JsonObject sent = JsonParser.parseString(picture[0].get("body").getAsString()).getAsJsonObject();
        // The content is a URL under the server's files path, showing that the picture was
        // uploaded and that the served copy is sent, not the local file.
        assertTrue("the served copy", sent.get("content").getAsString().startsWith(support.server.getBaseUrl() + "files/"));
        assertTrue("with its key and name", sent.has("key") && sent.getAsJsonObject("body").has("fname"));
    }

    /** Opens the picker with the page's add button, on its contacts segment. */
    private SelectUserActivity openContacts(BroadcastChatActivity page) {
        // Drains a pending picker start, so startedActivity below returns the picker this tap
        // opens.
        ChatTestSupport.nextStarted(SelectUserActivity.class);
        ChatTestSupport.tap(page.findViewById(R.id.rightLayout)); // a tap within 500 ms of the last is ignored
        SelectUserActivity picker = support.open(SelectUserActivity.class,
                ChatTestSupport.startedActivity(SelectUserActivity.class, 3000));
        // Lets 200 ms pass so the picker has settled before its contacts tab is tapped.
        ChatTestSupport.idleUntil(() -> false, 200);
        ChatTestSupport.tapContactsTab(picker);
        return picker;
    }

    /** Taps the friend on the picker's contacts segment (a tap picks and commits). */
    private void pick(BroadcastChatActivity page, String name) {
        SelectUserActivity picker = openContacts(page);
        ListView contacts = picker.findViewById(R.id.lv_contact);
        assertTrue("the picker lists " + name, ChatTestSupport.idleUntil(
                () -> contacts.isShown() && contacts.getAdapter() != null && ChatTestSupport.rowOf(contacts, name) >= 0,
                8000));
        // The main looper's clock moves 600 ms on, more than the 500 ms window noted at the add
        // button, before the row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The row view's tag is the adapter's ListRow holder, and its line view carries the click
        // that picks the contact.
        com.nordevan.pellaro.fragment.adapter.ListRow row = (com.nordevan.pellaro.fragment.adapter.ListRow)
                ChatTestSupport.row(contacts, ChatTestSupport.rowOf(contacts, name)).getTag();
        row.line.performClick();
        assertTrue("the picker closes", ChatTestSupport.idleUntil(picker::isFinishing, 5000));
    }

    /** Taps the picker's Contacts → Group, then the group's row (a tap picks and commits). */
    private void pickGroup(BroadcastChatActivity page, String name) {
        SelectUserActivity picker = openContacts(page);
        assertTrue(ChatTestSupport.idleUntil(() -> picker.findViewById(R.id.layout_group).isShown(), 8000));
        ChatTestSupport.tap(picker.findViewById(R.id.layout_group));
        SelectGroupListActivity groups = support.open(SelectGroupListActivity.class,
                ChatTestSupport.startedActivity(SelectGroupListActivity.class, 3000));
        assertTrue("the group picker lists " + name, ChatTestSupport.idleUntil(
                () -> ChatTestSupport.tapText(groups.findViewById(R.id.xlistview_group), name), 8000));
        // Picking a group closes the group picker and the contacts picker behind it.
        assertTrue("the pickers close", ChatTestSupport.idleUntil(() -> groups.isFinishing() && picker.isFinishing(), 5000));
    }

    /**
     * Collects every text of every cell; an absent adapter yields an empty list, since the loop
     * checks the adapter on each pass.
     */
    private static List<String> shown(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Each cell is built anew with a null convert view, so the names come from the
            // adapter's data and not from laid-out children.
            names.addAll(ChatTestSupport.texts(grid.getAdapter().getView(i, null, grid)));
        }
        return names;
    }
}
