package com.tordenor.document.saver;

import android.content.Context;

import java.util.List;

/** The recognised-text screen's exporter (see {@link com.tordenor.data.export.ProjectDocSaver}). */
public class ProjectDocSaver extends com.tordenor.data.export.ProjectDocSaver {

    public interface DocSaveListener {
        void onStart();

        void onError(String errMsg);

        void onProgress(String msg);

        void onSuccess(String fileId);
    }

    public ProjectDocSaver(final DocSaveListener listener) {
        super(new com.tordenor.data.export.ProjectDocSaver.DocSaveListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFailed(String errMsg) {
                listener.onError(errMsg);
            }

            @Override
            public void onProgress(String title) {
                listener.onStart();
                listener.onProgress(title);
            }

            @Override
            public void onSaved(String toastMsg) {
                listener.onSuccess(toastMsg == null ? "" : toastMsg);
            }
        });
    }

    public void exportLocal(List<String> entries, Context context) {
        saveToLocal(entries, context);
    }

    public void exportToDrive(Context context, List<String> entries, String title) {
        uploadFiles(entries, title);
    }

    public void exportToApp(Context context, String path) {
        shareFile(context, path);
    }

    public void exportToGroup(String path, String title, int type) {
        uploadFile(path, title, type);
    }
}
