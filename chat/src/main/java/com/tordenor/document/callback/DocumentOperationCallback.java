package com.tordenor.document.callback;

import com.tordenor.database.biz.model.PageModel;
import com.tordenor.database.biz.pojo.ScannerDocumentPojo;

/** Result of deleting a scanned document: the list as it is afterwards. */
public interface DocumentOperationCallback {
    void onSuccess(PageModel<ScannerDocumentPojo, String> pageModel);

    void onFailure(String msg);
}
