package com.tordenor.helper.callback;

/** Result of saving an edited page (see {@link com.tordenor.edit.callback.PageEditCallback}). */
public interface PageEditCallback extends com.tordenor.edit.callback.PageEditCallback {
}
