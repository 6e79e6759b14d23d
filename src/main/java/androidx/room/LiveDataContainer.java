package androidx.room;

import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

class LiveDataContainer {
    private final RoomDatabase database;

    /**
     * Identity-based, so LiveData instances are told apart by reference rather than equals.
     * Entries stay strongly held until removeObserver.
     */
    @VisibleForTesting
    final Set<LiveData> observers = Collections.newSetFromMap(new IdentityHashMap<>());

    <T> LiveData<T> createLiveData(String[] strArr, boolean z, Callable<T> callable) {
        return new TableObservingLiveData<>(this.database, this, z, callable, strArr);
    }

    void addObserver(LiveData liveData) {
        this.observers.add(liveData);
    }

    void removeObserver(LiveData liveData) {
        this.observers.remove(liveData);
    }

    LiveDataContainer(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
    }
}
