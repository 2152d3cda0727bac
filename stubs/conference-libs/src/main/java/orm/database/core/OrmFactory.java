// Stand-in for the ORM library's orm.database.core.OrmFactory (not served by any registry):
// opens the database a config describes.
package orm.database.core;

public class OrmFactory {

    public static OrmDatabase create(OrmConfig config) {
        return new OrmDatabase(config);
    }
}
