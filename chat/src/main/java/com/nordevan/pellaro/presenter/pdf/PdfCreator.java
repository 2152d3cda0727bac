/*
 * Turns scanned page ids into picture paths and hands them to the ocr PdfCreator, which writes one
 * page per picture on its background thread. That class's callbacks are passed on as
 * onCreateSuccess and onCreateFailed, so the results arrive on that background thread.
 */
package com.nordevan.pellaro.presenter.pdf;

import android.content.Context;

import com.tordenor.data.DocumentRepository;
import com.tordenor.projectdoc.entity.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a PDF of a scanned document's pages, given by page id (each page's finished picture, one a page).
 */
public class PdfCreator {

    public interface PdfCreatorCallback {
        void onCreateSuccess(String filePath, String fileName);

        void onCreateFailed(String errMsg);
    }

    private PdfCreatorCallback callback;
    private final Context context;

    public PdfCreator(PdfCreatorCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void createPdf(final List<String> pageIds, final String dir, final String title) {
        // Only onFailure is overridden; the inner class also calls onFailed, which is left as an
        // empty default, so each failure is passed on once.
        com.nordevan.pellaro.presenter.ocr.PdfCreator creator = new com.nordevan.pellaro.presenter.ocr.PdfCreator(
                new com.nordevan.pellaro.presenter.ocr.PdfCreator.PdfCreatorCallback() {
                    @Override
                    public void onSuccess(String filePath, String fileName) {
                        if (callback != null) {
                            callback.onCreateSuccess(filePath, fileName);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        if (callback != null) {
                            callback.onCreateFailed(errMsg);
                        }
                    }
                });
        List<String> paths = new ArrayList<>();
        if (pageIds != null) {
            for (String id : pageIds) {
                // Ids with no stored page are skipped without an error.
                Page page = DocumentRepository.findPage(id);
                if (page == null) {
                    continue;
                }
                // The page's result picture is used when its file exists; otherwise the content
                // picture is used. That path is not checked here, but writeImages skips pictures
                // it cannot decode.
                String p = page.getResultFilePath();
                if (p == null || !new File(p).isFile()) {
                    p = page.getContentFilePath();
                }
                if (p != null) {
                    paths.add(p);
                }
            }
        }
        // An empty list is still passed on, and the creator reports it as a "no page" failure
        // through the callback.
        creator.createPdf(paths, dir, title);
    }

    public void release() {
        callback = null;
    }
}
