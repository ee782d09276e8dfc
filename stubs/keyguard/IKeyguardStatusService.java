// Stand-in for the phone maker's system UI keyguard status service (an AIDL interface of another program).
// No such service runs here: a registered callback is told at once that the keyguard is not showing, so the
// caller always reaches its notification decision.
package keyguard;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IKeyguardStatusService extends IInterface {

    void registerCallback(IKeyguardStatusCallback callback) throws RemoteException;

    void unregisterCallback(IKeyguardStatusCallback callback) throws RemoteException;

    abstract class Stub {
        public static IKeyguardStatusService asInterface(IBinder binder) {
            return new IKeyguardStatusService() {
                @Override
                public void registerCallback(IKeyguardStatusCallback callback) throws RemoteException {
                    callback.onKeyguardShowingChanged(false, null);
                }

                @Override
                public void unregisterCallback(IKeyguardStatusCallback callback) {
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
