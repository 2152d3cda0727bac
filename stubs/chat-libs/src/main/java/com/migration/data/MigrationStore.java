// Stand-in for com.migration.data.MigrationStore (private migration library, not served): where
// the backup archive lives (a folder on the shared storage, so that it outlives the app's data).
package com.migration.data;

import android.os.Environment;

import java.io.File;

public class MigrationStore {
    private static volatile String migrationPath;

    /** The folder holding the backup archive. */
    public static String getMigrationPath() {
        if (migrationPath == null) {
            File base = Environment.getExternalStorageDirectory();
            migrationPath = new File(base != null ? base : new File(System.getProperty("java.io.tmpdir")), ".migration").getAbsolutePath();
        }
        return migrationPath;
    }

    public static File getZipFile() {
        return new File(getMigrationPath(), "migration.zip");
    }
}
