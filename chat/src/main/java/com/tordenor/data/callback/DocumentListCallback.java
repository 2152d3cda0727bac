/*
 * Callback that receives either the page model of scanned documents loaded so far or a failure
 * message.
 */
package com.tordenor.data.callback;

import com.tordenor.database.biz.model.PageModel;
import com.tordenor.database.biz.pojo.ScannerDocumentPojo;

/** The scanned documents loaded so far. */
public interface DocumentListCallback {
    void onLoadSuccess(PageModel<ScannerDocumentPojo, String> pageModel);

    void onLoadFailed(String msg);
}
