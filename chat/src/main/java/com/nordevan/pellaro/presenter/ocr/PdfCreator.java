/*
 * Builds PDF files on a new background thread for each call. The output path comes from target(),
 * which is shared with TxtExporter and picks a name that does not clash with existing files. Page
 * pictures go through writeImages, one fitted picture per page. Text is laid out once with
 * StaticLayout and then cut into page-high slices of whole lines. Either way the result reaches
 * the callback on that background thread, and any file left behind by a failure is deleted first.
 */
package com.nordevan.pellaro.presenter.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Makes a PDF (android.graphics.pdf.PdfDocument, A4 pages) of page pictures (one picture a page, fitted) or of a
 * recognised text (flowed over as many pages as it needs), in the Download folder unless a folder is given.
 * Works on its own thread; the callback is told there.
 */
public class PdfCreator {

    /**
     * failure() calls both onFailure and onFailed, so implementers override either one.
     */
    public interface PdfCreatorCallback {
        void onSuccess(String filePath, String fileName);

        default void onFailure(String errMsg) {
        }

        default void onFailed(String errMsg) {
        }
    }

    /**
     * A4 in PDF points (72 per inch), with a half-inch margin on every side. This leaves a 523 x
     * 770 area for content.
     */
    static final int PAGE_WIDTH = 595;
    static final int PAGE_HEIGHT = 842;
    static final int MARGIN = 36;

    /**
     * Read into a local before each call, because release() may null it from another thread while
     * a background thread is running.
     */
    private PdfCreatorCallback callback;

    public PdfCreator(PdfCreatorCallback callback) {
        this.callback = callback;
    }

    public PdfCreator(PdfCreatorCallback callback, android.content.Context context) {
        this(callback);
    }

    /**
     * An empty dir means the app's Download folder, and an empty title means the current
     * millisecond time. Characters that file names reject are replaced by "_". A taken name gets a
     * counter: if "a_b.pdf" exists, the result is "a_b(1).pdf", then "a_b(2).pdf".
     */
    static File target(String dir, String title, String ext) {
        File folder = TextUtils.isEmpty(dir) ? FileUtils.getDownloadDir(VanishApplication.getAppContext()) : new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String name = (TextUtils.isEmpty(title) ? String.valueOf(System.currentTimeMillis()) : title.replaceAll("[\\\\/:*?\"<>|]", "_"));
        File f = new File(folder, name + ext);
        int i = 1;
        while (f.exists()) {
            f = new File(folder, name + "(" + (i++) + ")" + ext);
        }
        return f;
    }

    /** Draws each picture onto its own page. */
    static void writeImages(List<String> paths, File out) throws Exception {
        // Null or undecodable paths are skipped without a page. Page numbers count only the pages
        // actually drawn.
        PdfDocument doc = new PdfDocument();
        try {
            int n = 0;
            for (String path : paths) {
                Bitmap bmp = path == null ? null : BitmapFactory.decodeFile(path);
                if (bmp == null) {
                    continue;
                }
                n++;
                PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, n).create());
                Canvas c = page.getCanvas();
                c.drawColor(Color.WHITE);
                int w = PAGE_WIDTH - 2 * MARGIN;
                int h = PAGE_HEIGHT - 2 * MARGIN;
                // Fits the picture inside the margins and keeps its aspect ratio, enlarging small
                // pictures too. For 1200x1600: scale = min(523/1200, 770/1600) = 0.4358, giving dw
                // = 523, dh = 697, left = 36, top = (842-697)/2 = 72.
                float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
                int dw = (int) (bmp.getWidth() * scale);
                int dh = (int) (bmp.getHeight() * scale);
                int left = (PAGE_WIDTH - dw) / 2;
                int top = (PAGE_HEIGHT - dh) / 2;
                c.drawBitmap(bmp, null, new Rect(left, top, left + dw, top + dh), null);
                doc.finishPage(page);
                // Freed right after its page is finished, so only one decoded picture is held at a
                // time.
                bmp.recycle();
            }
            // If every path was skipped, the call fails instead of writing an empty PDF.
            if (n == 0) {
                throw new Exception("no picture");
            }
            try (FileOutputStream fos = new FileOutputStream(out)) {
                doc.writeTo(fos);
            }
        } finally {
            // The document is closed on success and on failure.
            doc.close();
        }
    }

    public void createPdf(final List<String> imagePaths, final String dir, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name is chosen before the input checks, so a failure deletes the file again
                // below.
                File out = target(dir, title, ".pdf");
                try {
                    if (imagePaths == null || imagePaths.isEmpty()) {
                        throw new Exception("no page");
                    }
                    writeImages(imagePaths, out);
                    success(out);
                } catch (Exception e) {
                    // Removes a partly written file so a failed export leaves nothing in the
                    // folder.
                    out.delete();
                    failure(String.valueOf(e.getMessage()));
                }
            }
        }, "pdf-create").start();
    }

    /** The text flowed over A4 pages (scale = text size factor). */
    public void createPdf(final float scale, final String text, final String dir, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File out = target(dir, title, ".pdf");
                PdfDocument doc = new PdfDocument();
                try {
                    TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    // Text size is 12 times the factor, and a factor of zero or less counts as 1.
                    // A factor of 1.5 gives 18.
                    paint.setTextSize(12f * (scale <= 0 ? 1f : scale));
                    int width = PAGE_WIDTH - 2 * MARGIN;
                    int height = PAGE_HEIGHT - 2 * MARGIN;
                    // Line spacing multiplier 1.2. A null text is laid out as an empty string.
                    StaticLayout layout = new StaticLayout(text == null ? "" : text, paint, width,
                            Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false);
                    int line = 0;
                    int n = 0;
                    // Each pass starts a page at `line` and extends `last` while the next line's
                    // bottom, measured from this page's top, still fits in 770. A page always
                    // takes at least one line, even one taller than the page, and the do-while
                    // always writes at least one page.
                    do {
                        int top = layout.getLineTop(line);
                        int last = line;
                        while (last + 1 < layout.getLineCount() && layout.getLineBottom(last + 1) - top <= height) {
                            last++;
                        }
                        n++;
                        PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, n).create());
                        Canvas c = page.getCanvas();
                        c.save();
                        // Moves the layout so that line `top` lands at the top margin.
                        c.translate(MARGIN, MARGIN - top);
                        // The clip is in layout coordinates because of the translate. It stops the
                        // first lines of the next page from showing below the last line that fits.
                        c.clipRect(0, top, width, layout.getLineBottom(last));
                        layout.draw(c);
                        c.restore();
                        doc.finishPage(page);
                        // The next page starts at the first line not yet drawn.
                        line = last + 1;
                    } while (line < layout.getLineCount());
                    try (FileOutputStream fos = new FileOutputStream(out)) {
                        doc.writeTo(fos);
                    }
                    success(out);
                } catch (Exception e) {
                    out.delete();
                    failure(String.valueOf(e.getMessage()));
                } finally {
                    doc.close();
                }
            }
        }, "pdf-create").start();
    }

    private void success(File out) {
        PdfCreatorCallback cb = callback;
        if (cb != null) {
            cb.onSuccess(out.getAbsolutePath(), out.getName());
        }
    }

    private void failure(String msg) {
        PdfCreatorCallback cb = callback;
        if (cb != null) {
            cb.onFailure(msg);
            cb.onFailed(msg);
        }
    }

    public void release() {
        callback = null;
    }

    public void destroy() {
        release();
    }
}
