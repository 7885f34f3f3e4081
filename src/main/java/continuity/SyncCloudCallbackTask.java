/*
 * Handles one cloud-sync reply on the main executor and decides whether the adapter becomes
 * connected. A missing message or a what other than 5000 is logged and dropped without notifying
 * the callback. A non-zero status unbinds and reports code 8. Status 0 goes on to
 * registerCallback.
 */
package continuity;

import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import app.continuity.ContinuityCommand;
import app.continuity.MessageParser;
import app.core.AttachAction;
import continuity.core.CommandDispatchTask;

import android.content.Context;
import android.os.Message;

public final class SyncCloudCallbackTask implements Runnable {
    public final SyncCloudCallbackStub adapter;
    public final Message message;
    public final Context context;
    public final AttachAction callback;
    public final int requestCode;
    public final ContinuityCommand session;

    public SyncCloudCallbackTask(SyncCloudCallbackStub adapter, Message message,
                                 Context context, AttachAction callback, int requestCode,
                                 ContinuityCommand session) {
        this.adapter = adapter;
        this.message = message;
        this.context = context;
        this.callback = callback;
        this.requestCode = requestCode;
        this.session = session;
    }

    @Override
    public final void run() {
        SyncCloudCallbackStub stub = this.adapter;
        ContinuityAdapter continuityAdapter = stub.adapter;

        Message message = this.message;
        Context context = this.context;
        AttachAction callback = this.callback;
        int requestCode = this.requestCode;
        ContinuityCommand session = this.session;

        Message msg = message;
        if (msg == null) {
            SdkLog.logWarning("ContinuityAdapterImpl", "onCallback", "IContinuitySyncCloudCallback : null message");
            return;
        }
        int what = msg.what;
        if (what != 5000) {
            SdkLog.logWarning("ContinuityAdapterImpl", "onCallback", "IContinuitySyncCloudCallback : invalid callback " + what);
            return;
        }

        // Any non-zero status counts as failure. The service is unbound before CommandDispatchTask
        // code 8 is posted, so the callback sees an unbound adapter.
        int status = MessageParser.getStatus(msg);
        if (status != 0) {
            SdkLog.logWarning("ContinuityAdapterImpl", "onCallback", "fail to syncCloud");
            continuityAdapter.unbindService(context);
            ExecutorUtil.executeOnCallback(new CommandDispatchTask(callback, 8));
            return;
        }

        SdkLog.logDebug("ContinuityAdapterImpl", "onCallback", "IContinuitySyncCloudCallback : syncCloud ok");
        // On failure registerCallback has already unbound and posted code 0, so nothing more is
        // done here.
        if (!continuityAdapter.registerCallback(requestCode, session, context, callback)) {
            return;
        }
        SdkLog.logInfo("ContinuityAdapterImpl", "onCallback", "SERVICE_STATE_CONNECTED");
        // The session and state 3 are stored before code 1 is posted, so the callback already
        // observes the connected adapter.
        continuityAdapter.commandManager.sdkCommand = session;
        continuityAdapter.serviceState = 3;
        ExecutorUtil.executeOnCallback(new CommandDispatchTask(callback, 1));
    }
}
