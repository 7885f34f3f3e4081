/*
 * Binder stub that receives the cloud-sync callback transaction. For codes 1 to 16777215 it first
 * enforces the interface token. It answers the interface-descriptor query code with its
 * descriptor. For code 1 it unparcels an optional Message and passes it to SyncCloudCallbackTask
 * on the main executor, together with the adapter, context, callback, request code and session
 * captured at construction. Any other code falls through to Binder's default handling.
 */
package continuity;

import app.concurrent.ExecutorUtil;
import app.continuity.ContinuityCommand;
import app.core.AttachAction;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

public final class SyncCloudCallbackStub extends Binder implements IInterface {
    public final ContinuityAdapter adapter;
    public final Context context;
    public final AttachAction callback;
    public final int requestCode;
    public final ContinuityCommand session;

    public SyncCloudCallbackStub(ContinuityAdapter adapter, Context context, AttachAction callback, int requestCode, ContinuityCommand session) {
        this.adapter = adapter;
        this.context = context;
        this.callback = callback;
        this.requestCode = requestCode;
        this.session = session;
        // Registering this object under the descriptor lets an in-process queryLocalInterface
        // return it directly.
        attachInterface(this, "com.samsung.android.mcf.continuity.interfaces.IContinuitySyncCloudCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.samsung.android.mcf.continuity.interfaces.IContinuitySyncCloudCallback");
        }
        if (code == 1598968902) {
            reply.writeString("com.samsung.android.mcf.continuity.interfaces.IContinuitySyncCloudCallback");
            return true;
        } else if (code == 1) {
            // A leading int says whether a Message follows; 0 yields null, which the task logs and
            // ignores.
            Message message = data.readInt() != 0 ? (Message) Message.CREATOR.createFromParcel(data) : null;
            // The work moves off the binder thread, and the transaction reports success right
            // away, before the task has run.
            ExecutorUtil.executeOnMain(new SyncCloudCallbackTask(this, message, context, callback, requestCode, session));
            return true;
        } else {
            return super.onTransact(code, data, reply, flags);
        }
    }
}
