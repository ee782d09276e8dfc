// Stand-in for the phone maker's system UI keyguard status callback (an AIDL interface of another program).
package keyguard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IKeyguardStatusCallback extends IInterface {

    void onLockStateChanged(boolean isLocked, String einkMode) throws RemoteException;

    void onNotificationShowingChanged(String notifyTitle, boolean isShowing) throws RemoteException;

    void onLockedChanged(boolean isLocked) throws RemoteException;

    void onKeyguardShowingChanged(boolean isShowing, String einkMode) throws RemoteException;

    abstract class Stub extends Binder implements IKeyguardStatusCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
