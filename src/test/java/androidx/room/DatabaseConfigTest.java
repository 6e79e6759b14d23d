/*
 * Checks DatabaseConfig.canMigrate against its flags. Migration needs requireMigration on; an
 * allowed downgrade refuses a given version above the current one; a version in the legacy set is
 * refused, and a null set behaves like an empty one; the multi-instance flag changes nothing.
 * Every case is built through config, which other tests also use.
 */
package androidx.room;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConfigTest {

    /**
     * Fixes every other constructor argument; the two Runnable::run arguments run their tasks on
     * the calling thread.
     */
    static DatabaseConfig config(boolean requireMigration, boolean multiInstance, boolean allowDowngrade,
            Set<Integer> legacy, Executor queryExecutor) {
        return new DatabaseConfig(RuntimeEnvironment.getApplication(), "words.db",
                configuration -> null, RoomDatabase.JournalMode.AUTOMATIC,
                null, false, queryExecutor, Runnable::run, Runnable::run, requireMigration, multiInstance,
                allowDowngrade, legacy, null, null);
    }

    private static boolean canMigrate(boolean requireMigration, boolean allowDowngrade, Set<Integer> legacy,
            int given, int current) {
        // Multi-instance is always false and the executor runs tasks inline, so only the three
        // migration inputs vary.
        return config(requireMigration, false, allowDowngrade, legacy, Runnable::run).canMigrate(given, current);
    }

    @Test
    public void allowedDowngradeRefusesAGivenVersionAboveTheCurrentOne() {
        // Going from 3 to 2 is refused only when the downgrade flag is set; going up from 1 to 2
        // still passes with it set.
        assertFalse(canMigrate(true, true, null, 3, 2));
        assertTrue(canMigrate(true, false, null, 3, 2));
        assertTrue(canMigrate(true, true, null, 1, 2));
    }

    @Test
    public void legacyVersionsAreRefusedAndNullCountsAsEmpty() {
        // Version 2 is refused while it is in the legacy set and accepted once the set holds only
        // 1.
        assertFalse(canMigrate(true, false, Set.of(1, 2), 2, 3));
        assertTrue(canMigrate(true, false, Set.of(1), 2, 3));
        assertTrue(canMigrate(true, false, null, 2, 3));
    }

    @Test
    public void nothingMigratesWithRequireMigrationOffWhateverMultiInstanceInvalidationSays() {
        assertFalse(canMigrate(false, false, null, 2, 3));
        assertFalse(canMigrate(false, false, Set.of(1), 2, 3));
        // Multi-instance on does not rescue requireMigration off, and does not block it when on.
        assertFalse(config(false, true, false, null, Runnable::run).canMigrate(2, 3));
        assertTrue(config(true, true, false, null, Runnable::run).canMigrate(2, 3));
    }
}
