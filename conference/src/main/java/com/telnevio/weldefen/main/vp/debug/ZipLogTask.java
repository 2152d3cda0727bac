package com.telnevio.weldefen.main.vp.debug;

import com.telnevio.core.utils.Logger2;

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
        String zipPath = Logger2.getFileManager().getFile(filename).getAbsolutePath();

        // Writes log.zip through the logger's file manager. ZipCompleteHandler opens the file by
        // the same name.
        return Logger2.getFileManager().zipFile(zipPath);
    }
}
