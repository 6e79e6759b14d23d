// Stand-in for androidx.lifecycle.LiveData (served only as an AAR): the value holder that
// androidx/room/InvalidationLiveDataContainer.java creates and holds. Observers are registered on
// the main thread with observeForever; onActive/onInactive run when the first observer arrives and
// the last one leaves; postValue hands the value to the main looper.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();

    private final Set<Observer<? super T>> observers = new LinkedHashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Object data = NOT_SET;

    public void observeForever(Observer<? super T> observer) {
        assertMainThread("observeForever");
        if (!observers.add(observer)) {
            return;
        }
        if (observers.size() == 1) {
            onActive();
        }
        if (data != NOT_SET) {
            observer.onChanged(getValue());
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        assertMainThread("removeObserver");
        if (observers.remove(observer) && observers.isEmpty()) {
            onInactive();
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        Object value = data;
        return value == NOT_SET ? null : (T) value;
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    protected void setValue(T value) {
        assertMainThread("setValue");
        data = value;
        for (Observer<? super T> observer : new ArrayList<>(observers)) {
            if (observers.contains(observer)) {
                observer.onChanged(value);
            }
        }
    }

    /** Sets the value from any thread: the main looper sets it and tells the observers. */
    protected void postValue(T value) {
        // Each call posts its own setValue, so every posted value reaches the observers in turn,
        // whereas androidx LiveData keeps only the latest pending value when several posts arrive
        // before the main looper runs.
        mainHandler.post(() -> setValue(value));
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private static void assertMainThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke " + method + " on a background thread");
        }
    }
}
