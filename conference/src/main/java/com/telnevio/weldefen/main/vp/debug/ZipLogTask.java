/*
 * Asks the logger's file manager to zip into the absolute path of log.zip and returns its success
 * flag. It runs on the background executor, and ZipCompleteHandler then looks up the same file
 * name.
 */
package com.telnevio.weldefen.main.vp.debug;

import com.telnevio.core.utils.Logger;

import java.util.concurrent.Callable;

class ZipLogTask implements Callable<Boolean> {
    private final DebugPresenter presenter;

    ZipLogTask(DebugPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Boolean call() {
        String tag = "log";
        String filename = tag + ".zip";
        String zipPath = Logger.getFileManager().getFile(filename).getAbsolutePath();

        return Logger.getFileManager().zipFile(zipPath);
    }
}
