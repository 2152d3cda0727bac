/*
 * Lists the app's database files for the Stetho inspector. SQLite side files ending in -journal,
 * -wal or -shm are skipped. With no application context it returns an empty list.
 */
package com.nordevan.pellaro.stetho;

import android.content.Context;

import com.facebook.stetho.inspector.database.DatabaseFilesProvider;
import com.nordevan.pellaro.VanishApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database files for the debug inspector (journal files left out).
 */
public class MyDatabaseFilesProvider implements DatabaseFilesProvider {

    @Override
    public List<File> getDatabaseFiles() {
        List<File> files = new ArrayList<>();
        Context c = VanishApplication.getAppContext();
        if (c == null) {
            return files;
        }
        for (String name : c.databaseList()) {
            // These are rollback and write-ahead-log companions of a database, not databases of
            // their own.
            if (name.endsWith("-journal") || name.endsWith("-wal") || name.endsWith("-shm")) {
                continue;
            }
            files.add(c.getDatabasePath(name));
        }
        return files;
    }
}
