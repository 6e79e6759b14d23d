// Stand-in for Room's RoomDatabase: only the nested types androidx/room/DatabaseConfig.java names,
// plus the executors and the table-invalidation hook that RoomTrackingLiveData (the stand-in
// LiveData that InvalidationLiveDataContainer creates) needs.
package androidx.room;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;

public abstract class RoomDatabase {

    /** Stand-in for RoomDatabase.JournalMode. */
    public enum JournalMode {
        AUTOMATIC,
        TRUNCATE,
        WRITE_AHEAD_LOGGING
    }

    /** Stand-in for RoomDatabase.Callback: only held in DatabaseConfig.callbacks. */
    public abstract static class Callback {
    }

    private final Executor queryExecutor;
    private final Executor transactionExecutor;

    /** Invalidation callbacks keyed by identity, each with the lower-cased tables it watches. */
    private final Map<Runnable, Set<String>> invalidationObservers = new LinkedHashMap<>();

    protected RoomDatabase(@NonNull DatabaseConfig config) {
        this.queryExecutor = config.queryExecutor;
        this.transactionExecutor = config.transactionExecutor;
    }

    public Executor getQueryExecutor() {
        return queryExecutor;
    }

    public Executor getTransactionExecutor() {
        return transactionExecutor;
    }

    /** Runs onInvalidated whenever one of tables is named in invalidateTables (case-insensitive). */
    void addInvalidationObserver(String[] tables, Runnable onInvalidated) {
        Set<String> names = new TreeSet<>();
        for (String table : tables) {
            names.add(table.toLowerCase(Locale.US));
        }
        synchronized (invalidationObservers) {
            invalidationObservers.put(onInvalidated, names);
        }
    }

    void removeInvalidationObserver(Runnable onInvalidated) {
        synchronized (invalidationObservers) {
            invalidationObservers.remove(onInvalidated);
        }
    }

    /** Tells every observer watching at least one of tables that its data changed. */
    public void invalidateTables(String... tables) {
        List<Runnable> toRun = new ArrayList<>();
        synchronized (invalidationObservers) {
            for (Map.Entry<Runnable, Set<String>> entry : invalidationObservers.entrySet()) {
                for (String table : tables) {
                    if (entry.getValue().contains(table.toLowerCase(Locale.US))) {
                        toRun.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }
}
