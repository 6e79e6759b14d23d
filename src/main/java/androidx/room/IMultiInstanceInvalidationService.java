package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface using transaction codes 1 for register, 2 for unregister and 3 for
 * broadcastInvalidation. Stub and Proxy must agree on these codes and on argument order.
 */
public interface IMultiInstanceInvalidationService extends IInterface {
    int register(IMultiInstanceInvalidationCallback callback, String str) throws RemoteException;

    void broadcastInvalidation(int i, String[] strArr) throws RemoteException;

    void unregister(IMultiInstanceInvalidationCallback callback, int i) throws RemoteException;

    abstract class Stub extends Binder implements IMultiInstanceInvalidationService {

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // This code is answered with the descriptor string alone, before any interface-token
            // check.
            if (i == 1598968902) {
                parcel2.writeString("androidx.room.IMultiInstanceInvalidationService");
                return true;
            }
            if (i == 1) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                // Reads the callback binder and then the string, in the order Proxy.register
                // writes them. The reply carries the no-exception marker followed by the int.
                int register = register(IMultiInstanceInvalidationCallback.Stub.asInterface(parcel.readStrongBinder()), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(register);
                return true;
            }
            if (i == 2) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                unregister(IMultiInstanceInvalidationCallback.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                parcel2.writeNoException();
                return true;
            }
            // Any other code falls through to Binder's default handling.
            if (i != 3) {
                return super.onTransact(i, parcel, parcel2, i2);
            }
            // No reply is written, because the proxy sends this call with flag 1,
            // IBinder.FLAG_ONEWAY, and a null reply parcel.
            parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            broadcastInvalidation(parcel.readInt(), parcel.createStringArray());
            return true;
        }

        public static IMultiInstanceInvalidationService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
            // In the same process the Stub itself is returned, which skips parceling; otherwise
            // calls go through a Proxy. A null binder gives null.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IMultiInstanceInvalidationService)) ? new Proxy(iBinder) : (IMultiInstanceInvalidationService) queryLocalInterface;
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object in-process.
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }

        private static class Proxy implements IMultiInstanceInvalidationService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int register(IMultiInstanceInvalidationCallback callback, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    obtain.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    obtain.writeString(str);
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    // Recycled in finally so both parcels return to the pool even when transact or
                    // readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void broadcastInvalidation(int i, String[] strArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    obtain.writeInt(i);
                    obtain.writeStringArray(strArr);
                    // One-way call: it returns without waiting, and remote exceptions are not
                    // reported back.
                    this.remote.transact(3, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void unregister(IMultiInstanceInvalidationCallback callback, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    obtain.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    obtain.writeInt(i);
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
