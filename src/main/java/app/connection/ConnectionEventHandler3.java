/*
 * Turns events for one connection request into notifications and cleanup, choosing the action by a
 * type code fixed at construction. As a consumer of a Boolean it reports a lost link (type 0), a
 * finished disconnect (type 2) or a successful connect (any other type) to the owner's
 * ConnectionHolder through its messenger. As a function it turns an error into a close task
 * chained to a new type-5 handler, whose default branch reports the failure. As a runnable it
 * marks the request disconnected and drops it from the owner's request map. Handlers share state
 * only through the manager and request they carry.
 */
package app.connection;

import android.os.Bundle;

import app.chain.Chain;
import app.connection2.ConnectionHolder;
import app.session.AppSessionManager;
import app.core.AttachAction;
import app.device4.PrivacyMask;
import app.functional.ActionCallback;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.PeerInfo;
import app.mde.device.ConnectionInfo;
import app.mde.device.StatusInfo;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionStage;
import app.mde.device.ConnectionType;
import app.options.ConnectionOptions;
import app.task.Task;
import app.state.BooleanStateHolder;
import app.util.AppLog;

public final class ConnectionEventHandler3 implements ObjectConsumer, ActionCallback, Function2 {
    /**
     * Picks the branch in accept() and apply(); run() ignores it, so any code gives the same
     * teardown there.
     */
    public final int $type;
    public final ConnectionRequestManager owner;
    public final ConnectionRequest connection;

    public ConnectionEventHandler3(ConnectionRequestManager connectionManager, ConnectionRequest connectionRequest, int $type) {
        this.$type = $type;
        this.owner = connectionManager;
        this.connection = connectionRequest;
    }

    @Override // ObjectConsumer
    public void accept(Object obj) {
        int i = this.$type;
        Boolean bool = (Boolean) obj;
        switch (i) {
            // Lost link: nothing happens unless the owner has a callback; the request is logged
            // with its device name masked, code 1006 goes to the messenger for the peer id, and
            // only then is the peer removed from the session repository.
            case 0: {
                ConnectionRequestManager manager = this.owner;
                if (manager.callback != null) {
                    ConnectionRequest request = this.connection;
                    AppLog.error("ConnectionRequestUseCaseImpl", "emitOnLost", "LOST " + PrivacyMask.maskDeviceId(request.command.deviceName));
                    ConnectionHolder callback = manager.callback;
                    PeerInfo channel = request.channel;
                    app.connection2.ConnectionManager coordinator = callback.owner;
                    AttachAction messenger = coordinator.messengerHolder;
                    String deviceId = channel.peerId;
                    AppLog.info("ConnectionMessenger", "notifyConnectionLost", PrivacyMask.maskDeviceId(deviceId));
                    // The -1 and null arguments are the same in the disconnect branch; only the
                    // connect-success branch attaches a Bundle.
                    messenger.sendMessage(1006, deviceId, -1, null);
                    ((AppSessionManager) coordinator.repository).removePeer(channel);
                }
                return;
            }
            // Finished disconnect follows the lost-link pattern with code 1003, but logs at info
            // level and reads the callback straight from the owner.
            case 2: {
                ConnectionHolder callback = this.owner.callback;
                if (callback != null) {
                    PeerInfo channel = this.connection.channel;
                    app.connection2.ConnectionManager coordinator = callback.owner;
                    AttachAction messenger = coordinator.messengerHolder;
                    String deviceId = channel.peerId;
                    AppLog.info("ConnectionMessenger", "notifyDisconnectionSuccess", PrivacyMask.maskDeviceId(deviceId));
                    messenger.sendMessage(1003, deviceId, -1, null);
                    ((AppSessionManager) coordinator.repository).removePeer(channel);
                }
                return;
            }
            default: {
                ConnectionRequest request = this.connection;
                ConnectionOptions options = request.timer;
                StatusInfo info = (StatusInfo) options.statusInfo;
                // A null statusInfo is swapped for StatusInfo.EMPTY before the status is read, so
                // the check never dereferences null; an UNKNOWN status only logs and sends
                // nothing.
                if ((info == null ? StatusInfo.EMPTY : info).status == ConnectionType.UNKNOWN) {
                    AppLog.error("ConnectionRequestUseCaseImpl", "emitConnectSuccess", "connectionInfo is not set");
                } else {
                    AppLog.info("ConnectionRequestUseCaseImpl", "emitConnectSuccess", "CONNECTED " + request);
                    ConnectionRequestManager manager = this.owner;
                    ConnectionHolder callback = manager.callback;
                    if (callback != null) {
                        PeerInfo channel = request.channel;
                        AttachAction messenger = callback.owner.messengerHolder;
                        String deviceId = channel.peerId;
                        StatusInfo connectionInfo = (StatusInfo) options.statusInfo;
                        if (connectionInfo == null) {
                            connectionInfo = StatusInfo.EMPTY;
                        }
                        // A missing key becomes an empty string, so the log and the
                        // fileEncryptionKey entry always get a string.
                        String encryptionKey = (String) options.key;
                        if (encryptionKey == null) {
                            encryptionKey = "";
                        }
                        String maskedId = PrivacyMask.maskDeviceId(deviceId);
                        ConnectionType type = connectionInfo.status;
                        AppLog.info("ConnectionMessenger", "notifyConnectionSuccess",
                                maskedId + ", " + type + ", " + PrivacyMask.maskKeyLength(encryptionKey));
                        // Bundle keys depend on the connection type: P2P gets macAddress (empty if
                        // null); any other type gets peerIp, localIp and networkInterfaceName, and
                        // LAN adds encryptionKey and connectedBand. With fileEncryptionKey that
                        // makes 2 keys for P2P, 6 for LAN and 4 otherwise.
                        Bundle bundle = new Bundle();
                        if (type == ConnectionType.P2P) {
                            String macAddress = connectionInfo.name;
                            bundle.putString("macAddress", macAddress != null ? macAddress : "");
                        } else {
                            bundle.putString("peerIp", connectionInfo.token);
                            bundle.putString("localIp", connectionInfo.key);
                            bundle.putString("networkInterfaceName", connectionInfo.extra);
                            if (type == ConnectionType.LAN) {
                                bundle.putString("encryptionKey", encryptionKey);
                                bundle.putInt("connectedBand", connectionInfo.code);
                            }
                        }
                        bundle.putString("fileEncryptionKey", encryptionKey);
                        messenger.sendMessage(1001, deviceId, -1, bundle);
                        // After the success message, a type-0 DispatchTask is posted on the
                        // manager's timer; it calls eventBus.logConnectionError with this request
                        // and code 0.
                        manager.timer.postMessaging(new DispatchTask(0, manager, request));
                    }
                }
                return;
            }
        }
    }

    @Override // ActionCallback
    public void run() {
        ConnectionRequest connectionRequest = this.connection;
        // Teardown order: the stage is set and emitted to the session holder before reset(), so
        // observers still see the request's data; the map key is read from command.deviceName
        // before reset() runs.
        connectionRequest.stage = ConnectionStage.DISCONNECTED;
        BooleanStateHolder booleanStateHolder = connectionRequest.session;
        if (booleanStateHolder != null) {
            booleanStateHolder.emit(connectionRequest);
        }
        this.owner.requests.remove(connectionRequest.command.deviceName);
        connectionRequest.reset();
    }

    @Override // Function2
    public Object apply(Object obj) {
        int i = this.$type;
        ConnectionRequest connectionRequest = this.connection;
        switch (i) {
            case 4:
                Throwable th = (Throwable) obj;
                // Only the first error is kept: setError runs only while errorCode is still 0, so
                // an earlier code survives later throwables. With code 3 the close reason reads
                // "error(3)".
                if (connectionRequest.errorCode == 0) {
                    connectionRequest.setError(th);
                }
                Task task = this.owner.closeRequest(connectionRequest, "error(" + connectionRequest.errorCode + ")");
                // The type-5 handler reaches the default branch of apply(), which reports the
                // failure once the close task's result arrives.
                ConnectionEventHandler3 connectionEventHandler3 = new ConnectionEventHandler3(this.owner, connectionRequest, 5);
                return new Chain(task, connectionEventHandler3, 1);
            default:
                Boolean bool = (Boolean) obj;
                // Reports the failure with the request's stored error code and 0, and yields FALSE
                // as the chain's result.
                this.owner.emitConnectionFail(connectionRequest, connectionRequest.errorCode, 0);
                return Boolean.FALSE;
        }
    }
}
