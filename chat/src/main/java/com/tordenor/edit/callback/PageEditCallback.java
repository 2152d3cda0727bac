package com.tordenor.edit.callback;

import com.tordenor.projectdoc.entity.ProjectDocDetail;

/** Result of saving an edited page. */
public interface PageEditCallback {
    void onSuccess(ProjectDocDetail projectDocDetail);

    void onFailure(String errorMsg);
}
