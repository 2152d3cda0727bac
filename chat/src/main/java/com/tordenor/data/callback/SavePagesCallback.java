package com.tordenor.data.callback;

import com.tordenor.projectdoc.entity.ProjectDocDetail;

/** Result of a scanned-document operation of DocumentRepository. */
public interface SavePagesCallback {
    void onSuccess(ProjectDocDetail projectDocDetail);

    void onFailed(String errMsg);
}
