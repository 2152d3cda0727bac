/*
 * Static facade for the document screens: each method forwards to the store's method of the same
 * purpose and turns the store's callback into the screen-side callback, mapping success to
 * onSuccess and failure to onFailure with the same payload. The adapters add no thread switch, so
 * results arrive on whatever thread the store calls back on. A null callback fails only when the
 * result arrives, not at the call.
 */
package com.tordenor.document;

import android.content.Context;

import com.tordenor.data.callback.SavePagesCallback;
import com.tordenor.data.callback.UpdateTitleCallback;
import com.tordenor.database.biz.model.PageModel;
import com.tordenor.database.biz.pojo.ScannerDocumentPojo;
import com.tordenor.document.callback.DocumentDetailCallback;
import com.tordenor.document.callback.DocumentOperationCallback;
import com.tordenor.document.callback.RenameDocumentCallback;
import com.tordenor.document.callback.SaveDocumentCallback;
import com.tordenor.document.callback.SaveResultCallback;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.ProjectDocDetail;

import java.util.List;

/** The scanned documents as the document screens ask for them (the store is com.tordenor.data.DocumentRepository). */
public class DocumentRepository {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private DocumentRepository() {
    }

    public static void loadDetail(Context context, String identifier, final DocumentDetailCallback callback) {
        // Fully qualified because a screen-side DocumentDetailCallback is imported under the same
        // simple name.
        com.tordenor.data.DocumentRepository.getScannerDocDetail(context, identifier,
                new com.tordenor.data.callback.DocumentDetailCallback() {
                    @Override
                    public void onGetDetailSuccess(ProjectDocDetail projectDocDetail) {
                        callback.onSuccess(projectDocDetail);
                    }

                    @Override
                    public void onGetDetailFailed(String msg) {
                        callback.onFailure(msg);
                    }
                });
    }

    public static void renameDocument(Context context, String identifier, String title, final RenameDocumentCallback callback) {
        // onFailed from the store becomes onFailure, with the error text unchanged.
        com.tordenor.data.DocumentRepository.updateTitle(context, identifier, title, new UpdateTitleCallback() {
            @Override
            public void onSuccess(ProjectDocDetail projectDocDetail) {
                callback.onSuccess(projectDocDetail);
            }

            @Override
            public void onFailed(String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    public static void saveDocumentPages(Context context, String identifier, List<Page> pages, final SaveDocumentCallback callback) {
        // The page list goes to the store as given; the saved detail comes back through onSuccess.
        com.tordenor.data.DocumentRepository.savePages(context, identifier, pages, new SavePagesCallback() {
            @Override
            public void onSuccess(ProjectDocDetail projectDocDetail) {
                callback.onSuccess(projectDocDetail);
            }

            @Override
            public void onFailed(String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    public static void deleteDocument(Context context, String identifier, final DocumentOperationCallback callback) {
        // On success the caller gets the page model the store reports after deleting, so it can
        // refresh its list from it.
        com.tordenor.data.DocumentRepository.deleteScannerDoc(context, identifier,
                new com.tordenor.data.callback.DocumentOperationCallback() {
                    @Override
                    public void onDeleteSuccess(PageModel<ScannerDocumentPojo, String> pageModel) {
                        callback.onSuccess(pageModel);
                    }

                    @Override
                    public void onDeleteFailed(String msg) {
                        callback.onFailure(msg);
                    }
                });
    }

    public static void updateOcrResult(Context context, String identifier, String pageId, List<String> ocr,
                                       SaveResultCallback callback) {
        // No adapter here: the caller's callback goes straight to the store.
        com.tordenor.data.DocumentRepository.saveOcrResult(context, identifier, pageId, ocr, callback);
    }
}
