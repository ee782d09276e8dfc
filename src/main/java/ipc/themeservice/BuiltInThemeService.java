/*
 * Binder interface for a single call that sends a string and returns a string. asInterface returns
 * the same-process implementation when the binder has one registered under the descriptor,
 * otherwise wraps the binder in a proxy that marshals each call through transact.
 */
package ipc.themeservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BuiltInThemeService extends IInterface {

    String queryTheme(String str) throws RemoteException;

    abstract class BuiltInThemeServiceStub extends Binder implements BuiltInThemeService {

        public static BuiltInThemeService asInterface(IBinder iBinder) {
            BuiltInThemeService builtInThemeService = null;
            // A null binder yields null rather than a proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.teltario.themeapp.builtin.IBuiltInThemeService");
            if (localInterface != null && (localInterface instanceof BuiltInThemeService)) {
                builtInThemeService = (BuiltInThemeService) localInterface;
            }
            return builtInThemeService == null ? new BuiltInThemeServiceProxy(iBinder) : builtInThemeService;
        }

        /**
         * Holds only the remote binder and forwards each call to it.
         */
        private static class BuiltInThemeServiceProxy implements BuiltInThemeService {
            private IBinder remote;

            BuiltInThemeServiceProxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String queryTheme(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.themeapp.builtin.IBuiltInThemeService");
                    data.writeString(str);
                    remote.transact(2, data, reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply
                    // before the string is read; both parcels are recycled in finally even when
                    // transact or readException throws.
                    reply.readException();
                    String readString = reply.readString();
                    return readString;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
