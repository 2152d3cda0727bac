/*
 * Channel tests that drive the app's Channel screens through Robolectric against the test server
 * from ChatTestSupport. Each activity goes through open, which builds its controller and records
 * it in opened. closeFinished destroys the ones the app has finished, closeAll destroys the rest,
 * and tearDown destroys whatever is left. Before a tap, tapLater moves the wall clock 3000 ms past
 * uptime and idles briefly. albumPhoto writes two photos and a video and registers the Album
 * provider under the media store authority, so the app's picker lists them. pickFromAlbum then
 * drives the Add menu and the picker's grid, and hands the picker's result back to the editor.
 */
package com.nordevan.pellaro.activity.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Channels, from the Workbench: one account creates a topic, posts a discussion with two photos from the
 * phone's album (a video played and dropped first, the second photo added to the first), likes it and comments on
 * it; a second account opens the channel and sees the topic and the discussion with its like and comment.
 * Back from a channel's error page opens the hub.
 */
@RunWith(ChatTestRunner.class)
public class ChannelJobTest {

    private ChatTestSupport support;
    /**
     * Holds controllers in the order they were opened. Tests that end with screens still up rely
     * on tearDown to destroy them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            try {
                // The catch lets teardown go on to the remaining controllers and to support.stop.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // finished by the app
            }
        }
        support.stop();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp")
    public void topicDiscussionWithPhotoCommentAndLikeAreSeenByASecondAccount() throws Exception {
        support.server.createAccount(2, "13944445555", "chan1234", "Maren");
        support.server.createAccount(2, "13944446666", "chan5678", "Oskar");
        // The album must be registered before any editor queries the media store.
        albumPhoto();

        TopicListActivity topics = openChannels("13944445555", "chan1234");
        tapLater();
        topics.findViewById(R.id.rightLayout).performClick();
        // open asserts that the intent is not null, so a screen that fails to start fails here
        // without a separate check.
        CreateTopicActivity createTopic = open(ChatTestSupport.startedActivity(CreateTopicActivity.class, 3000));
        ((EditText) createTopic.findViewById(R.id.cet_create_name)).setText("Boat repairs");
        tapLater();
        createTopic.findViewById(R.id.rightLayout).performClick();
        Intent discussIntent = ChatTestSupport.startedActivity(DiscussListActivity.class, 8000);
        assertNotNull("the new topic opens", discussIntent);
        // Destroys the topic editor, which finished after creating the topic, before the
        // discussion list is built.
        closeFinished();
        DiscussListActivity discussions = open(discussIntent);
        android.graphics.drawable.Drawable add = discussions.findViewById(R.id.rightTextView).getBackground();
        // A background wider than it is tall is taken as the form that shows an icon together with
        // its word.
        assertTrue("the channel's new-post button is a face with its word", add.getIntrinsicWidth() > add.getIntrinsicHeight());

        tapLater();
        discussions.findViewById(R.id.rightLayout).performClick();
        CreateDiscussActivity post = open(ChatTestSupport.startedActivity(CreateDiscussActivity.class, 3000));
        ((EditText) post.findViewById(R.id.et_discuss_content)).setText("New hull paint arrives Friday");
        pickFromAlbum(post, 2);
        // The 14000 ms duration that the Album provider gives every video is expected to read as
        // 00:14.
        assertEquals("the video's tile reads its length", "00:14",
                ((TextView) post.findViewById(R.id.tv_mov_duration)).getText().toString());
        tapLater();
        post.findViewById(R.id.iv_mov_play).performClick();
        Activity preview = open(ChatTestSupport.startedActivity(PhotoPreviewActivity.class, 3000));
        View video = ChatTestSupport.firstView(preview.getWindow().getDecorView(), v -> v instanceof VideoView);
        // If firstView finds no VideoView, the null path fails the equality with the album's video
        // path.
        assertEquals("Play plays the video", Album.videos.get(0), video == null ? null : shadowOf((VideoView) video).getVideoPath());
        View movDelete = post.findViewById(R.id.iv_delete_img), length = post.findViewById(R.id.tv_mov_duration);
        // getLocationOnScreen fills x at index 0. A view lies on the screen when its x plus its
        // width is at most the decor view's width.
        int[] at = new int[2], lengthAt = new int[2];
        movDelete.getLocationOnScreen(at);
        length.getLocationOnScreen(lengthAt);
        int screen = post.getWindow().getDecorView().getWidth();
        assertTrue("a lone video's Delete and length lie on the screen",
                at[0] + movDelete.getWidth() <= screen && lengthAt[0] + length.getWidth() <= screen);
        // The video counts as removed once its play button is gone from the editor's views, which
        // is polled for up to 5000 ms.
        ChatTestSupport.fingerOn(movDelete);
        assertTrue("a finger on Delete removes the video",
                ChatTestSupport.idleUntil(() -> post.findViewById(R.id.iv_mov_play) == null, 5000));
        // Tile 0 is the first photo. The Album provider gives every row the same added time, so
        // the tiles keep the order in which albumPhoto listed the files.
        pickFromAlbum(post, 0);
        View delete = post.findViewById(R.id.iv_delete_img), tile = (View) delete.getParent();
        assertTrue("the picture's tile holds its Delete", delete.getWidth() > 0 && delete.getRight() <= tile.getWidth()
                && delete.getBottom() <= tile.getHeight());
        // With a photo already picked, tile 2 (the video) must be refused, and then tile 1 (the
        // second photo) is added.
        pickFromAlbum(post, 1, 2);
        int[] pictures = {0};
        // The predicate counts every Delete button but never returns true, because the count stays
        // positive. firstView therefore walks the whole tree and leaves the total in pictures[0].
        ChatTestSupport.firstView(post.getWindow().getDecorView(), v -> v.getId() == R.id.iv_delete_img && ++pictures[0] < 0);
        assertEquals("the picture kept stays beside the one added", 2, pictures[0]);
        tapLater();
        post.findViewById(R.id.rightLayout).performClick();
        // A successful post finishes the editor, so isFinishing is polled for up to 10000 ms.
        assertTrue("the discussion is posted", ChatTestSupport.idleUntil(post::isFinishing, 10000));
        closeFinished();
        tapLater();
        discussions.findViewById(R.id.rightLayout).performClick();
        // A fresh editor with typed text. Back offers to save it as a draft, which is later
        // expected not to appear for the second account.
        CreateDiscussActivity kept = open(ChatTestSupport.startedActivity(CreateDiscussActivity.class, 3000));
        ((EditText) kept.findViewById(R.id.et_discuss_content)).setText("Fence post 12 leaning");
        kept.findViewById(R.id.leftLayout).performClick();
        assertTrue("Back offers to save the draft", ChatTestSupport.tapDialogButton(kept.getString(R.string.save)));
        closeFinished();

        // The like control is found by its text with a count of 0. After the tap, its text is
        // expected to change to the other marker with a count of 1.
        View likeView = waitForText(discussions, "\u2661 0");
        likeView.performClick();
        assertTrue("the like reaches the server", ChatTestSupport.idleUntil(
                () -> findStarting(discussions.getWindow().getDecorView(), "\u2665 1") != null, 5000));
        tapLater();
        // clickText climbs from the matched text to the nearest parent with a click listener,
        // since the text view itself may not be tappable.
        clickText(discussions.getWindow().getDecorView(), "New hull paint arrives Friday");
        DiscussDetailActivity detail = open(ChatTestSupport.startedActivity(DiscussDetailActivity.class, 3000));
        EditText reply = detail.findViewById(R.id.emoji_et_reply);
        reply.setText("I'll bring brushes");
        tapLater();
        detail.findViewById(R.id.iv_send_comment).performClick();
        // waitForText measures and lays out the activity on each poll, so a newly added row exists
        // before it is searched.
        assertNotNull("the comment shows", waitForText(detail, "I'll bring brushes"));
        // Destroys all of the first account's screens before the second account logs in.
        closeAll();

        TopicListActivity seen = openChannels("13944446666", "chan5678");
        tapLater();
        waitForText(seen, "#Boat repairs#");
        clickText(seen.getWindow().getDecorView(), "#Boat repairs#");
        DiscussListActivity seenDiscussions = open(ChatTestSupport.startedActivity(DiscussListActivity.class, 3000));
        assertNotNull("the second account sees the discussion", waitForText(seenDiscussions, "New hull paint arrives Friday"));
        // For the second account the like count reads 1 with the same marker as an unliked post,
        // because the like belongs to the first account.
        assertNotNull("with the first account's like", findStarting(seenDiscussions.getWindow().getDecorView(), "\u2661 1"));
        assertNotNull("and its comment", findStarting(seenDiscussions.getWindow().getDecorView(), "\uD83D\uDCAC 1"));
        // findMedia returns the first media grid in depth-first order, which is the grid of the
        // first discussion in the list.
        View media = findMedia(seenDiscussions.getWindow().getDecorView());
        assertNotNull(media);
        assertEquals("and its photo", View.VISIBLE, media.getVisibility());

        tapLater();
        seenDiscussions.findViewById(R.id.rightLayout).performClick();
        CreateDiscussActivity clip = open(ChatTestSupport.startedActivity(CreateDiscussActivity.class, 3000));
        // An empty editor for the second account shows that the first account's saved draft is not
        // offered here.
        assertEquals("the first account's draft stays its own", "",
                ((EditText) clip.findViewById(R.id.et_discuss_content)).getText().toString());
        pickFromAlbum(clip, 2);
        // 64 << 20 is 67,108,864 bytes, so the upload runs long enough for the Cancel tap below to
        // arrive while the create request is still running.
        java.nio.file.Files.write(new File(Album.videos.get(0)).toPath(), new byte[64 << 20]); // long: on its way at Cancel
        tapLater();
        clip.findViewById(R.id.rightLayout).performClick();
        clip.findViewById(R.id.iv_cancel).performClick();
        // Waits up to 60 s until no running call on the app's HTTP client has a path ending in
        // discuss/create, meaning the cancelled upload has stopped.
        ChatTestSupport.idleUntil(() -> com.nordevan.pellaro.retorfit.factory.HttpClientFactory.getClient().dispatcher()
                .runningCalls().stream().noneMatch(c -> c.request().url().encodedPath().endsWith("discuss/create")), 60000);
        ((in.srain.cube.views.ptr.PtrFrameLayout) seenDiscussions.findViewById(R.id.ptr_frame)).autoRefresh();
        View refreshing = findStarting(seenDiscussions.findViewById(R.id.ptr_frame), "Refreshing");
        ChatTestSupport.idleUntil(() -> refreshing.getVisibility() == View.GONE, 60000);
        // layout lays out the refreshed list at a fixed size before the search, so a cancelled
        // post that was still listed would be found.
        assertTrue("a post cancelled on its way isn't listed", findStarting(layout(seenDiscussions), "00:14") == null);
        tapLater();
        clip.findViewById(R.id.rightLayout).performClick();
        // A second Send on the same editor posts the video.
        assertTrue("the video is posted", ChatTestSupport.idleUntil(clip::isFinishing, 10000));
        closeFinished();
        assertNotNull("the listed video reads its length", waitForText(seenDiscussions, "00:14"));
        ArrayList<View> lengths = new ArrayList<>();
        layout(seenDiscussions).findViewsWithText(lengths, "00:14", View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains 00:14, ignoring case. A single
        // hit shows that the cancelled attempt left no second post.
        assertEquals("the post is listed once", 1, lengths.size());

        // the session ends elsewhere: Send asks to log in again, with no failure message beside the dialog
        tapLater();
        seenDiscussions.findViewById(R.id.rightLayout).performClick();
        CreateDiscussActivity late = open(ChatTestSupport.startedActivity(CreateDiscussActivity.class, 3000));
        ((EditText) late.findViewById(R.id.et_discuss_content)).setText("Sails mended");
        // Logs the same account in through a second session and calls logout_other from it, which
        // ends the app's session on the server.
        support.serverCall(support.loginElsewhere(2, "13944446666", "chan5678"), "api/user/logout_other");
        tapLater();
        late.findViewById(R.id.rightLayout).performClick();
        assertTrue("Send asks to log in again", ChatTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog()
                != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 60000));
        // Every dialog still showing is searched, so a failure message in any dialog beside the
        // login prompt fails the test.
        assertTrue("with no failure message beside it", ShadowDialog.getShownDialogs().stream().noneMatch(
                d -> d.isShowing() && findStarting(d.getWindow().getDecorView(), "Network error") != null));
        assertTrue(ChatTestSupport.tapDialogButton(late.getString(R.string.login)));
    }

    @Test
    public void topicNameTakenIsRefused() {
        // The test expects the server to compare topic names without case, so NETS after Nets must
        // be refused.
        support.server.createAccount(2, "13944447777", "chan9012", "Liv");
        TopicListActivity topics = openChannels("13944447777", "chan9012");
        tapLater();
        topics.findViewById(R.id.rightLayout).performClick();
        CreateTopicActivity first = open(ChatTestSupport.startedActivity(CreateTopicActivity.class, 3000));
        ((EditText) first.findViewById(R.id.cet_create_name)).setText("Nets");
        tapLater();
        first.findViewById(R.id.rightLayout).performClick();
        assertNotNull(ChatTestSupport.startedActivity(DiscussListActivity.class, 8000));
        closeFinished();

        tapLater();
        topics.findViewById(R.id.rightLayout).performClick();
        CreateTopicActivity again = open(ChatTestSupport.startedActivity(CreateTopicActivity.class, 3000));
        ((EditText) again.findViewById(R.id.cet_create_name)).setText("NETS");
        tapLater();
        again.findViewById(R.id.rightLayout).performClick();
        assertTrue("the server's refusal shows", ChatTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && findStarting(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This topic already exists") != null,
                5000));
        // Idles a further 500 ms, so that a late finish or a late navigation after the refusal
        // would show up in the checks below.
        ChatTestSupport.idleUntil(() -> false, 500);
        assertTrue("the page stays for another name", !again.isFinishing());
        // The first topic's DiscussListActivity start was consumed by the assertion above, so
        // another start here would mean the refused name still opened a topic.
        assertEquals(null, ChatTestSupport.nextStarted(DiscussListActivity.class));
    }

    /** Text typed after the editor's first auto-save tick, on an empty page, is still kept as a draft. */
    @Test
    public void textTypedAfterTheFirstAutoSaveIsKeptAsADraft() {
        support.server.createAccount(2, "13944440000", "chan2468", "Tove");
        TopicListActivity topics = openChannels("13944440000", "chan2468");
        tapLater();
        topics.findViewById(R.id.rightLayout).performClick();
        CreateTopicActivity topic = open(ChatTestSupport.startedActivity(CreateTopicActivity.class, 3000));
        ((EditText) topic.findViewById(R.id.cet_create_name)).setText("Moorings");
        tapLater();
        topic.findViewById(R.id.rightLayout).performClick();
        DiscussListActivity discussions = open(ChatTestSupport.startedActivity(DiscussListActivity.class, 8000));
        closeFinished();
        tapLater();
        discussions.findViewById(R.id.rightLayout).performClick();
        CreateDiscussActivity post = open(ChatTestSupport.startedActivity(CreateDiscussActivity.class, 3000));
        // Idles the main looper for 11 s so that the editor's first auto-save tick runs while the
        // page is still empty.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        ((EditText) post.findViewById(R.id.et_discuss_content)).setText("Buoy 7 drifted");
        // A second 11 s idle gives a later tick the chance to save the typed text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        // The editor is the last controller opened. It is destroyed without Back, so only an
        // auto-save can have kept its text.
        opened.remove(opened.size() - 1).pause().stop().destroy(); // the page goes away unasked

        tapLater();
        discussions.findViewById(R.id.rightLayout).performClick();
        CreateDiscussActivity again = open(ChatTestSupport.startedActivity(CreateDiscussActivity.class, 3000));
        assertEquals("the auto-saved draft comes back", "Buoy 7 drifted",
                ((EditText) again.findViewById(R.id.et_discuss_content)).getText().toString());
    }

    /** Another team's channel shows its error page; back from it opens the hub, the app's one instance. */
    @Test
    public void backFromTheErrorPageOpensTheOneHub() throws Exception {
        support.server.createAccount(2, "13944448888", "chan3456", "Ada");
        support.server.createAccount(2, "13944449999", "chan7890", "Bo");
        // The second account creates a team through the API, and the dept_id in the response
        // payload names a team the first account is not in.
        String team = support.serverCall(support.loginElsewhere(2, "13944449999", "chan7890"), "api/dept/team/create",
                "name", "Dock Crew", "description", "", "sub_group", "0").getAsJsonObject("payload").get("dept_id")
                .getAsString();
        ActivityController<?> main = ChatTestSupport.openWorkbench(ChatTestSupport.loginThroughApp("13944448888", "chan3456"));
        opened.add(main);
        TopicListActivity.start(main.get(), team);
        TopicListActivity topics = open(ChatTestSupport.startedActivity(TopicListActivity.class, 3000));
        assertTrue("the channel shows its error page", ChatTestSupport.idleUntil(
                () -> topics.findViewById(R.id.layout_no_permission).isShown(), 60000));
        topics.onBackPressed();
        Intent hub = ChatTestSupport.startedActivity(MainActivity.class, 3000);
        assertNotNull("back opens the hub", hub);
        // A singleTask launch mode is what makes starting MainActivity bring back the hub already
        // open instead of creating a second one.
        assertEquals("the hub already open is the one brought back", ActivityInfo.LAUNCH_SINGLE_TASK,
                topics.getPackageManager().getActivityInfo(hub.getComponent(), 0).launchMode);
    }

    /**
     * A finger on Add, Album, and a tap on the album's tile at this index: the editor takes the album's choice. A tap
     * on a refused tile (past the editor's limits) leaves the album open.
     */
    private void pickFromAlbum(CreateDiscussActivity post, int index, int... refused) {
        // Waits for a settled layout, so the finger lands on Add where it is drawn.
        ChatTestSupport.idleUntil(() -> !post.getWindow().getDecorView().isLayoutRequested(), 5000);
        ChatTestSupport.fingerOn(post.findViewById(R.id.iv_add_img));
        assertTrue("a finger on Add opens the menu", ChatTestSupport.idleUntil(
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), post.getString(R.string.get_pic_from_album));
        Intent pick = ChatTestSupport.startedActivity(PhotoSelectorActivity.class, 3000);
        assertNotNull("the album opens", pick);
        PhotoSelectorActivity album = open(pick);
        android.widget.GridView grid = findGrid(album.getWindow().getDecorView());
        // Three tiles means the two photos plus the one video that albumPhoto wrote.
        assertEquals("the album lists the phone's photos and video", 3, grid.getAdapter().getCount());
        for (int tile : refused) {
            // getView with no view to reuse binds a tile for that position, so its click runs the
            // adapter's handler without the grid being laid out.
            grid.getAdapter().getView(tile, null, grid).performClick();
            assertTrue("the album keeps to the editor's limits", !album.isFinishing());
        }
        grid.getAdapter().getView(index, null, grid).performClick();
        assertTrue(album.isFinishing());
        // The picker's result intent is handed to the editor by hand, as the RESULT_OK answer to
        // the pick intent.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        closeFinished();
        ChatTestSupport.idleUntil(() -> !post.getWindow().getDecorView().isLayoutRequested(), 5000);
    }

    /** Logs in, opens the Workbench and its Channel app: the topic list of the user's own space. */
    private TopicListActivity openChannels(String phone, String password) {
        Intent hub = ChatTestSupport.loginThroughApp(phone, password);
        assertNotNull(hub);
        ActivityController<?> main = ChatTestSupport.openWorkbench(hub);
        opened.add(main);
        tapLater();
        ChatTestSupport.workbenchApp(main.get(), "Channel").performClick();
        // The Workbench's Channel app must start TopicListActivity within 3000 ms.
        TopicListActivity topics = open(ChatTestSupport.startedActivity(TopicListActivity.class, 3000));
        return topics;
    }

    /** Two photos and a 14 s video in the phone's album: files and their media store rows. */
    private static void albumPhoto() throws IOException {
        // Files go under the app's external files directory, and Album lists their absolute paths,
        // so the app reads real files.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        Album.photos.clear();
        for (String name : new String[]{"hull.jpg", "deck.jpg"}) {
            File photo = new File(dir, name);
            // Each photo is a 64 by 48 bitmap compressed to JPEG at quality 90, so it decodes as
            // an image.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            Album.photos.add(photo.getAbsolutePath());
        }
        File video = new File(dir, "launch.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The video file holds 1024 zero bytes, and its 14 s length comes only from the
            // provider's duration column.
            out.write(new byte[1024]);
        }
        Album.videos.clear();
        Album.videos.add(video.getAbsolutePath());
        // Registers Album under MediaStore.AUTHORITY, so the app's media store queries in the test
        // are answered by query below.
        Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);
    }

    /** The phone's media store: its photos and videos (each 14 s long), newest first. */
    public static class Album extends ContentProvider {
        /**
         * Static lists shared with the provider instance. albumPhoto clears them before filling,
         * so paths do not carry over between tests.
         */
        static final List<String> photos = new ArrayList<>();
        static final List<String> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row follows the caller's projection: DATA gets the path, DURATION gets 14000,
            // and any other column gets 1700000000. The selection, arguments and order are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any URI that does not start with the external images URI is answered with the
            // videos.
            boolean images = uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
            for (String path : images ? photos : videos) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? path
                            : MediaStore.Video.VideoColumns.DURATION.equals(projection[i]) ? 14000L : 1700000000L; // one added time for all, so the order stays as listed
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void tapLater() {
        // Sets the wall clock 3000 ms ahead of uptime, then idles for 100 ms, since a condition
        // that is never true makes idleUntil run to its limit.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 3000);
        ChatTestSupport.idleUntil(() -> false, 100);
    }

    private void closeFinished() {
        // Destroys and drops finished controllers in a single pass, which leaves only live
        // activities in the list.
        opened.removeIf(c -> {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                return true;
            }
            return false;
        });
    }

    private void closeAll() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
    }

    private <T extends Activity> T open(Intent intent) {
        assertNotNull(intent);
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View waitForText(Activity activity, String text) {
        View[] found = new View[1];
        // The assignment inside the condition keeps the latest search result for the assertion
        // after the wait, which lasts up to 8000 ms.
        ChatTestSupport.idleUntil(() -> (found[0] = findStarting(layout(activity), text)) != null, 8000);
        assertNotNull("shows " + text, found[0]);
        return found[0];
    }

    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly 1080 by 1920 px on each call, so the
        // list rows exist before findStarting walks them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** The text view whose text starts with this text. */
    private static View findStarting(View root, String text) {
        // The search is depth first, in child order, and matches by prefix, so text that continues
        // past the searched start still matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findStarting(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text, or the nearest tappable view holding it. */
    private static void clickText(View root, String text) {
        View view = findStarting(root, text);
        assertNotNull("shows " + text, view);
        while (view != null && !view.hasOnClickListeners()) {
            // Stops at a parent that is not a View, which leaves null for the assertion below.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("can tap " + text, view);
        view.performClick();
    }

    /** The media grid of the (first) discussion shown. */
    private static View findMedia(View root) {
        // The first media grid in depth-first order is returned, and null when the tree holds
        // none.
        if (root instanceof com.nordevan.pellaro.view.channel.MultiImageViewInDiscussList) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findMedia(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static android.widget.GridView findGrid(View root) {
        // Returns the first GridView found depth first. The picker's screen is searched with it,
        // and null comes back when there is none.
        if (root instanceof android.widget.GridView) {
            return (android.widget.GridView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.GridView found = findGrid(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
