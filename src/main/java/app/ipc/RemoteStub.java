/*
 * Base for the service side of a Binder interface. It registers itself under a descriptor and
 * checks the caller's interface token on user transactions. Each call then goes to
 * onTransactInternal, which subclasses override to decode arguments and write replies.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String descriptor) {
        // attachInterface lets queryLocalInterface return this object directly to callers in the
        // same process that ask for the same descriptor.
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    protected boolean onTransactInternal(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // False tells Binder the code is not recognized.
        return false;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply,
                                    int flags) throws RemoteException {
        // Codes above the user range are system transactions handled by Binder itself
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // enforceInterface throws SecurityException when the parcel's token does not match
            // this stub's descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        // System codes that Binder does not handle also reach here.
        return onTransactInternal(
                code, data, reply, flags);
    }
}
