package com.tordenor.document;

import android.content.Context;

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

    private DocumentRepository() {
    }

    public static void loadDetail(Context context, final String identifier, final DocumentDetailCallback callback) {
        com.tordenor.data.DocumentRepository.async(new com.tordenor.data.DocumentRepository.Work<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail run() throws Exception {
                ProjectDocDetail d = com.tordenor.data.DocumentRepository.readDetail(identifier);
                if (d == null) {
                    throw new Exception("document not found");
                }
                return d;
            }
        }, new com.tordenor.data.DocumentRepository.Done<ProjectDocDetail>() {
            @Override
            public void done(ProjectDocDetail result, String error) {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    com.nordevan.pellaro.manager.scan.ScanDataManager.setProjectDocDetail(result);
                    callback.onSuccess(result);
                }
            }
        });
    }

    public static void renameDocument(Context context, String identifier, String title, final RenameDocumentCallback callback) {
        com.tordenor.data.DocumentRepository.updateTitle(context, identifier, title,
                new com.tordenor.data.callback.UpdateTitleCallback() {
                    @Override
                    public void onSuccess(ProjectDocDetail projectDocDetail) {
                        if (callback != null) {
                            callback.onSuccess(projectDocDetail);
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        if (callback != null) {
                            callback.onFailure(errMsg);
                        }
                    }
                });
    }

    public static void saveDocumentPages(Context context, String identifier, List<Page> pages, final SaveDocumentCallback callback) {
        com.tordenor.data.DocumentRepository.savePages(context, identifier, pages,
                new com.tordenor.data.callback.SavePagesCallback() {
                    @Override
                    public void onSuccess(ProjectDocDetail projectDocDetail) {
                        if (callback != null) {
                            callback.onSuccess(projectDocDetail);
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        if (callback != null) {
                            callback.onFailure(errMsg);
                        }
                    }
                });
    }

    public static void deleteDocument(Context context, String identifier, final DocumentOperationCallback callback) {
        com.tordenor.data.DocumentRepository.deleteScannerDoc(context, identifier,
                new com.tordenor.data.callback.DocumentOperationCallback() {
                    @Override
                    public void onDeleteSuccess(PageModel<ScannerDocumentPojo, String> pageModel) {
                        if (callback != null) {
                            callback.onSuccess(pageModel);
                        }
                    }

                    @Override
                    public void onDeleteFailed(String msg) {
                        if (callback != null) {
                            callback.onFailure(msg);
                        }
                    }
                });
    }

    public static void updateOcrResult(Context context, String identifier, String pageId, List<String> ocr,
                                       final SaveResultCallback callback) {
        com.tordenor.data.DocumentRepository.saveOcrResult(context, identifier, pageId, ocr,
                new com.tordenor.data.callback.SaveResultCallback() {
                    @Override
                    public void onSuccess(ProjectDocDetail projectDocDetail) {
                        if (callback != null) {
                            callback.onSuccess(projectDocDetail);
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        if (callback != null) {
                            callback.onFailed(errMsg);
                        }
                    }
                });
    }
}
