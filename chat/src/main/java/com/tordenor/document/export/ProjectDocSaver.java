package com.tordenor.document.export;

import android.content.Context;

import java.util.List;

/** The document page screen's exporter (see {@link com.tordenor.data.export.ProjectDocSaver}). */
public class ProjectDocSaver extends com.tordenor.data.export.ProjectDocSaver {

    public interface DocSaveListener {
        void onComplete();

        void onError(String msg);

        void onProgress(String msg);

        void onSuccess(String msg);
    }

    public ProjectDocSaver(final DocSaveListener listener) {
        super(new com.tordenor.data.export.ProjectDocSaver.DocSaveListener() {
            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onFailed(String errMsg) {
                listener.onError(errMsg);
            }

            @Override
            public void onProgress(String title) {
                listener.onProgress(title);
            }

            @Override
            public void onSaved(String toastMsg) {
                listener.onSuccess(toastMsg);
            }
        });
    }

    public void saveImages(List<String> entries, Context context) {
        saveToLocal(entries, context);
    }

    public void exportImages(List<String> entries, String title) {
        uploadFiles(entries, title);
    }

    public void shareImages(List<String> entries, Context context, String title) {
        shareFiles(context, entries, title);
    }

    public void saveFile(Context context, String path) {
        shareFile(context, path);
    }

    public void saveFileWithType(String path, String title, int type) {
        uploadFile(path, title, type);
    }
}
