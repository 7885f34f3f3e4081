/*
 * A Runnable that carries an integer code and an AttachAction and acts on the code when run. Code
 * 1 handles a connected service: it takes the adapter's sessionGuest when serviceState is 3, hands
 * it to the discovery manager, and completes connectionRequests with success or with an error.
 * Every other code calls onServiceDisconnected with a fixed number; for example, code 5 gives
 * 1501, and code 7 or any unknown code gives 1502.
 */
package continuity.core;

import app.concurrent.SdkLog;
import app.core.AttachAction;
import app.social.ContinuityDiscoveryManager;
import app.util.AppLog;
import continuity.ContinuityAdapter;
import continuity.SessionRegistry;

public final class CommandDispatchTask
        implements Runnable {

    public final int code;
    public final AttachAction owner;

    public CommandDispatchTask(AttachAction owner, int code) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int action = this.code;
        AttachAction op = this.owner;
        switch (action) {
            case 0:
                op.onServiceDisconnected(1503);
                return;
            case 1:
                AppLog.info("ContinuityServiceRepository", "bindContinuityService", "onServiceConnected");
                Object context = op.primary;
                SessionRegistry isDebug;
                // Only state 3 yields a session. Any other state is logged, and the null that
                // results leads to the error path below.
                if (((ContinuityAdapter) context).serviceState == 3) {
                    isDebug = ((ContinuityAdapter) context).sessionGuest;
                } else {
                    SdkLog.logWarning("ContinuityAdapterImpl", "ContinuityMyDeviceDiscoveryManager", "invalid state " + ((ContinuityAdapter) context).serviceState);
                    isDebug = null;
                }
                // Success sets the listener before completing connectionRequests with true.
                // Failure completes it with an IllegalStateException instead.
                if (isDebug != null) {
                    ((ContinuityDiscoveryManager) op.secondary).discoveryListener = isDebug;
                    ((ContinuityDiscoveryManager) op.secondary).connectionRequests.onSuccess(Boolean.valueOf(true));
                    return;
                }
                ((ContinuityDiscoveryManager) op.secondary).connectionRequests.onError(new IllegalStateException("Fail to get ContinuityMyDeviceDiscoveryManager"));
                return;
            case 2:
                op.onServiceDisconnected(1504);
                return;
            case 3:
                op.onServiceDisconnected(1505);
                return;
            case 4:
                op.onServiceDisconnected(1506);
                return;
            case 5:
                op.onServiceDisconnected(1501);
                return;
            case 6:
                op.onServiceDisconnected(1500);
                return;
            case 7:
                op.onServiceDisconnected(1502);
                return;
            // Unknown codes share code 7's result, 1502.
            default:
                op.onServiceDisconnected(1502);
                return;
        }
    }
}
