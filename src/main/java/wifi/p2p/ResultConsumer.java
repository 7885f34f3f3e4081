/*
 * Turns callback results into emitter events according to kind. Kind 0 reads integers in the form
 * ActionCallback passes to a Consumer: it emits TRUE for 100 and an IllegalStateException with the
 * reason for anything else. Kinds 1 and 2 forward command responses and auth states unchanged.
 * Kind 3 emits a P2P address unless it is null or empty, and any other kind expects a Boolean and
 * turns false into an error with code 306.
 */
package wifi.p2p;

import app.device.proto.CommandResponse;
import app.mde.device.AuthState;
import app.util.ErrorWithCode;
import app.error.ErrorCode;
import emitters.ConnectionEmitter;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {

    public final int kind;
    public final ConnectionEmitter callback;

    public ResultConsumer(ConnectionEmitter callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void accept(Object result) {
        Throwable t;
        switch (this.kind) {
            case 0:
                if (((Integer) result).intValue() == 100) {
                    this.callback.emit(Boolean.TRUE);
                    return;
                } else {
                    int r = ((Integer) result).intValue();
                    // Example: reason 2 gives the message "reason=2".
                    t = new IllegalStateException("reason=" + r);
                    this.callback.onError((Throwable)t);
                    return;
                }
            
            case 1:
                this.callback.emit((CommandResponse) result);
                return;

            case 2:
                this.callback.emit((AuthState) result);
                return;

            case 3:
                String p2pAddr = (String) result;
                // An empty string counts as a failure, just like null.
                if (p2pAddr != null && !p2pAddr.isEmpty()) {
                    this.callback.emit(p2pAddr);
                    return;
                } else {
                    t = new IllegalStateException("fail to get p2p address");
                    this.callback.onError((Throwable)t);
                    return;
                }
            
            default:
                // A Boolean is expected here; true emits TRUE, while false fails with the fixed
                // message and code 306.
                if (((Boolean) result).booleanValue()) {
                    this.callback.emit(Boolean.TRUE);
                    return;
                }
                ErrorCode code = ErrorCode.NONE;
                int cnt = 306;
                String message = "Aware message failed (internal error)";
                ErrorWithCode e = new ErrorWithCode(message, cnt);
                this.callback.onError(e);
                return;
        }
    }
}
