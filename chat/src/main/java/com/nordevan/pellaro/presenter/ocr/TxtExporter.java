/*
 * Writes a text into a UTF-8 .txt file on a new background thread, then reports the file's path
 * and name, or the error, to the callback from that thread.
 */
package com.nordevan.pellaro.presenter.ocr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Writes a recognised text into a UTF-8 .txt file in the Download folder; its own thread tells the callback. */
public class TxtExporter {

    public interface TxtExportCallback {
        void onSuccess(String filePath, String fileName);

        void onFailure(String errMsg);
    }

    /**
     * Nulled by release(); each report reads it into a local first, because the write runs on
     * another thread.
     */
    private TxtExportCallback callback;

    public TxtExporter(TxtExportCallback callback) {
        this.callback = callback;
    }

    public TxtExporter(TxtExportCallback callback, android.content.Context context) {
        this(callback);
    }

    public void createTxt(final String content, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null folder sends the file to the Download folder, and the name is made unique
                // as for PDFs.
                File out = PdfCreator.target(null, title, ".txt");
                // The encoding is fixed to UTF-8 whatever the platform default is. A null content
                // writes an empty file.
                try (Writer w = new OutputStreamWriter(new FileOutputStream(out), "UTF-8")) {
                    w.write(content == null ? "" : content);
                } catch (Exception e) {
                    // Removes a partly written file before the failure is reported.
                    out.delete();
                    TxtExportCallback cb = callback;
                    if (cb != null) {
                        cb.onFailure(String.valueOf(e.getMessage()));
                    }
                    return;
                }
                TxtExportCallback cb = callback;
                if (cb != null) {
                    cb.onSuccess(out.getAbsolutePath(), out.getName());
                }
            }
        }, "txt-export").start();
    }

    public void release() {
        callback = null;
    }
}
