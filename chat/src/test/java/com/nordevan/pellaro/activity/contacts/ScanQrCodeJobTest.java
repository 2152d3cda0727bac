/*
 * Walks the QR scan path from the hub through Add contacts to the scanner, then feeds it album
 * pictures made on the fly: a plain white PNG and one holding a QR code of the friend's user link.
 * Each picture is inserted into the media-store provider registered in setUp and picked in the
 * scanner's album activity. It is then returned to the scanner as its activity result, since
 * Robolectric does not deliver results between activities itself. Taps go through the local tap,
 * which moves the clock forward first, and screen checks draw frames by hand with native graphics.
 */
package com.nordevan.pellaro.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.ContentValues;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.chat.SingleChatJobTest;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoSelectorAdapter;
import com.photoselector.ui.ScanPhotoSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Scan a QR code: from the hub's Contacts tab the user opens Add contacts, then the scanner, and hands it
 * pictures from the album: one with no code is reported and the scanner stays; a friend's card opens that person's
 * page (where the friend request is sent).
 */
@RunWith(ChatTestRunner.class)
// a sandbox of its own: the app's singletons (event bus, uploaders, database) live on between tests of one sandbox
@Config(instrumentedPackages = "com.nordevan.pellaro.zxing.decode")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrCodeJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
        // Inserts under the MediaStore authority go to SingleChatJobTest.MediaStoreStandIn, so the
        // album can list the pictures the test adds.
        Robolectric.setupContentProvider(SingleChatJobTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void albumPictureOfAFriendsCardOpensThePersonAndOneWithoutACodeIsReported() throws Exception {
        support.server.createAccount(2, "13933334444", "secret123", "Ines");
        String friend = support.server.createAccount(2, "13955556666", "secret456", "Tomas");
        Intent hub = ChatTestSupport.loginThroughApp("13933334444", "secret123");
        assertNotNull("the login lands on the hub", hub);
        MainActivity main = support.open(MainActivity.class, hub);
        main.findViewById(R.id.radio_btn_contact).performClick();
        assertTrue(ChatTestSupport.idleUntil(() -> main.findViewById(R.id.layout_add_contacts) != null, 3000));
        tap(main.findViewById(R.id.layout_add_contacts));
        Intent addIntent = ChatTestSupport.startedActivity(AddContactsActivity.class, 3000);
        assertNotNull("Contacts opens Add contacts", addIntent);
        AddContactsActivity add = support.open(AddContactsActivity.class, addIntent);
        tap(add.findViewById(R.id.tv_scan_qr_code));
        Intent scanIntent = ChatTestSupport.startedActivity(ScanActivity.class, 3000);
        assertNotNull("Add contacts opens the scanner", scanIntent);
        ScanActivity scan = support.open(ScanActivity.class, scanIntent);
        View screen = scan.getWindow().getDecorView();
        // A one-slot array lets the polling lambda keep the Light it found for the checks that
        // follow.
        View[] light = new View[1];
        // drawn always returns true. It sits in the condition so that each poll draws a frame,
        // after which the Light can be found, sized and checked to lie within the screen.
        assertTrue("the scanner's Album shows its word and the scan frame's Light lies on the screen",
                ((android.widget.ImageView) scan.findViewById(R.id.iv_picture)).getDrawable() != null
                && ChatTestSupport.idleUntil(() -> drawn(screen) && (light[0] = light(scan.findViewById(R.id.scanview))) != null
                && light[0].getWidth() > 0 && onScreen(light[0], screen), 60000));

        pickFromAlbum(scan, picture("blank.png", null));
        assertTrue("a picture with no code is reported", ChatTestSupport.idleUntil(() ->
                scan.getString(R.string.cannot_recognize_qr_code).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The blank picture started no person page.
        assertNull(ChatTestSupport.nextStarted(PersonageInfoActi.class));

        pickFromAlbum(scan, picture("card.png", "user://" + friend));
        Intent person = ChatTestSupport.startedActivity(PersonageInfoActi.class, 5000);
        assertNotNull("the friend's card opens the person's page", person);
        assertEquals(friend, person.getStringExtra("person_code"));
        assertTrue("the scanner closes", scan.isFinishing());
        PersonageInfoActi page = support.open(PersonageInfoActi.class, person);
        assertTrue("the page shows the friend", ChatTestSupport.idleUntil(
                () -> hasText(page.getWindow().getDecorView(), "Tomas"), 5000));
    }

    /** The picture joins the phone's media store; the scanner's Album lists it, and a tap on it hands it back. */
    private void pickFromAlbum(ScanActivity scan, File picture) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, picture.getAbsolutePath());
        // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000.
        row.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        scan.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        tap(scan.findViewById(R.id.iv_picture));
        // The condition never holds, so this idles 100 ms for the album's start to be recorded.
        ChatTestSupport.idleUntil(() -> false, 100);
        // The scanner starts the album for a result. The same intent is used later as the request
        // when the result is handed back.
        Intent album = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(ScanPhotoSelectActivity.class.getName(), album.getComponent().getClassName());
        ScanPhotoSelectActivity photos = support.open(ScanPhotoSelectActivity.class, album);
        GridView grid = (GridView) ChatTestSupport.firstView(photos.getWindow().getDecorView(), v -> v instanceof GridView);
        int[] at = {-1};
        // Polls up to 5 seconds until the album's adapter holds a LocalMedia for the picture's
        // path, and keeps its index in at[0].
        assertTrue("the Album lists the phone's pictures", ChatTestSupport.idleUntil(() -> (at[0] = ((PhotoSelectorAdapter)
                grid.getAdapter()).getItems().indexOf(new LocalMedia(picture.getAbsolutePath()))) >= 0, 5000));
        // A row view is built straight from the adapter at that index, without laying out the
        // grid, and then clicked.
        grid.getAdapter().getView(at[0], null, grid).performClick();
        // The album's result intent is passed to the scanner by hand as RESULT_OK for the album
        // request.
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
    }

    /** A photo in the album: a QR code of the text on white, or a plain white picture when text is null. */
    private static File picture(String name, String text) throws Exception {
        // The QR matrix is encoded at the bitmap's own 400 by 400 size, so each matrix cell maps
        // to one pixel.
        int side = 400;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // The white fill comes first, so a null text leaves a plain picture and a code gets white
        // between its black modules.
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (m.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "album");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the code's edges survive, and the quality value of 100 does not
            // matter for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The scan frame's Light: the button that keeps its on or off in its tag. */
    private static View light(View v) {
        // The first ImageView under the scan view whose tag is a Boolean is taken as the Light.
        return ChatTestSupport.firstView(v, each -> each instanceof android.widget.ImageView
                && each.getTag() instanceof Boolean);
    }

    /** The screen draws its next frame (the scan frame places its Light as it is drawn). */
    private static boolean drawn(View screen) {
        // Draws the whole decor view into a throwaway bitmap of the screen's size.
        // Bitmap.createBitmap throws if that size is zero, so the screen must already be laid out.
        screen.draw(new android.graphics.Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static boolean onScreen(View v, View screen) {
        int[] at = new int[2];
        // The location is in window coordinates, and the view counts as on screen only if its
        // whole rectangle fits. For example, a 60-wide Light at x 350 overruns a 400-wide screen.
        v.getLocationInWindow(at);
        return at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= screen.getWidth() && at[1] + v.getHeight() <= screen.getHeight();
    }

    private static boolean hasText(View v, String text) {
        // Only shown TextViews count, matched by substring, so a hidden view holding the name does
        // not pass.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        // Children are searched depth first, and the search stops at the first match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The app drops taps that come within a moment of the last one (ClickUtils.isFastClick); a user pauses. */
    private static void tap(View v) {
        // ShadowSystemClock moves the uptime clock forward one second without actually waiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }
}
