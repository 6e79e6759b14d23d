// Stand-in for Room's SupportSQLiteOpenHelper (and its nested Factory) under the name
// androidx/room/DatabaseConfig.java uses. DatabaseConfig only holds a factory as a field type and
// nothing calls either interface, so both stay empty.
package sqlite;

public interface OpenHelper {

    /** Stand-in for SupportSQLiteOpenHelper.Factory: the type of DatabaseConfig.openHelperFactory. */
    interface OpenHelperFactory {
    }
}
