package com.tordenor.document.callback;

import com.tordenor.projectdoc.entity.ProjectDocDetail;

/** Result of a scanned-document operation of DocumentRepository. */
public interface SaveDocumentCallback {
    void onSuccess(ProjectDocDetail projectDocDetail);

    void onFailure(String msg);
}
