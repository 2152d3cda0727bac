package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.row;
import static com.nordevan.pellaro.ChatTestSupport.rowOf;
import static com.nordevan.pellaro.ChatTestSupport.shownList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.GalleryUrlActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.manager.EncryptManager;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * View chat media and save to the phone, from the hub's chat list: an image and a small video another account
 * sent (each up on the file server first, encrypted with its message key, as the app's block upload does) show in
 * the room; tapping the image opens the gallery, which fetches and decrypts it, and its sheet saves it to the phone's
 * Download folder; tapping the video opens it in the gallery's player on the fetched file; a voice, tapped, is fetched
 * and plays. A video Mira sends from her album reads its length in her row and in Olek's. A long press on a photo
 * in the room's album previews it.
 */
@RunWith(ChatTestRunner.class)
public class ChatMediaJobTest {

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
    // the video page's bar is measured as drawn, on a phone's screen
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp")
    public void aReceivedImageIsViewedAndSavedAndAReceivedVideoPlays() throws Exception {
        String me = support.server.createAccount(2, "13966660001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13966660002", "secret456", "Olek");
        long now = System.currentTimeMillis();
        support.server.deliver("{\"id\":\"cm-1\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                + "\",\"sname\":\"Olek\",\"rcode\":\"" + me + "\",\"rname\":\"Mira\",\"time\":" + (now - 5000)
                + ",\"timeval\":\"" + (now - 5000) + "\",\"content\":\"photos of the harbour\","
                + "\"body\":{\"content\":\"photos of the harbour\"}}");
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "secret456",
                "instance", "olek-phone").get("reg").getAsString();
        String olekToken = support.loginElsewhere(2, "13966660002", "secret456");

        MainActivity main = support.open(Robolectric.buildActivity(MainActivity.class,
                ChatTestSupport.loginThroughApp("13966660001", "secret123"))).get();
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0, 8000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = rowOf(chats, "Olek");
        chats.performItemClick(row(chats, row), row, row);
        SingleChatActivity room = support.open(Robolectric.buildActivity(SingleChatActivity.class,
                ChatTestSupport.startedActivity(SingleChatActivity.class, 3000))).get();
        ListView messages = room.findViewById(R.id.lv_chat);

        assertTrue("the app's SIP core is registered", ChatTestSupport.idleUntil(() ->
                CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk, 8000));
        // Olek's phone sends a photo and a small video: each encrypted with its message key, up to the file server,
        // then a SIP message carrying the served url
        byte[] photo = png();
        byte[] clip = new byte[200_000];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 7 + i / 251);
        }
        send(olekReg, olekToken, olek, me, "cm-img", "img", "harbour.png", photo);
        send(olekReg, olekToken, olek, me, "cm-mov", "mov", "harbour.mp4", clip);
        assertTrue("the room shows both: " + messages.getCount(), ChatTestSupport.idleUntil(() -> messages.getCount() == 3, 60000));
        // unopened, the photo's row fetches and shows it, in the photo's shape (48 by 32)
        ImageView[] thumb = new ImageView[1];
        assertTrue("the photo's row shows a picture", ChatTestSupport.idleUntil(() -> (thumb[0] = (ImageView) ChatTestSupport.firstView(
                messages, each -> each instanceof ImageView && each.isShown() && ((ImageView) each).getDrawable() != null)) != null, 60000));
        assertEquals(48 / 32f, thumb[0].getDrawable().getIntrinsicWidth() / (float) thumb[0].getDrawable().getIntrinsicHeight(), 0.01f);

        // the photo: tapped, it opens in the gallery, fetched and decrypted
        ChatTestSupport.nextStarted(GalleryUrlActivity.class);
        tap(bubble(row(messages, 1)));
        Intent galleryIntent = ChatTestSupport.startedActivity(GalleryUrlActivity.class, 3000);
        assertNotNull("tapping the photo opens the gallery", galleryIntent);
        GalleryUrlActivity gallery = support.open(Robolectric.buildActivity(GalleryUrlActivity.class,
                galleryIntent)).get();
        ImageView[] shown = new ImageView[1];
        assertTrue("the gallery shows the fetched photo", ChatTestSupport.idleUntil(
                () -> (shown[0] = shownImage(gallery.getWindow().getDecorView())) != null, 8000));

        // a long press offers to save it; saved, the phone's Download folder holds the photo Olek sent
        shown[0].performLongClick();
        ChatTestSupport.idleUntil(() -> false, 200);
        View save = ChatTestSupport.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                gallery.getString(R.string.img_save_into_the_album));
        assertNotNull("the sheet offers to save the photo", save);
        tap(save);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "harbour.png");
        assertTrue("the photo is saved to the phone", ChatTestSupport.idleUntil(
                () -> saved.length() == photo.length, 5000));
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        gallery.finish();

        // the video: tapped, the gallery's player fetches it and plays the fetched file
        ChatTestSupport.nextStarted(GalleryUrlActivity.class);
        tap(bubble(row(messages, 2)));
        Intent videoIntent = ChatTestSupport.startedActivity(GalleryUrlActivity.class, 3000);
        assertNotNull("tapping the video opens the player", videoIntent);
        GalleryUrlActivity player = support.open(Robolectric.buildActivity(GalleryUrlActivity.class,
                videoIntent)).get();
        VideoView[] video = new VideoView[1];
        assertTrue("the player plays the fetched video", ChatTestSupport.idleUntil(() -> {
            video[0] = videoView(player.getWindow().getDecorView());
            return video[0] != null && shadowOf(video[0]).getVideoPath() != null;
        }, 8000));
        assertArrayEquals("it plays the video Olek sent", clip,
                Files.readAllBytes(new File(shadowOf(video[0]).getVideoPath()).toPath()));
        assertTrue("its play time reads on the player's black bar", ChatTestSupport.contrast(((android.widget.TextView)
                ((View) video[0].getParent().getParent()).findViewById(R.id.id_play_time)).getCurrentTextColor(), 0xFF000000) >= 3);
        // the seek bar's track as drawn: its unplayed part, at its middle line, against the bar just above it
        View seek = ((View) video[0].getParent().getParent()).findViewById(R.id.id_seekbar);
        View bar = (View) seek.getParent();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        bar.draw(new android.graphics.Canvas(drawn));
        int x = seek.getLeft() + seek.getWidth() * 3 / 4;
        assertTrue("its seek bar's track reads on the black bar", ChatTestSupport.contrast(
                drawn.getPixel(x, seek.getTop() + seek.getHeight() / 2), drawn.getPixel(x, seek.getTop())) >= 3);
        player.finish();

        // a photo the file server no longer holds: the gallery offers Retry in the middle of the screen
        support.sendServedSipMessage(olekReg, olek, "Olek", me, "cm-gone", "img", "gone.png", support.server.getBaseUrl() + "files/gone",
                "0123456789abcdef", 0);
        assertTrue("the room shows the third", ChatTestSupport.idleUntil(() -> messages.getCount() == 4, 60000));
        ChatTestSupport.nextStarted(GalleryUrlActivity.class);
        tap(bubble(row(messages, 3)));
        GalleryUrlActivity failed = support.open(Robolectric.buildActivity(GalleryUrlActivity.class,
                ChatTestSupport.startedActivity(GalleryUrlActivity.class, 3000))).get();
        View root = failed.getWindow().getDecorView();
        View[] retry = new View[1];
        assertTrue("the failed download offers Retry", ChatTestSupport.idleUntil(() -> (retry[0] = shownRetry(root)) != null, 60000));
        int[] at = new int[2];
        retry[0].getLocationInWindow(at);
        assertTrue("Retry stands in the middle: " + at[0] + "," + at[1], Math.abs(at[0] + retry[0].getWidth() / 2 - root.getWidth() / 2) <= 2
                && Math.abs(at[1] + retry[0].getHeight() / 2 - root.getHeight() / 2) <= root.getHeight() / 4);

        failed.finish();
        // a voice Olek sends: tapped, it is fetched and decrypted, and plays (its row reads the stop mark meanwhile)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        send(olekReg, olekToken, olek, me, "cm-voice", "audio", "said.aac", new byte[6_000]);
        assertTrue("the room shows the voice", ChatTestSupport.idleUntil(() -> messages.getCount() == 5, 60000));
        tap(bubble(row(messages, 4)));
        assertTrue("tapped, the voice plays", ChatTestSupport.idleUntil(() -> rowOf(messages, "\u25A0 0\"") == 4, 60000));
        // a 9.5 s video from Mira's album, while Olek's phone is off: her row, and his at his next login, read 10"
        support.post("/api/sip/unregister", null, "reg", olekReg);
        File film = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pier.mp4");
        Files.write(film.toPath(), clip);
        ChatTestSupport.pickChatAlbumVideo(room, film, 9500);
        assertTrue("Mira's row reads the video's length", ChatTestSupport.idleUntil(() -> rowOf(messages, "\u25B6 10\"") >= 0, 60000));
        support.closeOpened();
        ListView olekChats = shownList(support.open(MainActivity.class, ChatTestSupport.loginThroughApp("13966660002", "secret456"))
                .findViewById(android.R.id.content));
        assertTrue("Mira's chat is listed for Olek", ChatTestSupport.idleUntil(() -> rowOf(olekChats, "Mira") >= 0, 60000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int mira = rowOf(olekChats, "Mira");
        olekChats.performItemClick(row(olekChats, mira), mira, mira);
        ListView olekRoom = support.open(SingleChatActivity.class, ChatTestSupport.startedActivity(SingleChatActivity.class, 3000))
                .findViewById(R.id.lv_chat);
        assertTrue("Olek's row reads it too", ChatTestSupport.idleUntil(() -> rowOf(olekRoom, "\u25B6 10\"") >= 0, 60000));
    }

    @Test
    public void aLongPressOnAnAlbumPhotoPreviewsIt() throws Exception {
        String me = support.server.createAccount(2, "13966660003", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13966660004", "secret456", "Olek");
        long now = System.currentTimeMillis();
        support.server.deliver(ChatTestSupport.textMessage("cm-2", olek, "Olek", me, "Mira", "the pier"));
        File pier = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pier.png");
        Files.write(pier.toPath(), png());
        Robolectric.setupContentProvider(SingleChatJobTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        android.content.ContentValues photo = new android.content.ContentValues();
        photo.put(MediaStore.Images.ImageColumns.DATA, pier.getAbsolutePath());
        photo.put(MediaStore.Images.ImageColumns.DATE_ADDED, now / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);

        MainActivity main = support.open(MainActivity.class, ChatTestSupport.loginThroughApp("13966660003", "secret123"));
        ListView chats = shownList(main.findViewById(android.R.id.content));
        assertTrue("Olek's chat is listed", ChatTestSupport.idleUntil(() -> rowOf(chats, "Olek") >= 0, 8000));
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = rowOf(chats, "Olek");
        chats.performItemClick(row(chats, row), row, row);
        SingleChatActivity room = support.open(SingleChatActivity.class, ChatTestSupport.startedActivity(SingleChatActivity.class, 3000));
        tap(room.findViewById(R.id.btn_add_file));
        View[] albumCell = new View[1];
        assertTrue("the function menu offers the album", ChatTestSupport.idleUntil(() -> (albumCell[0] = ChatTestSupport.menuCell(
                room.findViewById(R.id.chat_function_menu_view), room.getString(R.string.function_album))) != null, 60000));
        tap(albumCell[0]);
        PhotoSelectorActivity album = support.open(PhotoSelectorActivity.class,
                ChatTestSupport.startedActivity(PhotoSelectorActivity.class, 3000));
        GridView grid = (GridView) ChatTestSupport.firstView(album.getWindow().getDecorView(), v -> v instanceof GridView);
        assertTrue("the album lists the phone's photo", ChatTestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0, 5000));

        grid.getAdapter().getView(0, null, grid).performLongClick();
        Intent preview = ChatTestSupport.startedActivity(PhotoPreviewActivity.class, 3000);
        assertNotNull("a long press on the photo previews it", preview);
        assertFalse("the album stays open", album.isFinishing());
        assertEquals(pier.getAbsolutePath(), ((LocalMedia) ((java.util.List<?>) preview.getSerializableExtra("photos")).get(0))
                .getOriginalPath());
    }

    /** Olek's phone sends the file as the app does: encrypted, up in one block, then the message over SIP. */
    private void send(String reg, String token, String from, String to, String id, String type, String name,
                      byte[] data) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File plain = new File(dir, "olek-" + name);
        Files.write(plain.toPath(), data);
        String key = java.util.UUID.randomUUID().toString().replace("-", "");
        File encrypted = new File(dir, "olek-" + name + ".enc");
        assertNotNull(EncryptManager.encryptFile(plain.getAbsolutePath(), encrypted.getAbsolutePath(), key, true));
        String md5 = EncryptManager.md5OfFile(encrypted.getAbsolutePath());
        String fileId = support.post("/api/file/id_map", token, "md5_list", "[\"" + md5 + "\"]").get(md5).getAsString();
        byte[] body = Files.readAllBytes(encrypted.toPath());
        HttpURLConnection c = (HttpURLConnection) new URL(support.server.getBaseUrl() + "api/file/block_upload")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setRequestProperty("token", token);
        c.setRequestProperty("file-id", fileId);
        c.setRequestProperty("file-name", name);
        c.setRequestProperty("block-start", "0");
        c.setRequestProperty("block-end", String.valueOf(body.length - 1));
        c.setRequestProperty("total-size", String.valueOf(body.length));
        c.getOutputStream().write(body);
        JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        support.sendServedSipMessage(reg, from, "Olek", to, id, type, name, answer.getAsJsonObject("payload").get("url").getAsString(),
                key, 0);
    }

    /** A small photo as a phone's camera app leaves one (PNG). */
    private static byte[] png() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 32,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, x * 5 << 16 | y * 7 << 8 | 0x80);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The message's bubble (the clickable part of its row). */
    private static View bubble(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = bubble(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof ViewGroup && view.hasOnClickListeners() && view.getParent() != null ? view : null;
    }

    /** The image view on screen that holds a picture, or null. */
    private static ImageView shownImage(View view) {
        return (ImageView) ChatTestSupport.firstView(view, each -> each instanceof ImageView && each.isShown()
                && each.isLongClickable() && ((ImageView) each).getDrawable() != null);
    }

    /** The gallery's pie on screen once it shows the failed download's Retry, or null. */
    private static View shownRetry(View view) {
        return ChatTestSupport.firstView(view, each -> each.getId() == R.id.pv_load && each.isShown()
                && each.getBackground() != null
                && shadowOf(each.getBackground()).getCreatedFromResId() == R.drawable.icon_download_fail);
    }

    private static VideoView videoView(View view) {
        return (VideoView) ChatTestSupport.firstView(view, each -> each instanceof VideoView);
    }

    /** The app drops taps that come within a moment of the last one (ClickUtils.isFastClick); a user pauses. */
    private static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }
}
