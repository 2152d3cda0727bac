package com.tordenor.document.callback;

import com.tordenor.projectdoc.entity.ProjectDocDetail;

/** Result of saving a page's recognised text. */
public interface SaveResultCallback {
    void onSuccess(ProjectDocDetail projectDocDetail);

    void onFailed(String errorMsg);
}
