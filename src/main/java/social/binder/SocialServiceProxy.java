/*
 * Client-side Binder proxy that marshals calls to a remote social service through the IBinder in
 * remote. Each method obtains a request Parcel and a reply Parcel, writes the interface token,
 * transacts with a fixed code and rethrows any remote exception via readException. It then reads
 * the result and recycles both parcels in a finally block, whether or not the call fails.
 */
package social.binder;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import social.client.BundleResultCallback;

public final class SocialServiceProxy implements SocialService {
    /**
     * Never assigned in this class; it must be set before any method is called, because each one
     * dereferences it.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Bundle getBundle() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.samsung.android.sdk.mobileservice.social.IMobileServiceSocial");
            remote.transact(107, data, reply, 0);
            reply.readException();
            // A nonzero int in the reply marks that a Bundle follows; zero means the service
            // returned null.
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public Intent getIntent(Bundle callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.samsung.android.sdk.mobileservice.social.IMobileServiceSocial");
            // The int 1 marks a non-null Parcelable ahead of the Bundle; callback must be non-null
            // because writeToParcel is called on it.
            data.writeInt(1);
            callback.writeToParcel(data, 0);
            remote.transact(43, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public int getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        // Declared outside the try so the value can be returned after the finally block has
        // recycled both parcels.
        int result;
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.mobileservice.social.IMobileServiceSocial");
            // This int is the only argument sent with the call; the reply carries a single int
            // that is returned as is.
            data.writeInt(1);
            remote.transact(2, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public Bundle requestBundle(Bundle callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.samsung.android.sdk.mobileservice.social.IMobileServiceSocial");
            data.writeInt(1);
            callback.writeToParcel(data, 0);
            remote.transact(67, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void registerSyncCallback(ResultCallbackStub callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.samsung.android.sdk.mobileservice.social.IMobileServiceSocial");
            data.writeInt(1);
            // Passes the stub's Binder, so the service can later call back into
            // ResultCallbackStub.onTransact.
            data.writeStrongInterface(callback);
            remote.transact(109, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public int unregisterCallback(ResultCallbackStub callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        int result;
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.mobileservice.social.IMobileServiceSocial");
            // Unlike the other calls here, no marker int is written before the callback; the reply
            // carries an int that is returned unchanged.
            data.writeStrongInterface(callback);
            remote.transact(112, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public void sendWithCallback(Bundle request, BundleResultCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.samsung.android.sdk.mobileservice.social.IMobileServiceSocial");
            data.writeInt(1);
            request.writeToParcel(data, 0);
            // The request Bundle goes first with its marker, then the callback's Binder, so the
            // service must read them in that order.
            data.writeStrongInterface(callback);
            remote.transact(110, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
