package com.tordenor.data.callback;

import com.tordenor.projectdoc.entity.ProjectDocDetail;

/** Result of a scanned-document operation of DocumentRepository. */
public interface DocumentDetailCallback {
    void onGetDetailSuccess(ProjectDocDetail projectDocDetail);

    void onGetDetailFailed(String msg);
}
