package com.tordenor.file.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hzw.doodle.DoodleView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.ocr.OcrCropperResultActivity;
import com.nordevan.pellaro.activity.ocr.OcrScanResultActivity;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.nordevan.pellaro.manager.DocManager;
import com.nordevan.pellaro.manager.scan.ScanDataManager;
import com.photoselector.model.LocalMedia;
import com.tordenor.activity.OcrEditPicActivity;
import com.tordenor.data.DocumentRepository;
import com.tordenor.projectdoc.entity.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Scan a paper document: from the hub's Workbench tab the user opens the Scanner, adds a page from a
 * picture of a printed sheet, has its text recognised (the server stand-in reads the picture with tesseract), and
 * exports it as a TXT file; the Scanner then lists the document. The page's edit page turns it.
 */
@RunWith(ChatTestRunner.class)
// a sandbox of its own: the app's singletons (event bus, uploaders, database) live on between tests of one sandbox
@Config(instrumentedPackages = "com.nordevan.pellaro.presenter.ocr")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentScanJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
        // the phone has OpenGL ES 2.0, as every phone does: the edit page's GPUImage asks for it
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void pagePictureIsRecognisedAsText() throws Exception {
        ScanFileManagerActivity manager = openScanner();
        OcrCropperResultActivity pages = addPage(manager);
        tap(pages.findViewById(R.id.id_ll_ocr_ocr));
        ChatTestSupport.idleUntil(() -> false, 200);
        // the first recognition explains itself once
        View go = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                pages.getString(R.string.i_know_continue));
        assertNotNull("the first recognition shows its tip", go);
        clickable(go).performClick();
        Intent resultIntent = ChatTestSupport.startedActivity(OcrScanResultActivity.class, 20000);
        assertNotNull("the page's text is recognised", resultIntent);
        OcrScanResultActivity result = support.open(OcrScanResultActivity.class, resultIntent);
        String text = ((EditText) result.findViewById(R.id.id_et_ocr_scan_result)).getText().toString();
        assertTrue("the text is the sheet's: " + text, text.contains("INVOICE 4217") && text.contains("PAID IN FULL"));

        // export as TXT, saved onto the phone (its Downloads); the PDF export draws with android.graphics.pdf.PdfDocument,
        // which has no native side on the host
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        export(result, R.string.export_type_txt);
        assertTrue("the text is saved as a TXT file", ChatTestSupport.idleUntil(() -> {
            File txt = saved(downloads, ".txt");
            return txt != null && read(txt).contains("INVOICE 4217");
        }, 5000));

        // the scanned document is kept: the Scanner's list, open all along, shows it
        ViewGroup documents = manager.findViewById(R.id.recycler_view);
        assertTrue("the Scanner lists the scanned document", ChatTestSupport.idleUntil(
                () -> documents.isShown() && documents.getChildCount() == 1, 60000));
    }

    @Test
    public void deletingTheOnlyPageLeavesNoPicture() throws Exception {
        ScanFileManagerActivity manager = openScanner();
        OcrCropperResultActivity pages = addPage(manager);
        ViewGroup documents = manager.findViewById(R.id.recycler_view);
        // a row's picture is drawn when its drawable has a size (the list sets a null bitmap for none)
        java.util.function.Predicate<View> picture = v -> v instanceof ImageView
                && ((ImageView) v).getDrawable() != null && ((ImageView) v).getDrawable().getIntrinsicWidth() > 0;
        assertTrue("the list shows the page's picture first",
                ChatTestSupport.idleUntil(() -> ChatTestSupport.firstView(documents, picture) != null, 10000));
        tap(pages.findViewById(R.id.id_ll_ocr_delete));
        tap(clickable(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                pages.getString(R.string.confirm_to_delete))));
        // the Scanner's list, open all along, shows the emptied document without its page's picture
        String none = pages.getResources().getQuantityString(R.plurals.ocr_page_count, 0, 0);
        assertTrue("the open Scanner list shows no picture of the deleted page", ChatTestSupport.idleUntil(() ->
                ChatTestSupport.firstView(documents, v -> v instanceof TextView
                        && ((TextView) v).getText().toString().startsWith(none)) != null
                        && ChatTestSupport.firstView(documents, picture) == null, 10000));
    }

    @Test
    public void editPageTurnsThePageRight() throws Exception {
        ScanFileManagerActivity manager = openScanner();
        OcrCropperResultActivity pages = addPage(manager);
        tap(pages.findViewById(R.id.id_ll_ocr_edit));
        OcrEditPicActivity edit = support.open(OcrEditPicActivity.class,
                ChatTestSupport.startedActivity(OcrEditPicActivity.class, 8000));
        ViewGroup colours = edit.findViewById(R.id.id_rl_ocr_edit_change_color_option);
        assertTrue("the Colour panel shows its options", ChatTestSupport.idleUntil(() -> colours.getChildCount() > 0, 10000));
        tap(edit.findViewById(R.id.id_ll_ocr_edit_rotate));
        View right = edit.findViewById(R.id.id_iv_ocr_edit_turn_right);
        assertTrue("Rotate shows the turn row", right.isShown());
        tap(right);
        // rotate() stores the page's angle in its config
        assertTrue("Right turns the page by 90", ChatTestSupport.idleUntil(() -> {
            Page page = DocManager.ScanDataManager.getCurrentPage();
            return page != null && page.getPageConfig() != null && page.getPageConfig().getRotateToAngle() == 90;
        }, 10000));
        // Finish, once the page shows turned, saves it turned: the sheet, wider than high, is saved higher than wide
        String pageId = DocManager.ScanDataManager.getCurrentPage().getPageId();
        ChatTestSupport.idleUntil(() -> ChatTestSupport.firstView(edit.getWindow().getDecorView(),
                v -> v instanceof DoodleView && ((DoodleView) v).getDoodleRotation() == 90) != null, 10000);
        tap(edit.findViewById(R.id.id_tv_ocr_edit_finish));
        assertTrue("the saved page is turned", ChatTestSupport.idleUntil(() -> {
            Page saved = DocumentRepository.findPage(pageId);
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(saved == null ? null : saved.getResultFilePath(), size);
            return size.outHeight > size.outWidth;
        }, 10000));
        // the Scanner's list, open all along, shows the document's picture turned
        assertTrue("the open Scanner list shows the page turned", ChatTestSupport.idleUntil(() -> {
            View thumb = ChatTestSupport.firstView(manager.findViewById(R.id.recycler_view),
                    v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null);
            return thumb != null && ((ImageView) thumb).getDrawable().getIntrinsicHeight()
                    > ((ImageView) thumb).getDrawable().getIntrinsicWidth();
        }, 10000));
    }

    @Test
    public void editPageFilterChangesThePicture() throws Exception {
        OcrCropperResultActivity pages = addPage(openScanner());
        tap(pages.findViewById(R.id.id_ll_ocr_edit));
        OcrEditPicActivity edit = support.open(OcrEditPicActivity.class,
                ChatTestSupport.startedActivity(OcrEditPicActivity.class, 8000));
        ViewGroup colours = edit.findViewById(R.id.id_rl_ocr_edit_change_color_option);
        assertTrue("the Colour panel shows its options", ChatTestSupport.idleUntil(() -> colours.getChildCount() > 3, 10000));
        // the de-inking filter lifts the sheet's black text to a dark grey
        tap(colours.getChildAt(3));
        assertTrue("the page shows the picked filter", ChatTestSupport.idleUntil(() -> {
            View doodle = ChatTestSupport.firstView(edit.getWindow().getDecorView(), v -> v instanceof DoodleView);
            Bitmap shown = doodle == null ? null : ((DoodleView) doodle).getBitmap();
            if (shown == null) {
                return false;
            }
            int darkest = 255;
            for (int y = 0; y < shown.getHeight(); y += 2) {
                for (int x = 0; x < shown.getWidth(); x += 2) {
                    darkest = Math.min(darkest, Color.red(shown.getPixel(x, y)));
                }
            }
            return darkest >= 30;
        }, 10000));
    }

    @Test
    public void multiplePagesSwitchOpensThePagesScreen() throws Exception {
        ScanActivity scan = openScan(openScanner());
        // the page's own switch, under the scanner's content (the title bar's is another)
        View modes = ((View) scan.findViewById(R.id.tv_take_photo).getParent()).findViewById(R.id.segment_control);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // the switch's right half
            modes.dispatchTouchEvent(MotionEvent.obtain(now, now, action, modes.getWidth() * 0.75f, modes.getHeight() / 2f, 0));
        }
        pickSheet(scan);
        View strip = scan.findViewById(R.id.layout_img_container);
        assertTrue("multiple pages keeps the page in the scanner's strip", ChatTestSupport.idleUntil(strip::isShown, 10000));
        // a second page: the strip shows the last page's picture with the count "2" and no other word
        pickSheet(scan);
        View shown = scan.findViewById(R.id.multi_add_img_container), badge = shown.findViewById(R.id.tv_badge);
        assertTrue("the strip's badge reads the page count", ChatTestSupport.idleUntil(() -> badge.isShown()
                && ChatTestSupport.texts(strip).equals(java.util.Collections.singletonList("2")), 10000));
        ChatTestSupport.fingerOn(shown.findViewById(R.id.iv_img));
        MultiPageAcitivity pages = support.open(MultiPageAcitivity.class,
                ChatTestSupport.startedActivity(MultiPageAcitivity.class, 8000));
        // the document's title reads on the blue bar, between Back and Done
        TextView title = pages.findViewById(R.id.layout_mid_content).findViewById(R.id.midTxt);
        assertTrue("the pages screen shows the document's title", ChatTestSupport.idleUntil(() -> title.getText().toString()
                .equals(ScanDataManager.getProjectDocDetail().getTitle()) && !title.isLayoutRequested(), 10000));
        View bar = pages.findViewById(R.id.layout_title), back = pages.findViewById(R.id.leftLayout);
        int[] t = new int[2], b = new int[2], l = new int[2], r = new int[2];
        title.getLocationInWindow(t);
        bar.getLocationInWindow(b);
        back.getLocationInWindow(l);
        pages.findViewById(R.id.rightLayout).getLocationInWindow(r);
        assertTrue("the title reads on the bar beside Back and Done", t[0] >= l[0] + back.getWidth()
                && t[0] + title.getWidth() <= r[0] && t[1] > b[1] && t[1] + title.getHeight() < b[1] + bar.getHeight()
                && ChatTestSupport.contrast(title.getCurrentTextColor(), ((ColorDrawable) bar.getBackground()).getColor()) >= 3);
        assertTrue("the reorder tip is hidden in normal mode", !pages.findViewById(R.id.muliple_edit_tips).isShown());
        // renamed to the 40 characters the dialog takes, the title ends before Done and Back takes a finger
        tap((View) title.getParent());
        String name = "Invoices, receipts and delivery notes 26";
        ((EditText) ChatTestSupport.firstView(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof EditText)).setText(name);
        ChatTestSupport.tapDialogButton(pages.getString(R.string.save));
        assertTrue("the long title is shown", ChatTestSupport.idleUntil(() -> title.getText().toString().equals(name)
                && !title.isLayoutRequested(), 10000));
        title.getLocationInWindow(t);
        assertTrue("the long title ends between Back and Done", t[0] >= l[0] + back.getWidth() && t[0] + title.getWidth() <= r[0]);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ChatTestSupport.fingerOn(back);
        assertTrue("a finger on Back goes back", ChatTestSupport.idleUntil(pages::isFinishing, 5000));
    }

    @Test
    public void takePhotoWithNoPreviewLeavesTheScannerUsable() throws Exception {
        ScanActivity scan = openScan(openScanner());
        // the camera shows no preview (the host gives the scanner's surface none): the tap takes nothing
        tap(scan.findViewById(R.id.tv_take_photo));
        ChatTestSupport.idleUntil(() -> !scan.findViewById(R.id.progress_view).isShown(), 10000);
        // the scanner's own Album button, the one shown
        tap(ChatTestSupport.firstView(scan.getWindow().getDecorView(), v -> v.getId() == R.id.iv_picture && v.isShown()));
        assertNotNull("Album still opens after the tap",
                ChatTestSupport.startedActivity(com.photoselector.ui.ScanPhotoSelectActivity.class, 5000));
    }

    /** From the hub, the Workbench's Scanner app (id 1200) opens the Scanner's document list. */
    private ScanFileManagerActivity openScanner() throws Exception {
        support.server.createAccount(2, "13977778888", "secret123", "Lena");
        Intent hub = ChatTestSupport.loginThroughApp("13977778888", "secret123");
        assertNotNull("the login lands on the hub", hub);
        support.open(MainActivity.class, hub);
        Intent managerIntent = new Intent(RuntimeEnvironment.getApplication(), ScanFileManagerActivity.class);
        return support.open(ScanFileManagerActivity.class, managerIntent);
    }

    /** Adds a document from a picture of a printed sheet picked in the album; returns its page screen. */
    private OcrCropperResultActivity addPage(ScanFileManagerActivity manager) throws Exception {
        pickSheet(openScan(manager));
        Intent pagesIntent = ChatTestSupport.startedActivity(OcrCropperResultActivity.class, 8000);
        assertNotNull("the picked picture becomes a page", pagesIntent);
        return support.open(OcrCropperResultActivity.class, pagesIntent);
    }

    private ScanActivity openScan(ScanFileManagerActivity manager) throws Exception {
        tap(manager.findViewById(R.id.add_scan_file));
        Intent scanIntent = ChatTestSupport.startedActivity(ScanActivity.class, 3000);
        assertNotNull("adding a document opens the scanner", scanIntent);
        return support.open(ScanActivity.class, scanIntent);
    }

    private static void pickSheet(ScanActivity scan) throws Exception {
        tap(scan.findViewById(R.id.iv_picture));
        ChatTestSupport.idleUntil(() -> false, 100);
        Intent album = shadowOf(scan).getNextStartedActivityForResult().intent;
        ArrayList<LocalMedia> photos = new ArrayList<>();
        photos.add(new LocalMedia(page("sheet.png", "INVOICE 4217", "PAID IN FULL").getAbsolutePath()));
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
    }

    /** The export button, the kind picked, then "Save". */
    private static void export(OcrScanResultActivity result, int kind) {
        tap(result.findViewById(R.id.id_ll_ocr_result_file));
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(root, result.getString(kind)).performClick();
        tap(findText(root, result.getString(R.string.save)));
    }

    private static File saved(File dir, String ending) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(ending)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String read(File f) {
        try {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** A photo of a printed sheet: black lines of text on white. */
    private static File page(String name, String... lines) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1000, 200 + 120 * lines.length, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 80, 180 + 120 * i, paint);
        }
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "album");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The app drops taps that come within a moment of the last one (ClickUtils.isFastClick); a user pauses. */
    private static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    private static View clickable(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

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
