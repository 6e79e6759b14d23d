/*
 * Holds the settings passed through one constructor, in fields that are all public final except
 * the private legacy version set, which only canMigrate reads. The constructor stores each
 * argument as given and runs no checks, so the nullness annotations are not enforced here.
 * canMigrate combines requireMigration, allowDowngrade and the legacy version set into a single
 * yes or no for a pair of versions.
 */
package androidx.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class DatabaseConfig {
    @NonNull
    public final RoomDatabase.JournalMode journalMode;

    @NonNull
    public final SupportSQLiteOpenHelper.Factory openHelperFactory;

    @Nullable
    public final String databaseName;

    @Nullable
    public final File prepackagedFile;

    @NonNull
    public final Executor transactionExecutor;

    @Nullable
    public final List<RoomDatabase.Callback> callbacks;

    public final boolean requireMigration;
    @NonNull
    public final Executor taskExecutor;

    /**
     * May be null, and canMigrate then treats it like an empty set, so no version counts as
     * legacy.
     */
    private final Set<Integer> legacyVersions;

    public final boolean allowDowngrade;

    @NonNull
    public final Context context;

    /**
     * Unlike the other two executors, this one carries no nullness annotation.
     */
    public final Executor queryExecutor;

    public final boolean multiInstanceInvalidation;

    public final boolean allowMainThreadQueries;

    @Nullable
    public final String databaseFilePath;

    /**
     * The sqliteOpenHelperFactory argument becomes openHelperFactory. The lists and sets are kept
     * as the same objects the caller passed, so later changes by the caller show through here.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public DatabaseConfig(
            @NonNull Context context,
            @Nullable String databaseName,
            @NonNull SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory,
            @NonNull RoomDatabase.JournalMode journalMode,
            @Nullable List<RoomDatabase.Callback> callbacks,
            boolean allowMainThreadQueries,
            Executor queryExecutor,
            @NonNull Executor transactionExecutor,
            @NonNull Executor taskExecutor,
            boolean requireMigration,
            boolean multiInstanceInvalidation,
            boolean allowDowngrade,
            @Nullable Set<Integer> legacyVersions,
            @Nullable String databaseFilePath,
            @Nullable File prepackagedFile) {
        this.openHelperFactory = sqliteOpenHelperFactory;
        this.context = context;
        this.databaseName = databaseName;
        this.journalMode = journalMode;
        this.callbacks = callbacks;
        this.allowMainThreadQueries = allowMainThreadQueries;
        this.queryExecutor = queryExecutor;
        this.transactionExecutor = transactionExecutor;
        this.taskExecutor = taskExecutor;
        this.requireMigration = requireMigration;
        this.multiInstanceInvalidation = multiInstanceInvalidation;
        this.allowDowngrade = allowDowngrade;
        this.legacyVersions = legacyVersions;
        this.databaseFilePath = databaseFilePath;
        this.prepackagedFile = prepackagedFile;
    }

    /**
     * Returns true only when requireMigration is set and given is not in legacyVersions.
     * The exception is when given exceeds current while allowDowngrade is set, which returns
     * false. For example, given 3, current 2 and allowDowngrade true gives false.
     */
    public boolean canMigrate(int given, int current) {
        // This test runs first, so a downgrade with allowDowngrade set gives false even when
        // requireMigration is true and the version is not legacy.
        if (given > current && allowDowngrade) {
            return false;
        }
        if (requireMigration) {
            // With given 5, requireMigration true and legacyVersions {5}, this test fails and the
            // method falls through to false.
            if (legacyVersions == null || !legacyVersions.contains(given)) {
                return true;
            }
        }
        return false;
    }
}
