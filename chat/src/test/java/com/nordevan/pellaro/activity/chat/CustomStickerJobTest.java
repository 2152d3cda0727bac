package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.row;
import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static com.nordevan.pellaro.ChatTestSupport.shownList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.SelfDefEmotionManagerActivity;
import com.nordevan.pellaro.manager.EncryptManager;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Custom stickers, in a one-to-one room: two pictures picked from the album go to the other account; each is
 * added to the stickers from its message's menu (adding one again is refused); a sticker tapped in the input's
 * sticker panel goes up and reaches the other account, and one deleted in the sticker manager leaves the panel.
 */
@RunWith(ChatTestRunner.class)
public class CustomStickerJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        // Permission prompts the app raises for the album and its files get granted, so no dialog
        // blocks the flow.
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void picturesAddedAsStickersAreSentFromThePanelAndOneIsDeletedInTheManager() throws Exception {
        // Each call returns the account's code, which later fills the scode and rcode fields of
        // relay messages.
        String me = support.server.createAccount(2, "13944440001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13944440002", "secret456", "Olek");
        long now = System.currentTimeMillis();
        // A text from Olek, dated five seconds back, gives the login a conversation to list, so
        // Olek's chat row can be found and opened.
        support.server.deliver("{\"id\":\"st-1\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                + "\",\"sname\":\"Olek\",\"rcode\":\"" + me + "\",\"rname\":\"Mira\",\"time\":" + (now - 5000)
                + ",\"timeval\":\"" + (now - 5000) + "\",\"content\":\"send me a funny one\",\"body\":{\"content\":"
                + "\"send me a funny one\"}}");
        // The `reg` handle names Olek's relay registration; `images` polls with it to see what
        // reached the other phone.
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        MainActivity main = support.open(MainActivity.class,
                ChatTestSupport.loginThroughApp("13944440001", "secret123"));
        ListView chats = shownList(main.findViewById(android.R.id.content));
        // Waits up to 8000 ms, because the chat list fills asynchronously after login.
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0, 8000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int chatRow = rowOf(chats, "Olek");
        chats.performItemClick(row(chats, chatRow), chatRow, chatRow);
        SingleChatActivity room = support.open(SingleChatActivity.class,
                ChatTestSupport.startedActivity(SingleChatActivity.class, 3000));

        // two pictures from the album
        File cat = picture("cat.png", 0xffcc8844);
        File dog = picture("dog.png", 0xff4488cc);
        tap(room.findViewById(R.id.btn_add_file));
        // A condition that never holds just idles the looper for 300 ms, giving the function menu
        // time to lay out.
        ChatTestSupport.idleUntil(() -> false, 300);
        View album = ChatTestSupport.menuCell(room.findViewById(R.id.chat_function_menu_view), room.getString(R.string.function_album));
        assertNotNull("the function menu offers the album", album);
        tap(album);
        Intent picker = ChatTestSupport.startedActivity(PhotoSelectorActivity.class, 3000);
        assertNotNull("the album opens", picker);
        ArrayList<LocalMedia> photos = new ArrayList<>();
        // 64 and 48 match the size `picture` draws.
        photos.add(new LocalMedia(cat.getAbsolutePath(), 0, 1, "image/png", 64, 48));
        photos.add(new LocalMedia(dog.getAbsolutePath(), 0, 1, "image/png", 64, 48));
        // Hands the picker's result to the room as if the user had picked both files.
        shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        // Polls the relay until two image messages are held, for up to 15000 ms.
        assertTrue("Olek receives both pictures", ChatTestSupport.idleUntil(() -> images(olekReg).size() == 2, 15000));

        ListView messages = room.findViewById(R.id.lv_chat);
        assertTrue("the room shows both pictures", ChatTestSupport.idleUntil(() -> pictureRows(messages).size() == 2, 5000));
        // Positions are found again for each call, because a refreshed list can move rows.
        addToStickers(messages, pictureRows(messages).get(0));
        addToStickers(messages, pictureRows(messages).get(1));
        // the same picture once more: refused, the stickers stay two
        addToStickers(messages, pictureRows(messages).get(0));

        tap(room.findViewById(R.id.btn_emotion_switch));
        RecyclerView tabs = room.findViewById(R.id.rv_emotion_package);
        // The panel shows two package tabs, and index 1 is the custom page.
        assertTrue("the sticker panel shows its packages", ChatTestSupport.idleUntil(() -> tabs.getChildCount() == 2, 3000));
        tap(tabs.getChildAt(1));
        // A one-slot array lets the waiting lambda hand the found grid out.
        RecyclerView[] panel = new RecyclerView[1];
        assertTrue("the custom page shows the manage item and the two stickers", ChatTestSupport.idleUntil(() -> {
            panel[0] = shownStickerGrid(room.findViewById(R.id.iv_chatroom_emotion_panel));
            // 3 is the manage item plus two stickers; matching the adapter count and the child
            // count proves the duplicate was refused and all three are laid out.
            return panel[0] != null && panel[0].getAdapter().getItemCount() == 3 && panel[0].getChildCount() == 3;
        }, 5000));

        // Child 2 is the last cell, the sticker added second.
        tap(panel[0].getChildAt(2));
        List<JsonObject> sent = new ArrayList<>();
        // `images` returns the whole history on each poll, so the list is cleared and refilled
        // until it holds three, the third being the sticker.
        assertTrue("Olek receives the sticker", ChatTestSupport.idleUntil(() -> {
            sent.clear();
            sent.addAll(images(olekReg));
            return sent.size() == 3;
        }, 15000));
        // the sticker tapped is the picture added second (the two went up side by side, either may be first)
        byte[] sticker = fetch(sent.get(2));
        assertTrue("the served sticker is one of the pictures", Arrays.equals(Files.readAllBytes(cat.toPath()), sticker)
                || Arrays.equals(Files.readAllBytes(dog.toPath()), sticker));

        ChatTestSupport.nextStarted(SelfDefEmotionManagerActivity.class);
        tap(panel[0].getChildAt(0));
        Intent managerIntent = ChatTestSupport.startedActivity(SelfDefEmotionManagerActivity.class, 3000);
        assertNotNull("the manage item opens the sticker manager", managerIntent);
        // The manager is driven by its own controller through setup and visible, and handed to
        // `support` to close at stop.
        ActivityController<SelfDefEmotionManagerActivity> managerController =
                Robolectric.buildActivity(SelfDefEmotionManagerActivity.class, managerIntent).setup().visible();
        support.closeAtStop(managerController);
        SelfDefEmotionManagerActivity manager = managerController.get();
        RecyclerView grid = manager.findViewById(R.id.rv_self_def_panel);
        assertTrue("the manager lists both stickers", ChatTestSupport.idleUntil(() -> grid.getChildCount() == 2, 5000));
        tap(manager.findViewById(R.id.rightLayout));
        // the first sticker added is selected and deleted
        tap(grid.getChildAt(0));
        View delete = manager.findViewById(R.id.tv_delete);
        assertTrue("a selection enables delete", delete.isEnabled());
        tap(delete);
        assertTrue("the manager closes after deleting", ChatTestSupport.idleUntil(manager::isFinishing, 5000));
        // After the delete, the panel's adapter drops to the manage item plus one sticker.
        assertTrue("the panel keeps the manage item and one sticker", ChatTestSupport.idleUntil(
                () -> panel[0].getAdapter().getItemCount() == 2, 5000));
        File[] kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "emotion/custom").listFiles();
        assertEquals("one sticker is kept on the phone", 1, kept.length);
        // The file left on disk equals the sticker sent, so the deleted one is the first picture
        // added.
        assertArrayEquals("the kept sticker is the one sent", sticker, Files.readAllBytes(kept[0].toPath()));
    }

    /** Long-presses the picture of the message at that list position and picks "add to stickers" in its menu. */
    private void addToStickers(ListView list, int position) {
        // Scrolls the position into view; list children exist only for visible rows.
        list.setSelection(position);
        ChatTestSupport.idleUntil(() -> false, 200);
        // Maps the adapter position to a child index: position 5 with first visible 3 is child 2.
        View v = picture(list.getChildAt(position - list.getFirstVisiblePosition()));
        assertNotNull("the picture is in view", v);
        // Climbs to the nearest long-clickable ancestor, because the long press is handled on an
        // enclosing view and not on the image.
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        ChatTestSupport.idleUntil(() -> false, 200);
        // The message menu is a popup, found as the application's latest popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a long press opens the message menu", menu);
        tap(menu.getContentView().findViewById(R.id.btn_add_to_stickers));
        // Waits up to 5000 ms for the activity's progress state to end, so the next add starts
        // after this one finished.
        ChatTestSupport.idleUntil(() -> !((com.nordevan.pellaro.activity.BaseActivity) list.getContext()).isProgressIng(), 5000);
    }

    /** The list positions of the messages that show a picture. */
    private static List<Integer> pictureRows(ListView list) {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for every position, including those
            // off screen.
            View row = list.getAdapter().getView(i, null, list);
            if (picture(row) != null) {
                found.add(i);
            }
        }
        return found;
    }

    /** The message's picture where the row shows one, or null. */
    private static View picture(View v) {
        // Returns the first visible ImageView in a depth-first walk.
        if (v instanceof ImageView && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // Hidden children are skipped with their whole subtree, so a row whose image is hidden
            // yields null.
            View found = ((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE
                    ? picture(((ViewGroup) v).getChildAt(i)) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The sticker grid of the panel's shown page, or null. */
    private static RecyclerView shownStickerGrid(View v) {
        // The panel can hold one grid with this id per page, and `isShown` picks the one on the
        // shown page.
        return (RecyclerView) ChatTestSupport.firstView(v, each -> each instanceof RecyclerView
                && each.getId() == R.id.rv_self_def_panel && each.isShown());
    }

    /** The picture messages the relay holds for that registration, in order. */
    private List<JsonObject> images(String reg) {
        List<JsonObject> found = new ArrayList<>();
        try {
            // `after` 0 and `wait` 0 make the poll return every event at once without blocking.
            for (JsonElement e : support.post("/api/sip/poll", null, "reg", reg, "after", "0", "wait", "0")
                    .getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                if ("message".equals(event.get("kind").getAsString())) {
                    // A message event carries its message as a JSON string, parsed here before
                    // reading its type.
                    JsonObject m = JsonParser.parseString(event.get("body").getAsString()).getAsJsonObject();
                    if ("img".equals(m.get("type").getAsString())) {
                        found.add(m);
                    }
                }
            }
        } catch (java.io.IOException e) {
            // Rewrapped as unchecked, because `images` runs inside `BooleanSupplier` lambdas,
            // which cannot throw checked exceptions.
            throw new java.io.UncheckedIOException(e);
        }
        return found;
    }

    /** What the other phone gets for a picture message: the served file, decrypted with the message's key. */
    private static byte[] fetch(JsonObject m) throws Exception {
        String url = m.getAsJsonObject("body").get("content").getAsString();
        assertTrue("it points at the server's copy: " + url, url.startsWith("http://127.0.0.1"));
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File fetched = new File(dir, "fetched.enc");
        try (InputStream in = new URL(url).openStream()) {
            // `REPLACE_EXISTING` lets repeated fetches reuse one file name.
            Files.copy(in, fetched.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File plain = new File(dir, "fetched.png");
        // Decrypts with the message's `key` and the integer from `body.ktype.content`, and fails
        // the test when `decryptFile` returns false.
        assertTrue(EncryptManager.decryptFile(fetched.getAbsolutePath(), plain.getAbsolutePath(), m.get("key").getAsString(),
                m.getAsJsonObject("body").getAsJsonObject("ktype").get("content").getAsInt()));
        return Files.readAllBytes(plain.toPath());
    }

    private static File picture(String name, int argb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Pixels where (x+y) is a multiple of 8 are white and the rest take the given
                // colour, so (0,0) and (3,5) are white and (1,0) is coloured.
                image.setRGB(x, y, (x + y) % 8 == 0 ? 0xffffffff : argb);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The app drops taps that come within a moment of the last one (ClickUtils.isFastClick); a user pauses. */
    private static void tap(View v) {
        // One second on the shadow clock spaces each tap past the app's fast-click window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }
}
