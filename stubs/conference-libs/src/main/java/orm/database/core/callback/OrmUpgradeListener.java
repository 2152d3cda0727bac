// Stand-in for the ORM library's orm.database.core.callback.OrmUpgradeListener (not served by any registry):
// told when the database file is created or its version changes.
package orm.database.core.callback;

import android.database.sqlite.SQLiteDatabase;

public interface OrmUpgradeListener {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
