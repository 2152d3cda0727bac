/*
 * Supplies Stetho with Chrome DevTools inspector modules. It returns the default module set built
 * from the stored context, plus a SQLite database driver. The driver gets its database files from
 * MyDatabaseFilesProvider and its connections from Stetho's default connection provider.
 */
package com.nordevan.pellaro.stetho;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.inspector.database.DefaultDatabaseConnectionProvider;
import com.facebook.stetho.inspector.database.SqliteDatabaseDriver;
import com.facebook.stetho.inspector.protocol.ChromeDevtoolsDomain;

/**
 * Chrome Devtools增加对DB的支持 */
public class DataInspectorModulesProvider implements InspectorModulesProvider {

    private Context mContext;

    public DataInspectorModulesProvider(Context context) {
        mContext = context;
    }

    @Override
    public Iterable<ChromeDevtoolsDomain> get() {
        // A new driver is created on every get() call, and nothing is cached between calls.
        SqliteDatabaseDriver sqliteDatabaseDriver =
                new SqliteDatabaseDriver(mContext, new MyDatabaseFilesProvider(), new
                        DefaultDatabaseConnectionProvider());

        return new Stetho.DefaultInspectorModulesBuilder(mContext)
                .provideDatabaseDriver(sqliteDatabaseDriver)
                .finish();
    }
}
