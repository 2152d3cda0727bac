// Stand-in for com.migration.callback.adapter.SimpleMigrationCallback (private migration library,
// not served): the callbacks of a backup, all empty by default.
package com.migration.callback.adapter;

import com.migration.callback.MigrationCallback;

public class SimpleMigrationCallback implements MigrationCallback {
    @Override
    public void onAvailableStorageResult(boolean isEnough, long migrationSize, long availableStorageSize) {
    }

    public void onDataEmpty() {
    }

    public void onProgress(double percent) {
    }

    public void onError(Throwable e) {
    }

    public void onSuccess() {
    }

    public void onCancel() {
    }
}
