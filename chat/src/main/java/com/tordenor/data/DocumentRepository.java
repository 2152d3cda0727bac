/*
 * Stores scanned documents, each as a database row plus a folder holding pages.json and page
 * files, and reads, writes, lists and deletes them. Public methods queue work on one worker thread
 * through async, whose Done runs on the main thread. change wraps one read-modify-write of a
 * document, then patches the cached list and posts events through changed. The shared pageModel
 * caches the document list loaded so far: loadScannerDocList appends to it, and removeDocument,
 * stored and change edit its entries in place. resetPage replaces it with an empty model.
 */
package com.tordenor.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.manager.scan.ScanDataManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.tordenor.data.callback.DocumentDetailCallback;
import com.tordenor.data.callback.DocumentListCallback;
import com.tordenor.data.callback.DocumentOperationCallback;
import com.tordenor.data.callback.SavePagesCallback;
import com.tordenor.data.callback.SaveResultCallback;
import com.tordenor.data.callback.UpdateTitleCallback;
import com.tordenor.database.biz.model.PageModel;
import com.tordenor.database.biz.pojo.ScannerDocumentPojo;
import com.tordenor.database.dao.domain.ScannerDocument;
import com.tordenor.event.DocumentListEvent;
import com.tordenor.event.ProjectDocUpdateEvent;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.ProjectDocDetail;
import com.tordenor.projectdoc.entity.drawobj.BaseDrawingObj;
import com.tordenor.utils.adapter.DrawingObjAdapter;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The scanned documents: each is a row of tb_scanner_project (title, times in seconds, page ids) and a folder
 * under the app's files ("scanner/&lt;identifier&gt;") holding its page pictures and pages.json (the pages with their
 * settings and recognised text). Work runs on one worker thread; callbacks come on the main thread, and a changed
 * document is also announced (ProjectDocUpdateEvent, DocumentListEvent).
 */
public class DocumentRepository {

    private static final String TAG = "DocumentRepository";
    /**
     * Tasks run one at a time in submission order, so two changes queued through async never
     * interleave their reads and writes.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /**
     * Posts results back to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * resetPage replaces this model rather than clearing it, so a caller still holding the old
     * model keeps the old entries.
     */
    private static PageModel<ScannerDocumentPojo, String> pageModel = new PageModel<>();

    /**
     * Builds a new Gson on each call. The adapter registered for List<BaseDrawingObj> handles
     * those lists inside each Page, so reads and writes must both use this builder.
     */
    public static Gson gson() {
        return new GsonBuilder().registerTypeAdapter(new TypeToken<List<BaseDrawingObj>>() {
        }.getType(), new DrawingObjAdapter()).create();
    }

    /**
     * Created on first use under the app's files directory.
     */
    public static File rootDir() {
        File dir = new File(VanishApplication.getAppContext().getFilesDir(), "scanner");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * This also creates the folder, so reading the pages of an unknown identifier leaves an empty
     * folder behind.
     */
    public static File documentDir(String identifier) {
        File dir = new File(rootDir(), identifier);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // ---------- storage (worker thread) ----------

    public static List<Page> readPages(String identifier) {
        // Any read or parse failure is logged and becomes an empty list; change uses loadPages
        // instead, so such failures are not hidden there.
        try {
            return loadPages(identifier);
        } catch (Exception e) {
            LogUtils.e(TAG, "readPages " + e);
            return new ArrayList<>();
        }
    }

    private static List<Page> loadPages(String identifier) throws Exception {
        File f = new File(documentDir(identifier), "pages.json");
        // No pages.json yet means a document with no pages.
        if (!f.isFile()) {
            return new ArrayList<>();
        }
        try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
            List<Page> pages = gson().fromJson(r, new TypeToken<List<Page>>() {
            }.getType());
            // Gson returns null for an empty file.
            return pages == null ? new ArrayList<Page>() : pages;
        }
    }

    /**
     * Overwrites pages.json in full; a null list is written as an empty array.
     */
    private static void writePages(String identifier, List<Page> pages) throws Exception {
        File f = new File(documentDir(identifier), "pages.json");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
            gson().toJson(pages == null ? new ArrayList<Page>() : pages, new TypeToken<List<Page>>() {
            }.getType(), w);
        }
    }

    private static ScannerDocumentPojo toPojo(ScannerDocument d) {
        ScannerDocumentPojo p = new ScannerDocumentPojo();
        p.setIdentifier(d.getIdentifier());
        p.setTitle(d.getTitle());
        p.setFolderId(d.getFolderId());
        p.setCreateTime(d.getCreateTime());
        p.setUpdateTime(d.getUpdateTime());
        p.setPages(d.getPages());
        // Reads pages.json for each row, so listing n documents reads n files.
        List<Page> pages = readPages(d.getIdentifier());
        p.setPageCount(pages.size());
        setPreview(p, pages);
        return p;
    }

    /** The listed document's preview: its first page's preview, else its result (none without pages). */
    private static void setPreview(ScannerDocumentPojo p, List<Page> pages) {
        // Cleared first so that a pojo reused from change loses its old preview once all its pages
        // are gone.
        p.setPreviewImgPath(null);
        if (!pages.isEmpty()) {
            Page first = pages.get(0);
            // Example: a first page with no preview path but with a result path shows the result
            // picture.
            p.setPreviewImgPath(first.getPreviewFilePath() != null ? first.getPreviewFilePath() : first.getResultFilePath());
        }
    }

    /** The document with its pages, or null. */
    public static ProjectDocDetail readDetail(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return null;
        }
        ScannerDocument d = DatabaseManager.queryById(ScannerDocument.class, identifier);
        if (d == null) {
            return null;
        }
        // The stored page ids come from the row; the full Page objects are then read from
        // pages.json.
        ProjectDocDetail detail = ProjectDocDetail.pojo2Detail(toPojo(d));
        if (detail != null) {
            detail.setPageList(readPages(identifier));
        }
        return detail;
    }

    /** Stores the document (row and pages); a new one gets an identifier and its creation time. */
    public static ProjectDocDetail writeDetail(ProjectDocDetail detail) throws Exception {
        // Seconds since the epoch, as the table stores them.
        long now = System.currentTimeMillis() / 1000;
        if (TextUtils.isEmpty(detail.getIdentifier())) {
            // Example identifier: a 36-character UUID minus its four dashes, leaving 32 hex
            // characters.
            detail.setIdentifier(UUID.randomUUID().toString().replace("-", ""));
            detail.setCreateTime(now);
        }
        if (TextUtils.isEmpty(detail.getTitle())) {
            detail.setTitle(ScannerDocumentPojo.timeFromat(now));
        }
        detail.setUpdateTime(now);
        if (detail.getPageList() == null) {
            detail.setPageList(new ArrayList<Page>());
        }
        // Runs before getPages is read below, so the row gets whatever this call leaves.
        detail.calibrationPages();
        ScannerDocument d = new ScannerDocument();
        d.setIdentifier(detail.getIdentifier());
        d.setTitle(detail.getTitle());
        d.setFolderId(detail.getFolderId());
        // A detail with createTime 0 is given the current time.
        d.setCreateTime(detail.getCreateTime() == 0 ? now : detail.getCreateTime());
        d.setUpdateTime(now);
        d.setPages(detail.getPages());
        // The row is replaced before pages.json is written; if writing the file throws, the
        // exception propagates with the row already updated.
        DatabaseManager.insertOrReplace(d);
        writePages(detail.getIdentifier(), detail.getPageList());
        // The reported count is the number of pages just written.
        detail.setPageCount(detail.getPageList().size());
        return detail;
    }

    /** The page with this id in any stored document (the current one first), or null. */
    public static Page findPage(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            return null;
        }
        // Reads each stored document's pages.json in turn, in the order queryAll returns, and
        // stops at the first match.
        for (ScannerDocument d : DatabaseManager.queryAll(ScannerDocument.class)) {
            Page p = ProjectDocDetail.findPage(readPages(d.getIdentifier()), pageId);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /**
     * Depth first: children are removed before their folder, since File.delete does not remove a
     * non-empty directory.
     */
    private static void deleteDir(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteDir(c);
            }
        }
        f.delete();
    }

    public static void removeDocument(String identifier) {
        DatabaseManager.deleteById(ScannerDocument.class, identifier);
        deleteDir(new File(rootDir(), identifier));
        // Walks backwards so removing an entry does not shift the ones still to check; every entry
        // with this identifier is removed.
        List<ScannerDocumentPojo> list = pageModel.getDataList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (identifier.equals(list.get(i).getIdentifier())) {
                list.remove(i);
            }
        }
        // The total is recounted from the table rather than decremented.
        pageModel.setTotalCount((int) DatabaseManager.count(ScannerDocument.class, null, null));
    }

    // ---------- async plumbing ----------

    public interface Work<T> {
        T run() throws Exception;
    }

    public interface Done<T> {
        void done(T result, String error);
    }

    public static <T> void async(final Work<T> work, final Done<T> done) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String error = null;
                try {
                    result = work.run();
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null", so error is never
                    // null on failure, and result is then null.
                    error = String.valueOf(e.getMessage());
                    LogUtils.e(TAG, "work failed: " + e);
                }
                final T r = result;
                final String err = error;
                // done runs on the main thread whether the work succeeded or failed.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        done.done(r, err);
                    }
                });
            }
        });
    }

    /** A document the scanner stored: listed first (its old row dropped), and the change told. */
    public static void stored(ProjectDocDetail detail) {
        List<ScannerDocumentPojo> list = pageModel.getDataList();
        for (int i = list.size() - 1; i >= 0; i--) {
            // Uses the same backward removal as removeDocument, so the document ends up listed
            // once, at the top.
            if (detail.getIdentifier().equals(list.get(i).getIdentifier())) {
                list.remove(i);
            }
        }
        // The pojo is rebuilt from the stored row, so it reflects what was written rather than the
        // passed detail.
        list.add(0, toPojo(DatabaseManager.queryById(ScannerDocument.class, detail.getIdentifier())));
        pageModel.setTotalCount((int) DatabaseManager.count(ScannerDocument.class, null, null));
        changed(detail);
    }

    private static void changed(ProjectDocDetail detail) {
        // The scanner's current document is swapped for the new detail only when the identifiers
        // match.
        ProjectDocDetail current = ScanDataManager.getProjectDocDetail();
        if (detail != null && current != null && detail.getIdentifier().equals(current.getIdentifier())) {
            ScanDataManager.setProjectDocDetail(detail);
        }
        if (detail != null) {
            EventBus.getDefault().post(new ProjectDocUpdateEvent(detail));
        }
        // The list event is posted even when detail is null.
        EventBus.getDefault().post(new DocumentListEvent(pageModel));
    }

    // ---------- the list ----------

    public static PageModel<ScannerDocumentPojo, String> getPageModel() {
        return pageModel;
    }

    public static void resetPage() {
        pageModel = new PageModel<>();
    }

    public static void release() {
        resetPage();
    }

    /** The next count documents, newest change first. */
    public static void loadScannerDocList(Context context, final int count, boolean reload, final DocumentListCallback callback) {
        if (reload) {
            // The reset happens before the worker reads the offset, so a reload starts at row 0.
            resetPage();
        }
        // Filled on the worker and appended to pageModel only in done, on the main thread.
        final List<ScannerDocumentPojo> loaded = new ArrayList<>();
        async(new Work<PageModel<ScannerDocumentPojo, String>>() {
            @Override
            public PageModel<ScannerDocumentPojo, String> run() {
                // The offset is how many documents are already listed; for example, 20 listed and
                // count 20 give the limit text "20,20", newest update first.
                int offset = pageModel.getDataList().size();
                List<ScannerDocument> rows = DatabaseManager.query(ScannerDocument.class, null, null, "update_time DESC",
                        offset + "," + count);
                for (ScannerDocument d : rows) {
                    loaded.add(toPojo(d));
                }
                pageModel.setTotalCount((int) DatabaseManager.count(ScannerDocument.class, null, null));
                return pageModel;
            }
        }, new Done<PageModel<ScannerDocumentPojo, String>>() {
            @Override
            public void done(PageModel<ScannerDocumentPojo, String> result, String error) {
                if (error == null) {
                    for (ScannerDocumentPojo p : loaded) {
                        pageModel.getDataList().add(p);
                        // lastKey ends up as the identifier of the last document appended.
                        pageModel.setLastKey(p.getIdentifier());
                    }
                }
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onLoadFailed(error);
                } else {
                    // result is pageModel itself, with the new documents appended.
                    callback.onLoadSuccess(result);
                }
            }
        });
    }

    public static void getScannerDocDetail(Context context, final String identifier, final DocumentDetailCallback callback) {
        async(new Work<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail run() throws Exception {
                ProjectDocDetail d = readDetail(identifier);
                if (d == null) {
                    throw new Exception("document not found");
                }
                return d;
            }
        }, new Done<ProjectDocDetail>() {
            @Override
            public void done(ProjectDocDetail result, String error) {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onGetDetailFailed(error);
                } else {
                    // Becomes the scanner's current document before the callback runs.
                    ScanDataManager.setProjectDocDetail(result);
                    callback.onGetDetailSuccess(result);
                }
            }
        });
    }

    public static void deleteScannerDoc(Context context, String identifier, DocumentOperationCallback callback) {
        List<String> ids = new ArrayList<>();
        ids.add(identifier);
        batchDeleteScannerDoc(context, ids, callback);
    }

    public static void batchDeleteScannerDoc(Context context, final List<String> identifiers, final DocumentOperationCallback callback) {
        async(new Work<PageModel<ScannerDocumentPojo, String>>() {
            @Override
            public PageModel<ScannerDocumentPojo, String> run() {
                for (String id : identifiers) {
                    // Empty identifiers are skipped and the rest are removed one by one; an
                    // exception stops the loop and is reported through onDeleteFailed.
                    if (!TextUtils.isEmpty(id)) {
                        removeDocument(id);
                    }
                }
                return pageModel;
            }
        }, new Done<PageModel<ScannerDocumentPojo, String>>() {
            @Override
            public void done(PageModel<ScannerDocumentPojo, String> result, String error) {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onDeleteFailed(error);
                } else {
                    callback.onDeleteSuccess(result);
                }
            }
        });
    }

    // ---------- one document ----------

    public interface Change {
        void apply(ProjectDocDetail detail) throws Exception;
    }

    /**
     * Reads the document, lets change edit it and writes it back, all on the worker. Since change
     * runs before writeDetail, a missing document or an exception from change leaves the stored
     * copy as it was.
     */
    public static void change(final String identifier, final Change change, final Done<ProjectDocDetail> done) {
        async(new Work<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail run() throws Exception {
                ProjectDocDetail d = readDetail(identifier);
                if (d == null) {
                    throw new Exception("document not found");
                }
                // Reloaded with loadPages so that a pages.json that cannot be parsed fails the
                // change instead of being overwritten with an empty list.
                d.setPageList(loadPages(identifier));
                change.apply(d);
                return writeDetail(d);
            }
        }, new Done<ProjectDocDetail>() {
            @Override
            public void done(ProjectDocDetail result, String error) {
                if (error == null) {
                    for (ScannerDocumentPojo p : pageModel.getDataList()) {
                        // Cached list entries for this document are patched in place, so the list
                        // matches without a reload.
                        if (p.getIdentifier() != null && p.getIdentifier().equals(result.getIdentifier())) {
                            p.setTitle(result.getTitle());
                            p.setPageCount(result.getPageCount());
                            p.setUpdateTime(result.getUpdateTime());
                            setPreview(p, result.getPageList());
                        }
                    }
                    changed(result);
                }
                // done is called on failure too, with a null result.
                done.done(result, error);
            }
        });
    }

    /**
     * The text is also written to "<pageId>.txt" in the document folder, one entry per line, with
     * null entries as empty lines; for example, ["a", null] gives "a\n\n". A null ocr clears the
     * page's list but leaves its text file path as it was.
     */
    static void setOcr(ProjectDocDetail d, String pageId, List<String> ocr) throws Exception {
        Page page = ProjectDocDetail.findPage(d.getPageList(), pageId);
        if (page == null) {
            // A missing page aborts the whole change, so nothing is written.
            throw new Exception("page not found");
        }
        page.setOcrContentList(ocr);
        if (ocr != null) {
            File f = new File(documentDir(d.getIdentifier()), pageId + ".txt");
            try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
                for (String line : ocr) {
                    w.write(line == null ? "" : line);
                    w.write('\n');
                }
            }
            page.setOcrFilePath(f.getAbsolutePath());
        }
    }

    public static void saveOcrResult(Context context, String identifier, final String pageId, final List<String> ocr,
                                     final SaveResultCallback callback) {
        change(identifier, new Change() {
            @Override
            public void apply(ProjectDocDetail d) throws Exception {
                setOcr(d, pageId, ocr);
            }
        }, new Done<ProjectDocDetail>() {
            @Override
            public void done(ProjectDocDetail result, String error) {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public static void updateTitle(Context context, String identifier, final String title, final UpdateTitleCallback callback) {
        change(identifier, new Change() {
            @Override
            public void apply(ProjectDocDetail d) throws Exception {
                if (TextUtils.isEmpty(title)) {
                    // An empty or null title fails before anything is written.
                    throw new Exception("empty title");
                }
                d.setTitle(title);
            }
        }, new Done<ProjectDocDetail>() {
            @Override
            public void done(ProjectDocDetail result, String error) {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public static void savePages(Context context, String identifier, final List<Page> pages, final SavePagesCallback callback) {
        change(identifier, new Change() {
            @Override
            public void apply(ProjectDocDetail d) {
                // Copies the caller's list and replaces every page with it; a null list stores a
                // document with no pages.
                d.setPageList(pages == null ? new ArrayList<Page>() : new ArrayList<>(pages));
            }
        }, new Done<ProjectDocDetail>() {
            @Override
            public void done(ProjectDocDetail result, String error) {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
