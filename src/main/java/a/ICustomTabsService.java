/*
 * Describes a Binder interface for a custom tabs service and the client side that calls it across
 * processes. Stub.asInterface returns the local implementation when the binder is in the same
 * process and otherwise wraps it in Proxy. Proxy marshals each call into a Parcel: interface
 * token, arguments, then transact with a per-method code, readException, and a trailing int read
 * as the boolean result. ParcelHelper writes nullable Parcelables behind a presence flag, which
 * the receiving side reads in the same order.
 */
package a;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

import java.util.List;

public interface ICustomTabsService extends IInterface {

    boolean newSessionWithExtras(ICustomTabsCallback customTabsCallback, Bundle bundle) throws RemoteException;

    boolean mayLaunchUrl(ICustomTabsCallback customTabsCallback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException;

    boolean newSession(ICustomTabsCallback customTabsCallback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    /**
     * Subclasses implement the four interface methods on the service side; asInterface is the
     * entry point for callers holding an IBinder.
     */
    public abstract static class Stub extends Binder implements ICustomTabsService {
        private static class Proxy implements ICustomTabsService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            public boolean newSessionWithExtras(ICustomTabsCallback callback, Bundle bundle) throws RemoteException {
                boolean result = false;
                // Both parcels come from the pool and go back through recycle in finally,
                // including when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token lets the receiving side check that the call targets this
                    // interface; it must match the descriptor used in asInterface.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongInterface(callback);
                    // ParcelHelper.writeTypedObject writes a presence int before the Bundle, so null arrives as null.
                    ParcelHelper.writeTypedObject(data, bundle, 0);
                    // The transaction codes (10, 4, 3, 2) must equal the codes the service side
                    // dispatches on; flag 0 makes the call block until the reply arrives.
                    remote.transact(10, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, before any
                    // result is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException {
                // Starts true and flips to false on a zero reply int, which gives the same mapping
                // as the other methods: nonzero means true.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongInterface(callback);
                    ParcelHelper.writeTypedObject(data, uri, 0);
                    ParcelHelper.writeTypedObject(data, bundle, 0);
                    // writeTypedList writes the list size, then each Bundle with its own null
                    // marker; a null list is written as -1.
                    data.writeTypedList(list);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return remote;
            }

            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongInterface(callback);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean warmup(long flags) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The flags long is the only argument; warmup sends no callback.
                    data.writeLong(flags);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static ICustomTabsService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // A same-process binder yields its own implementation and skips parceling; any other
            // binder, including one whose local interface has another type, gets a new Proxy.
            return (localInterface == null || !(localInterface instanceof ICustomTabsService)) ? new Proxy(iBinder) : (ICustomTabsService) localInterface;
        }
    }

    public static class ParcelHelper {
        /**
         * Writes 1 followed by the object's own fields, or just 0 for null, so the reader knows
         * whether to unparcel a value.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel out, T value, int flags) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, flags);
                return;
            }
            out.writeInt(0);
        }
    }
}
