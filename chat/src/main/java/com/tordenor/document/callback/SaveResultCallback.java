package com.tordenor.document.callback;

/** Result of saving a page's recognised text. */
public interface SaveResultCallback extends com.tordenor.data.callback.SaveResultCallback {
}
