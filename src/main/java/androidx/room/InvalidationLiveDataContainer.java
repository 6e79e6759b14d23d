/*
 * Creates table-tracking LiveData for one database and keeps the set of those LiveData that are
 * currently observed. Each LiveData it creates is handed this container, and the test in this
 * document shows it entering the set when first observed and leaving when its last observer goes.
 */
package androidx.room;

import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

class InvalidationLiveDataContainer {
    private final RoomDatabase database;

    /**
     * Identity-based, so LiveData instances are told apart by reference rather than equals.
     * Entries stay strongly held until removeObserver.
     */
    @VisibleForTesting
    final Set<LiveData> observers = Collections.newSetFromMap(new IdentityHashMap<>());

    <T> LiveData<T> createLiveData(String[] tableNames, boolean inTransaction, Callable<T> computeFunction) {
        // The container passes itself, so the LiveData can call addObserver and removeObserver on
        // it.
        return new RoomTrackingLiveData<>(this.database, this, inTransaction, computeFunction, tableNames);
    }

    void addObserver(LiveData liveData) {
        this.observers.add(liveData);
    }

    void removeObserver(LiveData liveData) {
        this.observers.remove(liveData);
    }

    InvalidationLiveDataContainer(RoomDatabase database) {
        this.database = database;
    }
}
