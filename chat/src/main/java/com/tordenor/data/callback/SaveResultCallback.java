package com.tordenor.data.callback;

import com.tordenor.projectdoc.entity.ProjectDocDetail;

/** Result of a scanned-document operation of DocumentRepository. */
public interface SaveResultCallback {
    void onSuccess(ProjectDocDetail projectDocDetail);

    void onFailed(String errMsg);
}
