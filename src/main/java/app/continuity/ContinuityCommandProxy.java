/*
 * Client-side binder proxy that packs continuity commands into Parcels and sends them through the
 * held IBinder. Each call writes the interface token, a marker int 1, and then the Message. It
 * then transacts with code 1 or 2, rethrows any exception the service wrote, and reads an int
 * status. Code 2 also reads a flag and may fill the caller's bundle. The remote field must be set
 * before any call, and both Parcels are recycled in finally.
 */
package app.continuity;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

public final class ContinuityCommandProxy implements ContinuityCommand
{
    public IBinder remote;

    // Transaction 2: sends the message and reads an optional result bundle back into timeOut.
    public int sendMessageWithResult(Message msg, Bundle timeOut) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken("com.samsung.android.mcf.continuity.interfaces.IContinuitySdkCommand");
            // The 1 tells the receiving side that a non-null Message follows.
            data.writeInt(1);
            msg.writeToParcel(data, 0);
            remote.transact(2, data, reply, 0);
            // This must come before reading the status, because the service writes its exception
            // header first.
            reply.readException();
            result = reply.readInt();
            // A nonzero flag means a result bundle follows. When it is zero, timeOut is left as
            // the caller passed it.
            if (reply.readInt() != 0) {
                timeOut.readFromParcel(reply);
            }
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    // Transaction 1: sends the message and returns the remote status code.
    public int sendMessage(Message msg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken("com.samsung.android.mcf.continuity.interfaces.IContinuitySdkCommand");
            data.writeInt(1);
            msg.writeToParcel(data, 0);
            remote.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
