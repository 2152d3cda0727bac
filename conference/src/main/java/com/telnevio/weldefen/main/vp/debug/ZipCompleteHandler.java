/*
 * Continues on the UI thread after ZipLogTask. If zipping succeeded, it uploads log.zip from the
 * logger's file manager; otherwise it reports a zip failure to the view.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.telnevio.core.utils.Logger;

import java.io.File;

class ZipCompleteHandler implements Continuation<Boolean, Void> {
    private final DebugPresenter presenter;
    private final Context context;

    ZipCompleteHandler(DebugPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public Void then(Task<Boolean> task) {
        if (task.getResult()) {
            // The name must match the one ZipLogTask zipped into.
            File file = Logger.getFileManager().getFile("log.zip");

            presenter.uploadFile(context, file);
        } else {
            if (presenter.isViewAttached()) {
                presenter.view.onUploadFailed("压缩文件失败");
            }
        }
        return null;
    }
}
