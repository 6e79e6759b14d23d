/*
 * Drives the multi-instance invalidation AIDL interface through its proxy against a recording
 * stub, all in one process. remote wraps the stub in a second binder so that asInterface builds a
 * proxy; each call is then written into a Parcel, forwarded to the stub's transact and read back,
 * and the stub stores what arrived. The tests compare those stored arguments, and register's
 * reply, with what was sent.
 */
package androidx.room;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls go through the Proxy (a binder that is not local), so they cross a Parcel both ways. */
@RunWith(RobolectricTestRunner.class)
public class MultiInstanceInvalidationServiceTest {

    /**
     * Records the last arguments each method received; register always answers 42 so the test can
     * see a reply travel back through the parcel.
     */
    private static class Service extends IMultiInstanceInvalidationService.Stub {
        IMultiInstanceInvalidationCallback callback;
        String name;
        int id;
        String[] tables;

        @Override
        public int register(IMultiInstanceInvalidationCallback callback, String name) {
            this.callback = callback;
            this.name = name;
            return 42;
        }

        @Override
        public void unregister(IMultiInstanceInvalidationCallback callback, int id) {
            this.callback = callback;
            this.id = id;
        }

        @Override
        public void broadcastInvalidation(int id, String[] tables) {
            this.id = id;
            this.tables = tables;
        }
    }

    /** Hides the stub from queryLocalInterface and hands each transaction to it. */
    private static IBinder remote(IBinder target) {
        // Because queryLocalInterface returns null, asInterface cannot hand back the stub and must
        // build a proxy.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the transaction code and both parcels on unchanged, so the stub decodes
                // exactly what the proxy wrote.
                return target.transact(code, data, reply, flags);
            }
        };
    }

    private final Service service = new Service();
    private final IMultiInstanceInvalidationService proxy =
            IMultiInstanceInvalidationService.Stub.asInterface(remote(service));
    /**
     * The callback does nothing; it only needs to be a binder that can be written into a parcel.
     */
    private final IMultiInstanceInvalidationCallback callback = new IMultiInstanceInvalidationCallback.Stub() {
        @Override
        public void onInvalidation(String[] tables) { }
    };

    @Test
    public void registerReachesTheServiceAndReturnsItsResult() throws RemoteException {
        // Confirms the calls go through a proxy rather than straight to the stub.
        assertNotSame(service, proxy);
        assertEquals(42, proxy.register(callback, "words.db"));
        // The same object comes back because a binder read from a parcel in its own process is the
        // original object, and asInterface returns its local interface.
        assertSame(callback, service.callback);
        assertEquals("words.db", service.name);
    }

    @Test
    public void unregisterReachesTheServiceWithCallbackAndId() throws RemoteException {
        proxy.unregister(callback, 7);
        assertSame(callback, service.callback);
        assertEquals(7, service.id);
    }

    @Test
    public void broadcastInvalidationReachesTheServiceWithIdAndTables() throws RemoteException {
        proxy.broadcastInvalidation(5, new String[] {"words", "scores"});
        assertEquals(5, service.id);
        // The array was written and read back, so it is compared by content, not identity.
        assertArrayEquals(new String[] {"words", "scores"}, service.tables);
    }
}
