/*
 * Defines a Binder interface for three calls: register, which returns a client id; unregister; and
 * broadcastInvalidation, which sends table names for a client id. Stub runs on the receiving side,
 * where onTransact reads each call's arguments from a Parcel and dispatches to the abstract
 * methods. Proxy runs on the calling side and writes the same arguments in the same order, then
 * transacts with code 1 for register, 2 for unregister and 3 for broadcast. asInterface picks
 * between the local object and a new Proxy, and the broadcast is sent one-way, so it has no reply.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationService extends IInterface {
    /**
     * The returned id is what the caller later passes as clientId to broadcastInvalidation and
     * unregister.
     */
    int register(IMultiInstanceInvalidationCallback callback, String name) throws RemoteException;

    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;

    void unregister(IMultiInstanceInvalidationCallback callback, int clientId) throws RemoteException;

    abstract class Stub extends Binder implements IMultiInstanceInvalidationService {

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query with the interface name and no other data.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                return true;
            }
            if (code == 1) {
                // Checks the token that Proxy writes first with writeInterfaceToken. The reads
                // below must follow Proxy's write order: binder, then string.
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                int clientId = register(IMultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                reply.writeNoException();
                reply.writeInt(clientId);
                return true;
            }
            if (code == 2) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                unregister(IMultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                reply.writeNoException();
                return true;
            }
            // Any code other than 1, 2, 3 or the descriptor query goes to Binder's default
            // handling.
            if (code != 3) {
                return super.onTransact(code, data, reply, flags);
            }
            // Nothing is written to reply here, matching the one-way call in Proxy, which passes a
            // null reply parcel.
            data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            broadcastInvalidation(data.readInt(), data.createStringArray());
            return true;
        }

        public static IMultiInstanceInvalidationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
            // queryLocalInterface finds the object the Stub constructor attached when the binder
            // lives in this process, so calls skip parceling. Otherwise each call goes through a
            // Proxy.
            return (localInterface == null || !(localInterface instanceof IMultiInstanceInvalidationService)) ? new Proxy(binder) : (IMultiInstanceInvalidationService) localInterface;
        }

        public Stub() {
            // Registering under the descriptor is what lets asInterface return this object
            // directly for in-process callers.
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }

        private static class Proxy implements IMultiInstanceInvalidationService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int register(IMultiInstanceInvalidationCallback callback, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    // A null callback is sent as a null binder. On the receiving side,
                    // Stub.asInterface then yields null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(name);
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the remote side reported, before the int is read. On
                    // success, writeNoException in onTransact makes this a no-op.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void broadcastInvalidation(int clientId, String[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    data.writeInt(clientId);
                    data.writeStringArray(tables);
                    // FLAG_ONEWAY returns without waiting for the remote method, so exceptions it
                    // throws never reach this caller.
                    this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unregister(IMultiInstanceInvalidationCallback callback, int clientId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(clientId);
                    // The argument order (binder, then int) matches the reads in onTransact's code
                    // 2 branch.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
