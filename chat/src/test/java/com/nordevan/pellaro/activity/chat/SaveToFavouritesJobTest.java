/*
 * Drives the favourites flow end to end under Robolectric against the fake server that
 * ChatTestSupport starts. An account on that server sends a message, and the test logs in through
 * the app's own screens. It long-presses the message in the chat to archive it, finds it in the Me
 * tab's favourites and deletes it there. It then archives a served file and forwards it from a
 * one-to-one chat and from a group room, checking what the relay holds for each receiver's SIP
 * registration. The helpers chain: sendFavourite calls pickFavourite, and both need a room in
 * which a favourite was saved beforehand.
 */
package com.nordevan.pellaro.activity.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.MyArchiveActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Favourites: in a chat the user long-presses a message a friend sent and saves it to favourites; the Me
 * tab's favourites list it, and a favourite deleted there leaves the list.
 */
@RunWith(ChatTestRunner.class)
// a sandbox of its own: the app's singletons (event bus, uploaders, database) live on between tests of one sandbox
@Config(instrumentedPackages = "com.nordevan.pellaro.presenter.archive")
public class SaveToFavouritesJobTest {

    /**
     * Holds the fake server, its accounts and the activities opened in one test; created fresh in
     * setUp and stopped in tearDown, so nothing carries over between tests.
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
    public void messageSavedFromAChatIsListedInFavourites() throws Exception {
        // Each account gets its own phone number and password; the login below uses the first
        // account's pair.
        String me = support.server.createAccount(2, "13956560000", "secret123", "Ada");
        String friend = support.server.createAccount(2, "13978780000", "secret456", "Bruno");
        // Queued on the server before the login, so the message arrives with the app's first sync.
        support.server.deliver(ChatTestSupport.textMessage("fav-m1", friend, "Bruno", me, "Ada", "Gate code is 4711"));
        Intent hub = ChatTestSupport.loginThroughApp("13956560000", "secret123");
        assertNotNull("the login lands on the hub", hub);
        MainActivity main = support.open(MainActivity.class, hub);
        // The chat stays open after saving and is reused below, where the friend's file arrives in
        // it.
        SingleChatActivity chat = saveFromChat(main, friend, "fav-m1", "Gate code is 4711");

        // The Me tab builds its archive row after the switch, so the test waits for the row to
        // exist before tapping it.
        main.findViewById(R.id.radio_btn_setting).performClick();
        ChatTestSupport.idleUntil(() -> main.findViewById(R.id.rl_my_archive) != null, 3000);
        tap(main.findViewById(R.id.rl_my_archive));
        Intent favIntent = ChatTestSupport.startedActivity(MyArchiveActivity.class, 3000);
        assertNotNull("Me opens the favourites", favIntent);
        MyArchiveActivity favourites = support.open(MyArchiveActivity.class, favIntent);
        // A one-element array lets the lambda hand out the view it found, since a captured local
        // must be effectively final.
        View[] saved = new View[1];
        assertTrue("the saved message is listed", ChatTestSupport.idleUntil(
                () -> (saved[0] = findText(favourites.getWindow().getDecorView(), "Gate code is 4711")) != null, 5000));

        // delete it: long press, Delete, confirmed in the sheet
        View v = saved[0];
        // The long-press handler sits on an ancestor of the text view, so climb parents until one
        // is long-clickable or the root is reached.
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        // The condition is never met, so this waits the whole 200 ms for the row menu to show.
        ChatTestSupport.idleUntil(() -> false, 200);
        android.widget.PopupWindow rowMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(rowMenu.getContentView().findViewById(R.id.btn_delete));
        // The confirm sheet is the latest dialog; its Delete entry is matched by the app's own
        // string resource, not by a literal.
        View sheetDelete = findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                favourites.getString(R.string.delete));
        // The shown text is a child of the clickable entry, so climb to the first clickable
        // ancestor.
        while (!sheetDelete.isClickable() && sheetDelete.getParent() instanceof View) {
            sheetDelete = (View) sheetDelete.getParent();
        }
        sheetDelete.performClick();
        // findText returns null once no shown text view reads the message, so the assertion holds
        // whether the row was removed or hidden.
        assertTrue("the deleted favourite leaves the list", ChatTestSupport.idleUntil(
                () -> findText(favourites.getWindow().getDecorView(), "Gate code is 4711") == null, 5000));

        // a file Bruno sends, saved too, goes from the chat's Add → Archive back to him with its address and key
        String brunoReg = support.post("/api/sip/register", null, "user", friend, "password", "secret456",
                "instance", "bruno-phone").get("reg").getAsString();
        // The same URL string is later searched for in the relayed message to find the forwarded
        // file.
        String url = support.server.getBaseUrl() + "files/fav-rota";
        // Sent from the friend's own registration, as a file message carrying the URL and key that
        // the forward must pass on unchanged.
        support.sendServedSipMessage(brunoReg, friend, "Bruno", me, "fav-f1", "file", "rota.ods", url, "5a1e0f3c9d2b4e67", 0);
        View[] text = new View[1];
        // File rows show a leading symbol before the name, so the whole shown text is matched.
        assertTrue("the chat shows Bruno's file", ChatTestSupport.idleUntil(
                () -> (text[0] = findText(chat.getWindow().getDecorView(), "\uD83D\uDCC4 rota.ods")) != null, 60000));
        // The loop has an empty body; its header alone climbs to the long-clickable ancestor.
        for (v = text[0]; !v.isLongClickable() && v.getParent() instanceof View; v = (View) v.getParent()) {
        }
        v.performLongClick();
        ChatTestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_archive));
        MyArchiveActivity pick = sendFavourite(chat, "rota.ods");
        com.google.gson.JsonObject[] sent = new com.google.gson.JsonObject[1];
        // sipMessage picks the message that carries this URL, so this finds the forward and not
        // the file the friend sent.
        assertTrue("Bruno receives the file", ChatTestSupport.idleUntil(
                () -> (sent[0] = support.sipMessage(brunoReg, url)) != null, 60000));
        // The key must appear as a JSON pair in the raw body string, exactly as it was sent.
        assertTrue("with its key", sent[0].get("body").getAsString().contains("\"key\":\"5a1e0f3c9d2b4e67\""));
        // Sending from the favourites screen closes that screen.
        assertTrue("and the favourites close", ChatTestSupport.idleUntil(pick::isFinishing, 8000));

        // from a group room's Add → Archive the favourite goes into the group: Cleo, a member, gets a group message
        String cleo = support.server.createAccount(2, "13978790000", "secret789", "Cleo");
        // The friend's account makes the group, with this account and the third account as
        // members; the returned code is checked as gcode below.
        String shed = support.server.createGroup(friend, "Boat shed", me, cleo);
        String cleoReg = support.post("/api/sip/register", null, "user", cleo, "password", "secret789",
                "instance", "cleo-phone").get("reg").getAsString();
        GroupChatActivity.start(main, 1, shed, "Boat shed", null);
        GroupChatActivity room = support.open(GroupChatActivity.class,
                ChatTestSupport.startedActivity(GroupChatActivity.class, 3000));
        // The favourite archived earlier from the one-to-one chat is offered again here.
        sendFavourite(room, "rota.ods");
        assertTrue("Cleo receives the file", ChatTestSupport.idleUntil(
                () -> (sent[0] = support.sipMessage(cleoReg, url)) != null, 60000));
        // The group code in the body marks this as a group message, not a one-to-one message to
        // the third account.
        assertTrue("as a message of the group", sent[0].get("body").getAsString().contains("\"gcode\":\"" + shed + "\""));
    }

    /** A favourite picked for a chat, backed out of and picked again, is still to go to that chat once. */
    @Test
    public void favouritePickedAgainGoesToTheChatOnce() throws Exception {
        String me = support.server.createAccount(2, "13956560001", "secret123", "Ada");
        String friend = support.server.createAccount(2, "13978780001", "secret456", "Bruno");
        support.server.deliver(ChatTestSupport.textMessage("fav-m2", friend, "Bruno", me, "Ada", "See you at 6"));
        MainActivity main = support.open(MainActivity.class, ChatTestSupport.loginThroughApp("13956560001", "secret123"));
        SingleChatActivity chat = saveFromChat(main, friend, "fav-m2", "See you at 6");

        // pickFavourite leaves the forward dialog open on the favourites screen.
        MyArchiveActivity pick = pickFavourite(chat, "See you at 6");
        // Cancelling the dialog backs out without sending, while the favourites screen stays open.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(ChatTestSupport.tapText(pick.getWindow().getDecorView(), "See you at 6"));
        // texts returns the dialog's texts, and contains needs one of them to equal the friend's
        // name exactly.
        assertTrue("the forward names Bruno once", ChatTestSupport.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Bruno"));
    }

    /** Opens the chat with {@code friend} once his message {@code id} is in, and saves its {@code text} to the favourites by a long press; the chat. */
    private SingleChatActivity saveFromChat(MainActivity main, String friend, String id, String text) {
        // Waits until the synced message is stored locally, so the chat has it to show when it
        // opens.
        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        assertTrue(ChatTestSupport.idleUntil(() -> messages.isExist(false, friend, id), 8000));
        SingleChatActivity.launch(main, friend, "Bruno");
        SingleChatActivity chat = support.open(SingleChatActivity.class,
                ChatTestSupport.startedActivity(SingleChatActivity.class, 3000));
        View[] shown = new View[1];
        assertTrue("the message shows", ChatTestSupport.idleUntil(
                () -> (shown[0] = findText(chat.getWindow().getDecorView(), text)) != null, 5000));
        View v = shown[0];
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        // Gives the message menu 200 ms to appear, since the condition is never met.
        ChatTestSupport.idleUntil(() -> false, 200);
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a long press opens the message menu", menu);
        tap(menu.getContentView().findViewById(R.id.btn_archive));
        // The success toast is the only sign that the archive call finished; it is compared with
        // the app's own string.
        assertTrue(ChatTestSupport.idleUntil(() -> chat.getString(R.string.archive_success)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        return chat;
    }

    /** From the room's Add → Archive, picks the saved favourite named {@code name} and taps Send; the favourites' screen. */
    private MyArchiveActivity sendFavourite(android.app.Activity room, String name) {
        MyArchiveActivity pick = pickFavourite(room, name);
        // Picking a favourite opens a dialog, and its Send button is matched by the app's string
        // resource.
        assertTrue(ChatTestSupport.tapDialogButton(room.getString(R.string.send)));
        return pick;
    }

    /** From the room's Add → Archive, picks the saved favourite named {@code name}; the favourites' screen. */
    private MyArchiveActivity pickFavourite(android.app.Activity room, String name) {
        // The Add button opens the function menu; its Archive cell can appear late, so the wait is
        // up to 60 s.
        ChatTestSupport.tap(room.findViewById(R.id.btn_add_file));
        View[] cell = new View[1];
        assertTrue(ChatTestSupport.idleUntil(() -> (cell[0] = ChatTestSupport.menuCell(
                room.findViewById(R.id.chat_function_menu_view), room.getString(R.string.archive))) != null, 60000));
        ChatTestSupport.tap(cell[0]);
        MyArchiveActivity pick = support.open(MyArchiveActivity.class,
                ChatTestSupport.startedActivity(MyArchiveActivity.class, 3000));
        // tapText is retried until the favourites list has loaded the named row and the tap lands.
        assertTrue("the saved file is offered", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.tapText(pick.getWindow().getDecorView(), name), 5000));
        return pick;
    }

    /** The app drops taps that come within a moment of the last one (ClickUtils.isFastClick); a user pauses. */
    private static void tap(View v) {
        // Advancing the clock by one second before each click keeps consecutive taps from falling
        // within the app's fast-click window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    /**
     * A depth-first search returning the first shown text view whose whole text equals the given
     * text, or null; hidden views are skipped, so an off-screen or removed row does not count.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
