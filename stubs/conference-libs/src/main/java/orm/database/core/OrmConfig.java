// Stand-in for the ORM library's orm.database.core.OrmConfig (not served by any registry):
// where the database file lives, its version and the upgrade listener.
package orm.database.core;

import android.content.Context;

import orm.database.core.callback.OrmUpgradeListener;

public class OrmConfig {

    private final Context context;
    private final String directory;
    private final String fileName;
    private int version = 1;
    private OrmUpgradeListener upgradeListener;

    public OrmConfig(Context context, String directory, String fileName) {
        this.context = context;
        this.directory = directory;
        this.fileName = fileName;
    }

    public Context getContext() {
        return context;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public OrmUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    public void setUpgradeListener(OrmUpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }
}
