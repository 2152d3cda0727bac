/*
 * Decodes camera or album pictures on a background thread and writes four JPEG files per picture
 * into the document's folder. It records them as pages of a ProjectDocDetail saved through
 * DocumentRepository, and it posts each result to the main thread. savePages and the clearing
 * block in deleteMultiPages both lock the presenter, so saving and clearing never overlap.
 * createdIdentifier, the document this presenter made, decides whether later multi-page shots
 * append to it, and addedPageIds lets deleteMultiPages take those pages back out. detectBorder
 * runs on the calling thread and only centres the guide box.
 */
package com.nordevan.pellaro.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.manager.scan.ScanDataManager;
import com.photoselector.model.LocalMedia;
import com.tordenor.config.ScanConfig;
import com.tordenor.data.DocumentRepository;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.PageConfig;
import com.tordenor.projectdoc.entity.ProjectDocDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Turns pictures from the camera or the album into pages of the scan session's document (a new document for a
 * single picture, or up to 9 pages in multi-page mode), stores them (DocumentRepository) and reports back on the
 * main thread. Also gives the guide frame as the page border while the camera previews.
 */
public class DocumentSavePresenter {

    /**
     * A batch that would push a multi-page document past this count is refused whole, not cut down
     * to fit.
     */
    public static final int MULTI_PAGE_MAX_COUNT = 9;

    public interface DocumentSaveCallback {
        void onBorderDetected(Point[] points);

        void onSavePageListSuccess(ProjectDocDetail projectDocDetail);

        void onSavePageListFailed(String errorMsg);

        void onMultiPageMaxCountOverLimit();

        void onClearMultiImgsSuccess();

        void onClearMultiImgsFailed(String error);
    }

    private DocumentSaveCallback callback;
    /**
     * Identifier of the last new document this presenter wrote; savePages sets and compares it,
     * and deleteMultiPages compares it.
     */
    private String createdIdentifier;
    /**
     * Page ids added since the last clear, across all documents; only deleteMultiPages empties it.
     */
    private final List<String> addedPageIds = new ArrayList<>();
    /**
     * Posts callbacks to the main thread, because saving and clearing run on worker threads.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public DocumentSavePresenter(DocumentSaveCallback callback) {
        this.callback = callback;
    }

    /** The border of the page in the preview frame: the guide box centred in the frame. */
    public void detectBorder(byte[] data, int width, int height, int boxWidth, int boxHeight) {
        if (callback == null || width <= 0 || height <= 0) {
            return;
        }
        int bw = Math.min(boxWidth <= 0 ? width : boxWidth, width);
        int bh = Math.min(boxHeight <= 0 ? height : boxHeight, height);
        int left = (width - bw) / 2;
        int top = (height - bh) / 2;
        callback.onBorderDetected(new Point[]{new Point(left, top), new Point(left + bw, top),
                new Point(left + bw, top + bh), new Point(left, top + bh)});
    }

    /** A photo (JPEG bytes) taken with the camera, turned by rotation degrees. */
    public void savePicture(Activity activity, final byte[] jpeg, final int rotation, final int scanMode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (bmp != null && rotation % 360 != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rotation);
                    Bitmap r = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                    if (r != bmp) {
                        bmp.recycle();
                    }
                    bmp = r;
                }
                List<Bitmap> list = new ArrayList<>();
                if (bmp != null) {
                    list.add(bmp);
                }
                // A JPEG that fails to decode leaves the list empty, which savePages reports as
                // "no picture".
                savePages(list, scanMode, false);
            }
        }, "doc-save").start();
    }

    /** Pictures picked from the album. */
    public void saveAlbumImages(Activity activity, final List<LocalMedia> media, final int scanMode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Bitmap> list = new ArrayList<>();
                if (media != null) {
                    for (LocalMedia m : media) {
                        // Items that are null, have no path or fail to decode are skipped
                        // silently; the save fails only when none decode.
                        Bitmap b = m == null || m.getOriginalPath() == null ? null : BitmapFactory.decodeFile(m.getOriginalPath());
                        if (b != null) {
                            list.add(b);
                        }
                    }
                }
                savePages(list, scanMode, true);
            }
        }, "doc-save").start();
    }

    private static void writeJpeg(Bitmap b, File f, int quality) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    private synchronized void savePages(List<Bitmap> bitmaps, int scanMode, boolean byAlbum) {
        if (bitmaps.isEmpty()) {
            failed("no picture");
            return;
        }
        boolean multi = scanMode == ScanConfig.SCAN_MODE_MULTI;
        ProjectDocDetail detail = ScanDataManager.getProjectDocDetail();
        // Pages go into the open document when adding pages to it (from type 4), or into the document this
        // scanner made in multi-page mode; otherwise a new document is made.
        boolean append = detail != null && (ScanConfig.getScanTrigger() == 4
                || (multi && detail.getIdentifier() != null && detail.getIdentifier().equals(createdIdentifier)));
        if (!append) {
            detail = new ProjectDocDetail();
            detail.setPageList(new ArrayList<Page>());
        }
        if (detail.getPageList() == null) {
            detail.setPageList(new ArrayList<Page>());
        }
        // For example, 7 existing pages plus 3 new ones gives 10, which is over 9, so nothing is
        // written and only onMultiPageMaxCountOverLimit fires. 7 plus 2 fits.
        if (multi && detail.getPageList().size() + bitmaps.size() > MULTI_PAGE_MAX_COUNT) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onMultiPageMaxCountOverLimit();
                    }
                }
            });
            return;
        }
        try {
            // A new document is written once first to get its identifier, which names the folder
            // for the page files. Remembering it here is what lets the next multi-page batch
            // append to it.
            if (detail.getIdentifier() == null) {
                detail = DocumentRepository.writeDetail(detail);
                createdIdentifier = detail.getIdentifier();
            }
            File dir = DocumentRepository.documentDir(detail.getIdentifier());
            for (Bitmap b : bitmaps) {
                String pageId = UUID.randomUUID().toString().replace("-", "");
                Page page = new Page(pageId);
                File origin = new File(dir, pageId + "_origin.jpg");
                File content = new File(dir, pageId + "_content.jpg");
                File result = new File(dir, pageId + "_result.jpg");
                File preview = new File(dir, pageId + "_preview.jpg");
                // origin, content and result start as the same image at quality 95, and the config
                // below marks the page as uncropped, unfiltered and unrotated.
                writeJpeg(b, origin, 95);
                writeJpeg(b, content, 95);
                writeJpeg(b, result, 95);
                // The longer side is scaled to at most 320 px and never enlarged. A 4000x3000
                // picture uses s = 0.08 and becomes 320x240. Math.max(1, …) keeps a very thin
                // picture from reaching zero width.
                float s = Math.min(1f, 320f / Math.max(b.getWidth(), b.getHeight()));
                Bitmap thumb = Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * s)), Math.max(1, (int) (b.getHeight() * s)), true);
                writeJpeg(thumb, preview, 80);
                page.setOriginFilePath(origin.getAbsolutePath());
                page.setContentFilePath(content.getAbsolutePath());
                page.setResultFilePath(result.getAbsolutePath());
                page.setPreviewFilePath(preview.getAbsolutePath());
                PageConfig config = page.getPageConfig() == null ? new PageConfig() : page.getPageConfig();
                config.setCropType(PageConfig.CROP_TYPE_NONE);
                config.setFilter("none");
                config.setRotate(PageConfig.ROTATE_CONSTANT_0_ROTATE);
                config.setProjectId(detail.getIdentifier());
                // Creation time in seconds.
                config.setpCreate(System.currentTimeMillis() / 1000);
                page.setPageConfig(config);
                detail.getPageList().add(page);
                addedPageIds.add(pageId);
            }
            // The detail is written again with all its pages, then handed to ScanDataManager with
            // the last page as the current position; a document that now has 5 pages points at
            // position 4.
            final ProjectDocDetail saved = DocumentRepository.writeDetail(detail);
            DocumentRepository.stored(saved);
            ScanDataManager.setProjectDocDetail(saved);
            ScanDataManager.setCurrentPosition(saved.getPageList().size() - 1);
            ScanDataManager.onPagesAdded(bitmaps.size(), byAlbum);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSavePageListSuccess(saved);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while writing is reported with the exception message as text, or "null"
            // when the exception has none.
            failed(String.valueOf(e.getMessage()));
        }
    }

    private void failed(final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSavePageListFailed(msg);
                }
            }
        });
    }

    /** Drops the pages taken in this multi-page round (and the document, when this scanner made it). */
    public void deleteMultiPages(Activity activity) {
        // The detail is read on the calling thread before the worker starts.
        final ProjectDocDetail detail = ScanDataManager.getProjectDocDetail();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                synchronized (DocumentSavePresenter.this) {
                    try {
                        if (detail != null && detail.getIdentifier() != null) {
                            // When this presenter made the document, the whole document is removed
                            // and the scan data is cleared. Otherwise only pages whose ids are in
                            // addedPageIds are taken out, and the shortened detail is written
                            // back. The loop walks backwards so that each removal leaves the
                            // indexes still to be checked unchanged.
                            if (detail.getIdentifier().equals(createdIdentifier)) {
                                DocumentRepository.removeDocument(detail.getIdentifier());
                                ScanDataManager.clear();
                            } else if (detail.getPageList() != null) {
                                for (int i = detail.getPageList().size() - 1; i >= 0; i--) {
                                    if (addedPageIds.contains(detail.getPageList().get(i).getPageId())) {
                                        detail.getPageList().remove(i);
                                    }
                                }
                                ScanDataManager.setProjectDocDetail(DocumentRepository.writeDetail(detail));
                            }
                        }
                        // Cleared even when there is no detail, so the next round starts empty; an
                        // exception above skips it.
                        addedPageIds.clear();
                    } catch (Exception e) {
                        error = String.valueOf(e.getMessage());
                    }
                }
                final String err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (err == null) {
                            callback.onClearMultiImgsSuccess();
                        } else {
                            callback.onClearMultiImgsFailed(err);
                        }
                    }
                });
            }
        }, "doc-clear").start();
    }

    /**
     * Work already running still finishes, and the results it posts are then dropped.
     */
    public void release() {
        callback = null;
    }
}
