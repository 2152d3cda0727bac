// Stand-in for com.migration.callback.adapter.SimpleRestoreCallback (private migration library,
// not served): the callbacks of a restore, all empty by default.
package com.migration.callback.adapter;

import com.migration.callback.MigrationCallback;

public class SimpleRestoreCallback implements MigrationCallback {
    @Override
    public void onAvailableStorageResult(boolean isEnough, long migrationSize, long availableStorageSize) {
    }

    public void onDataEmpty() {
    }

    public void onProgress(double percent) {
    }

    public void onError(Throwable e) {
    }

    public void onStorageChecked(boolean isEnough) {
    }

    public void onSuccess() {
    }

    public void onCancel() {
    }
}
