// Stand-in for Room's RoomTrackingLiveData, which androidx/room/InvalidationLiveDataContainer.java
// creates: a LiveData whose value is the result of a Callable run on the database's query (or
// transaction) executor, re-run while observed whenever one of its tables is invalidated.
package androidx.room;

import androidx.lifecycle.LiveData;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

class RoomTrackingLiveData<T> extends LiveData<T> {
    private final RoomDatabase database;
    private final InvalidationLiveDataContainer container;
    private final boolean inTransaction;
    private final Callable<T> computeFunction;
    private final String[] tables;
    private final Runnable onInvalidated = this::compute;

    RoomTrackingLiveData(RoomDatabase database, InvalidationLiveDataContainer container, boolean inTransaction,
            Callable<T> computeFunction, String[] tables) {
        this.database = database;
        this.container = container;
        this.inTransaction = inTransaction;
        this.computeFunction = computeFunction;
        this.tables = tables;
    }

    @Override
    protected void onActive() {
        container.addObserver(this);
        database.addInvalidationObserver(tables, onInvalidated);
        compute();
    }

    @Override
    protected void onInactive() {
        container.removeObserver(this);
        database.removeInvalidationObserver(onInvalidated);
    }

    /**
     * Every call queues its own run, so runs can overlap and repeat, whereas Room's version uses
     * invalid and computing flags to merge them into one pass.
     */
    private void compute() {
        Executor executor = inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor();
        executor.execute(() -> {
            T value;
            try {
                value = computeFunction.call();
            } catch (Exception e) {
                throw new RuntimeException("Exception while computing database live data.", e);
            }
            postValue(value);
        });
    }
}
