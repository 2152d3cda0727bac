/*
 * Every export first turns its entries into files through resolve, then copies, uploads, shares or
 * renders them, and reports through progress, done or fail, which post to the main looper so the
 * listener always hears on the UI thread; done and fail each finish with onComplete. saveToLocal,
 * uploadFiles and exportLongImage work on a new named thread, while shareFiles and exportPdf
 * resolve on the calling thread. The listener is read when each posted message runs, so after
 * release any result still pending is dropped. saveToCloudDisk, uploadFile and shareFile only wrap
 * their arguments and delegate.
 */
package com.tordenor.data.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.cloud.upload.CloudDiskUploader;
import com.nordevan.pellaro.model.CloudDiskUploadParamsEntity;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.utils.FileUtils;
import com.tordenor.data.DocumentRepository;
import com.tordenor.projectdoc.entity.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a scanned document's files out of the scanner: onto the phone (Pictures / Download), into my cloud drive
 * (uploaded under the document's title), or into a chat (the chat picker with the files). Entries may be file
 * paths or page ids (a page's finished picture).
 */
public class ProjectDocSaver {

    /**
     * Every call reaches the listener on the main thread; onSaved and onFailed are each followed
     * by onComplete in the same message, while onProgress is not.
     */
    public interface DocSaveListener {
        void onComplete();

        void onFailed(String errMsg);

        void onProgress(String title);

        void onSaved(String toastMsg);
    }

    /**
     * Not final because release clears it; each posted runnable checks it for null at run time,
     * not when posted.
     */
    private DocSaveListener listener;
    /**
     * Bound to the main looper so worker threads can hand results to UI code without touching
     * views themselves.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public ProjectDocSaver(DocSaveListener listener) {
        this.listener = listener;
    }

    /** The files behind paths or page ids. */
    protected static List<File> resolve(List<String> entries) {
        // A null list gives an empty list; entries that resolve to nothing are dropped silently
        // and duplicates are kept, so the result can be shorter or longer than the distinct
        // entries.
        List<File> files = new ArrayList<>();
        if (entries == null) {
            return files;
        }
        for (String e : entries) {
            if (TextUtils.isEmpty(e)) {
                continue;
            }
            File f = new File(e);
            // An entry that is not an existing file is looked up as a page id instead.
            if (!f.isFile()) {
                Page page = DocumentRepository.findPage(e);
                // The page's result file wins only if it exists on disk; otherwise the content
                // path is taken unchecked, and the isFile test below filters it.
                String p = page == null ? null : (page.getResultFilePath() != null && new File(page.getResultFilePath()).isFile()
                        ? page.getResultFilePath() : page.getContentFilePath());
                f = p == null ? null : new File(p);
            }
            if (f != null && f.isFile()) {
                files.add(f);
            }
        }
        return files;
    }

    private void post(final Runnable r) {
        main.post(r);
    }

    protected void progress(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(msg);
                }
            }
        });
    }

    /**
     * onSaved and onComplete run in one message, so a listener sees the message before the
     * completion.
     */
    protected void done(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSaved(msg);
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Same shape as done: onFailed then onComplete, both skipped if the listener was released.
     */
    protected void fail(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(msg);
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * The mkdirs result is ignored; an unusable directory surfaces as the FileOutputStream
     * exception, and an existing file at dest is overwritten.
     */
    private static File copy(File src, File dir, String name) throws Exception {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dest = new File(dir, name);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; both streams close even when
            // a write throws.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        // The media scan makes the new file visible to galleries and file pickers.
        FileUtils.scanMediaFile(VanishApplication.getAppContext(), dest.getAbsolutePath());
        return dest;
    }

    private static File publicDir(File f) {
        // The extension test ignores case: "Scan.PNG" goes to Pictures, "notes.pdf" to Download; a
        // null public directory falls back to the app's download folder.
        String n = f.getName().toLowerCase();
        boolean picture = n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png");
        File dir = Environment.getExternalStoragePublicDirectory(picture ? Environment.DIRECTORY_PICTURES
                : Environment.DIRECTORY_DOWNLOADS);
        return dir == null ? FileUtils.getDownloadDir(VanishApplication.getAppContext()) : dir;
    }

    /** Copies the files onto the phone. */
    public void saveToLocal(final List<String> entries, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> files = resolve(entries);
                if (files.isEmpty()) {
                    fail("no file");
                    return;
                }
                // Ends up holding the folder of the last copy, and that folder, not a file path,
                // is what done reports.
                String last = null;
                try {
                    for (File f : files) {
                        // The millisecond prefix keeps a copy from overwriting an earlier export:
                        // "page.jpg" becomes e.g. "1700000000000_page.jpg" in Pictures.
                        last = copy(f, publicDir(f), System.currentTimeMillis() + "_" + f.getName()).getParent();
                    }
                } catch (Exception e) {
                    fail(String.valueOf(e.getMessage()));
                    return;
                }
                done(last);
            }
        }, "doc-save-local").start();
    }

    /** Uploads the files into my cloud drive, named after the title. */
    public void uploadFiles(final List<String> entries, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> files = resolve(entries);
                if (files.isEmpty()) {
                    fail("no file");
                    return;
                }
                List<CloudDiskUploadParamsEntity> params = new ArrayList<>();
                try {
                    // Files are copied into the cache folder first so the uploaded file carries
                    // the title as its name instead of the scanner's file name.
                    File dir = new File(VanishApplication.getAppContext().getCacheDir(), "doc_upload");
                    int i = 0;
                    for (File f : files) {
                        // The extension runs from the last dot: "a.b.png" gives ".png", a name
                        // without a dot gives "".
                        String ext = f.getName().contains(".") ? f.getName().substring(f.getName().lastIndexOf('.')) : "";
                        String base = TextUtils.isEmpty(title) ? String.valueOf(System.currentTimeMillis()) : title;
                        // With title "Report" and two files the copies are "Report_1.jpg" and
                        // "Report_2.jpg"; a single file gets "Report.jpg"; an empty title uses the
                        // current milliseconds, read again for each file.
                        File named = copy(f, dir, base + (files.size() > 1 ? "_" + (++i) : "") + ext);
                        CloudDiskUploadParamsEntity p = new CloudDiskUploadParamsEntity();
                        p.setGroupId("");
                        p.setParentId("0");
                        p.setFileFrom(1);
                        p.setLocalDecryptUri(named.getAbsolutePath());
                        params.add(p);
                    }
                } catch (Exception e) {
                    fail(String.valueOf(e.getMessage()));
                    return;
                }
                // onProgress gets an empty string, then done is posted as soon as the uploader
                // call returns, with null as the saved message.
                progress("");
                CloudDiskUploader.getInstance().uploadFiles(params);
                done(null);
            }
        }, "doc-upload").start();
    }

    /**
     * The context is not passed on; this is uploadFiles under another name.
     */
    public void saveToCloudDisk(Context context, List<String> entries, String title) {
        uploadFiles(entries, title);
    }

    /**
     * Wraps one path into a list; only the path and title reach uploadFiles.
     */
    public void uploadFile(String path, String title, int type) {
        List<String> list = new ArrayList<>();
        list.add(path);
        uploadFiles(list, title);
    }

    /** Hands the files to the chat picker (sent as file messages to the chats picked). */
    public void shareFiles(Context context, List<String> entries, String title) {
        // Resolution runs on the caller's thread, including any page lookups by id.
        List<String> paths = new ArrayList<>();
        for (File f : resolve(entries)) {
            paths.add(f.getAbsolutePath());
        }
        // Nothing resolved means failure without opening the chat picker.
        if (paths.isEmpty()) {
            fail("no file");
            return;
        }
        // The paths are stored as share data before the picker starts, and done is posted right
        // after the launch, not after anything is sent.
        ChatSettingsManager.getInstance().setShareData(new ChatSettingsManager.ShareData("", "", "", paths));
        SelectUserActivity.launch(context, null, CommitPresenter.FROM_SHARE);
        done(null);
    }

    public void shareFile(Context context, String path) {
        List<String> list = new ArrayList<>();
        list.add(path);
        // A single path with no title.
        shareFiles(context, list, null);
    }

    /** The pages one under another as one long picture in Pictures. */
    public void exportLongImage(Context context, final List<String> entries, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> files = resolve(entries);
                List<File> pages = new ArrayList<>();
                List<int[]> sizes = new ArrayList<>();
                int width = 0;
                int height = 0;
                for (File f : files) {
                    // Bounds-only decoding reads each size without allocating pixels; files that
                    // do not decode as images get no size and are skipped, so the page list can be
                    // shorter than the resolved files.
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), o);
                    if (o.outWidth > 0 && o.outHeight > 0) {
                        pages.add(f);
                        sizes.add(new int[]{o.outWidth, o.outHeight});
                        // The output is as wide as the widest page; narrower pages are scaled up
                        // to it.
                        width = Math.max(width, o.outWidth);
                    }
                }
                if (pages.isEmpty()) {
                    fail("no page");
                    return;
                }
                for (int[] s : sizes) {
                    // Each page keeps its aspect ratio at the common width: a 1000x1500 page in a
                    // 2000-wide image takes 1500*2000/1000 = 3000 rows.
                    height += s[1] * width / s[0];
                }
                Bitmap out;
                try {
                    // The whole image is allocated at once, so very tall exports can run out of
                    // memory here, which is reported as a failure.
                    out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    fail(String.valueOf(e.getMessage()));
                    return;
                }
                Canvas c = new Canvas(out);
                // A white fill means a page that fails to decode below leaves a white band, since
                // its slot is still advanced.
                c.drawColor(Color.WHITE);
                int top = 0;
                for (int i = 0; i < pages.size(); i++) {
                    // Same formula as the height sum above, so the slots add up exactly to the
                    // bitmap height.
                    int h = sizes.get(i)[1] * width / sizes.get(i)[0];
                    Bitmap b;
                    try {
                        b = BitmapFactory.decodeFile(pages.get(i).getAbsolutePath());
                    } catch (OutOfMemoryError e) {
                        // The large output bitmap is freed before reporting, as nothing else holds
                        // it.
                        out.recycle();
                        fail(String.valueOf(e.getMessage()));
                        return;
                    }
                    if (b != null) {
                        // A null source rectangle scales the whole page into its slot of full
                        // width and height h.
                        c.drawBitmap(b, null, new android.graphics.Rect(0, top, width, top + h), null);
                        // Each page is recycled right after drawing, so only one page is decoded
                        // at a time next to the output.
                        b.recycle();
                    }
                    top += h;
                }
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (dir == null) {
                    dir = FileUtils.getDownloadDir(VanishApplication.getAppContext());
                }
                dir.mkdirs();
                // Named "<title>_long.jpg", e.g. "Scan_long.jpg"; exporting the same title again
                // overwrites the earlier file.
                File dest = new File(dir, (TextUtils.isEmpty(title) ? String.valueOf(System.currentTimeMillis()) : title) + "_long.jpg");
                try (OutputStream os = new FileOutputStream(dest)) {
                    // JPEG at quality 90.
                    out.compress(Bitmap.CompressFormat.JPEG, 90, os);
                } catch (Exception e) {
                    fail(String.valueOf(e.getMessage()));
                    return;
                }
                FileUtils.scanMediaFile(VanishApplication.getAppContext(), dest.getAbsolutePath());
                // Unlike saveToLocal, the full file path is reported.
                done(dest.getAbsolutePath());
            }
        }, "doc-long-image").start();
    }

    /** A PDF of the pages in the Download folder. */
    public void exportPdf(Context context, List<String> entries, String title) {
        // Paths are resolved on the calling thread; the PDF creator's callbacks go through done
        // and fail, so results still arrive on the main thread.
        List<String> paths = new ArrayList<>();
        for (File f : resolve(entries)) {
            paths.add(f.getAbsolutePath());
        }
        new com.nordevan.pellaro.presenter.ocr.PdfCreator(new com.nordevan.pellaro.presenter.ocr.PdfCreator.PdfCreatorCallback() {
            @Override
            public void onSuccess(String filePath, String fileName) {
                FileUtils.scanMediaFile(VanishApplication.getAppContext(), filePath);
                done(filePath);
            }

            @Override
            public void onFailure(String errMsg) {
                fail(errMsg);
            }
        }).createPdf(paths, null, title);
    }

    /**
     * Work already running goes on; only its reports are dropped once the listener is null.
     */
    public void release() {
        listener = null;
    }
}
