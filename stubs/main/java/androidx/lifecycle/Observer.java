// Stand-in for androidx.lifecycle.Observer (lifecycle is served only as an AAR): the callback
// that the LiveData stand-in hands each new value to.
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
