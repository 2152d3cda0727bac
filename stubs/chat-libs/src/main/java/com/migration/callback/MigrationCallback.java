// Stand-in for com.migration.callback.MigrationCallback (a private data-migration library, not
// served): told whether there is room for a backup of the app's data.
package com.migration.callback;

public interface MigrationCallback {
    void onAvailableStorageResult(boolean isEnough, long migrationSize, long availableStorageSize);
}
