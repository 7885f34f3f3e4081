/*
 * Holds a target, an int and an argument whose meaning depends on which interface method is
 * called. accept() reports a connection failure through the manager, run() removes a receiving
 * session if it still exists, as scheduled by the delayed close in DispatchTask, and subscribe()
 * opens an L2CAP socket and reports the outcome to an emitter. The object is immutable after
 * construction, so one instance should serve only one of these roles.
 */
package app.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.ble.BleCocClient;
import emitters.ConnectionEmitter;
import app.functional.ActionCallback;
import app.functional.ObjectConsumer;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionSession;
import app.task.AwaitableAction;
import app.util.AppLog;

/**
 * What target, cmdId and argument mean depends on the method called. accept() expects a
 * ConnectionRequestManager and a ConnectionRequest, with cmdId as the error code. run() expects a
 * ConnectionManager and a device id. subscribe() expects a BleCocClient and a BluetoothDevice,
 * with cmdId as the PSM.
 */
public final class L2capConnectTask implements ObjectConsumer, ActionCallback, AwaitableAction {
    public final Object target;
    public final int cmdId;
    public final Object argument;

    /**
     * Stores the same three fields as the general constructor below.
     */
    public L2capConnectTask(int i, ConnectionManager connectionManager, String str) {
        this.target = connectionManager;
        this.cmdId = i;
        this.argument = str;
    }

    @Override // ObjectConsumer
    public void accept(Object obj) {
        ConnectionRequestManager connectionManager2 = (ConnectionRequestManager) this.target;
        // Reports the failure with cmdId as the error code and 0 as the last argument.
        connectionManager2.emitConnectionFail((ConnectionRequest) this.argument, this.cmdId, 0);
    }

    @Override // ActionCallback
    public void run() {
        ConnectionResponseUseCase connectionManager = (ConnectionResponseUseCase) this.target;
        ConnectionSession findConnection = connectionManager.findConnection((String) this.argument, this.cmdId);
        // A null lookup means the session is already gone, so nothing is removed twice.
        if (findConnection != null) {
            connectionManager.removeConnection(findConnection);
        }
    }

    @Override // AwaitableAction
    public void subscribe(ConnectionEmitter emitter) {
        BleCocClient bleCocClient = (BleCocClient) this.target;
        BluetoothDevice bluetoothDevice = (BluetoothDevice) this.argument;
        int psm = this.cmdId;
        try {
            // Android's createInsecureL2capChannel opens a channel without authentication or
            // encryption on the given PSM.
            BluetoothSocket createInsecureL2capChannel = bluetoothDevice.createInsecureL2capChannel(psm);
            if (createInsecureL2capChannel != null) {
                // The socket is stored under the client's lock before the blocking connect(), so
                // the client already holds it while the connection is in progress.
                synchronized (bleCocClient.lock) {
                    bleCocClient.socket = createInsecureL2capChannel;
                }
                AppLog.info(bleCocClient.tag, "connectSocket", "sock@" + createInsecureL2capChannel.hashCode());
                createInsecureL2capChannel.connect();
                emitter.onSuccess(Boolean.TRUE);
                return;
            }
        } catch (Exception e) {
            // Any exception, including one from connect(), is reported as an IllegalStateException
            // carrying the original message; the socket stays stored on the client.
            emitter.onError(new IllegalStateException("Exception " + e.getMessage()));
            return;
        }
        // Reached only when the platform returned no socket.
        emitter.onError(new IllegalStateException("socket is not created"));
    }

    /**
     * Argument order differs from the other constructor: the int comes first, then target and
     * argument.
     */
    public L2capConnectTask(int i, Object target, Object argument) {
        this.target = target;
        this.argument = argument;
        this.cmdId = i;
    }
}
