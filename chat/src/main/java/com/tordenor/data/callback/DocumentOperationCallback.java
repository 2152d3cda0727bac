package com.tordenor.data.callback;

import com.tordenor.database.biz.model.PageModel;
import com.tordenor.database.biz.pojo.ScannerDocumentPojo;

/** Result of deleting scanned documents: the list as it is afterwards. */
public interface DocumentOperationCallback {
    void onDeleteSuccess(PageModel<ScannerDocumentPojo, String> pageModel);

    void onDeleteFailed(String msg);
}
