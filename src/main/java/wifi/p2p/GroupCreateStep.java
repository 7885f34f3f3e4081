/*
 * Supplies the group-creation steps that P2pHelperImpl.createGroup chains together, each bound to
 * the helper and one auth response. accept prepares the interface to accept the peer for P2P
 * responses in mode 1 or 2. apply with kind 0 turns a failure into either a coded error or one
 * retry without frequency, and apply with any other kind starts a normal group creation.
 */
package wifi.p2p;

import android.os.Build;

import app.util.AppLog;
import app.util.ErrorWithCode;
import app.mde.device.AuthResponseData;
import app.mde.device.ConnectionType;
import app.error.ErrorCode;
import app.functional.ObjectConsumer;
import app.functional.ObjectFunction;
import app.task.Task;
import app.text.StringUtils;

public final class GroupCreateStep implements ObjectFunction, ObjectConsumer {

    public final int kind;
    public final P2pHelperImpl owner;
    public final AuthResponseData request;

    public GroupCreateStep(P2pHelperImpl p2pHelperImpl, AuthResponseData authResponseData, int i) {
        this.kind = i;

        this.owner = p2pHelperImpl;
        this.request = authResponseData;
    }

    @Override
    public void accept(Object obj) {
        ConnectionType connectionType = this.request.type;
        ConnectionType connectionType1 = ConnectionType.P2P;
        // Proceeds only for P2P responses in mode 1 or 2; for example a P2P response in mode 3, or
        // any other connection type, returns without changes.
        if ((connectionType != connectionType1 || this.request.mode != 1) && (connectionType != connectionType1 || this.request.mode != 2)) {
            return;
        }
        String deviceAddress = this.request.getAddress();
        P2pInterface p2pInterface = (P2pInterface) this.owner.wrapper;
        // Below API 33 the interface's NFC-connect switch is turned on; from 33 on the peer
        // address is registered as an external approver instead.
        if (Build.VERSION.SDK_INT < 33) {
            p2pInterface.setNfcConnect(true);
        } else {
            p2pInterface.addExternalApprover(deviceAddress);
        }
    }

    @Override
    public Object apply(Object error) {
        switch (this.kind) {
            case 0:
                // Kind 0 receives the failure of the creation step, so its input is a Throwable.
                Object obj = (Throwable) error;
                if (obj instanceof ErrorWithCode) {
                    ErrorWithCode hmd45ChunkAckNack = (ErrorWithCode) obj;
                    int action = hmd45ChunkAckNack.code;
                    // Code 2 fails with code 202 and the reason appended, giving "Fail to create
                    // group reason 2", without retrying; every other error falls through to the
                    // fallback attempt.
                    if (action == 2) {
                        ErrorCode codeFromInt = ErrorCode.NONE;
                        return Task.error(new ErrorWithCode(StringUtils.concat("Fail to create group reason ", action), 202));
                    }
                }
                AppLog.info("P2pHelperImpl", "createGroup", "retry without frequency");
                // Passing true makes createGroupImpl use frequency 0 and band 0.
                return this.owner.createGroupImpl(this.request, true);
            default:
                return this.owner.createGroupImpl(this.request, false);
        }
    }
}
