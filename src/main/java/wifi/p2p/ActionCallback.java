/*
 * Adapts a WifiP2pManager action result to one of two callback styles chosen by kind. With kind 0
 * the callback is a ConnectionEmitter: success emits TRUE and failure emits an ErrorWithCode whose
 * code is the framework reason, while a null callback only logs. With any other kind the callback
 * is a Consumer that receives the failure reason, or 100 on success.
 */
package wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import java.util.function.Consumer;

import app.util.AppLog;
import app.util.ErrorWithCode;
import emitters.ConnectionEmitter;
import tasks.ResultTarget;

public final class ActionCallback implements WifiP2pManager.ActionListener {

    /**
     * Holds a ResultTarget for kind 0 and a Consumer for any other kind; only kind 0 allows null,
     * as cancelConnect passes.
     */
    public final Object callback;
    public final String tag;
    public final int kind;

    public ActionCallback(String tag, Object target, int kind) {
        this.kind = kind;
        this.tag = tag;
        this.callback = target;
    }

    @Override
    public final void onFailure(int reason) {
        switch (this.kind) {
            case 0:
                // A null tag skips logging, but the tag still appears in the error message below
                // as "null".
                if (this.tag != null) {
                    AppLog.error("P2pInterfaceWrapper", this.tag, "onFailure reason=" + reason);
                }

                ResultTarget target = (ResultTarget) this.callback;
                if (target != null) {
                    // Example: tag "cancelConnect" and reason 2 give the message "cancelConnect
                    // onFailure reason=2" with code 2.
                    ErrorWithCode err = new ErrorWithCode(this.tag + " onFailure reason=" + reason, reason);
                    ((ConnectionEmitter) target).onError(err);
                }
                break;
            default:
                String debugMsg = "onFailure reason=" + reason;
                AppLog.error("WifiApi", this.tag, debugMsg);
                ((Consumer) this.callback).accept(reason);
                break;
        }
    }

    @Override
    public final void onSuccess() {
        switch (this.kind) {
            case 0:
                if (this.tag != null) {
                    AppLog.info("P2pInterfaceWrapper", this.tag, "success");
                }

                ResultTarget target = (ResultTarget) this.callback;
                if (target != null) {
                    Boolean success = Boolean.TRUE;
                    ((ConnectionEmitter) target).emit(success);
                }
                break;
            default:
                AppLog.info("WifiApi", this.tag, "success");
                ((Consumer) this.callback).accept(100);
                break;
        }
    }
}
