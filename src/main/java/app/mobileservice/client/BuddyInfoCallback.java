/*
 * Receives the single reply of a remote getBuddyInfo request over Binder and passes it to the
 * dispatcher's onBuddyInfoResult, once for each handled transaction. Transaction 1 carries a
 * Bundle whose string fields are copied into a BuddyResult with state 1. Transaction 2 carries a
 * long code and a message, which are logged together with the request text and then passed on as a
 * failure state with a null result.
 */
package app.mobileservice.client;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Pair;

import app.connection.TaskDispatcher2;
import app.continuity.ScreenState;
import app.holders.SourcePair;
import app.mobileservice.buddy.BuddyResult;
import app.service.ServiceClient;
import app.social.RequestBuilder;
import app.util.AppLog;
import social.client.BundleResultCallback;

/**
 * The bundle result callback of one getBuddyInfo call: the answer is handed to the dispatcher's
 * onBuddyInfoResult as (state 1, BuddyResult) on success, or (failure state, null).
 */
public final class BuddyInfoCallback extends Binder implements IInterface, BundleResultCallback {
    public static final String DESCRIPTOR = "com.samsung.android.sdk.mobileservice.social.common.IBundleResultCallback";

    public final ServiceClient client;
    public final RequestBuilder request;
    public final TaskDispatcher2 dispatcher;

    public BuddyInfoCallback(ServiceClient client, RequestBuilder request, TaskDispatcher2 dispatcher) {
        this.client = client;
        this.request = request;
        this.dispatcher = dispatcher;
        // Registering the descriptor lets an in-process queryLocalInterface for it return this
        // object directly instead of a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // System codes such as INTERFACE_TRANSACTION lie outside this range and carry no interface
        // token, so only call codes are checked against the descriptor.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1: {
                // A zero presence flag means the sender wrote no Bundle; the empty Bundle then
                // makes every lookup below fall back to an empty string.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
                // The first pair holds certificate and certificate_type, then comes buddy_id, then
                // contact_id and contact_name, in the constructor's parameter order.
                BuddyResult result = new BuddyResult(
                        new Pair<>(bundle.getString("certificate", ""), bundle.getString("certificate_type", "")),
                        bundle.getString("buddy_id", ""),
                        new Pair<>(bundle.getString("contact_id", ""), bundle.getString("contact_name", "")));
                dispatcher.onBuddyInfoResult(new SourcePair(new ScreenState(1), result));
                // Writing the no-exception header lets the calling side's exception check on the
                // reply pass.
                reply.writeNoException();
                return true;
            }
            case 2: {
                // The long code must be read before the message string, matching the order in
                // which the sender wrote them into the parcel.
                long remoteCode = data.readLong();
                String remoteMessage = data.readString();
                AppLog.error("BuddyInfoCallback", "onFailure", "code=" + remoteCode + ", " + remoteMessage + ", text=" + request.text);
                // The cast keeps only the low 32 bits of the remote code, so for example
                // 4294967297 reaches ScreenState as 1.
                dispatcher.onBuddyInfoResult(new SourcePair(new ScreenState((int) remoteCode, 0), null));
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
