/*
 * Runs one connection action for a remote client, chosen by kind: 0 disconnects the peer whose id
 * is in text, and any other value cancels that peer's pending connect with code 205. Both paths
 * reach the connection manager through the stub's target and look the id up in the session
 * registry. When the id is absent they log a masked form of it. A disconnect either reports
 * failure through the messenger holder or closes the matching connection request asynchronously,
 * keeping the subscription in the request manager's disposable bag.
 */
package app.discovery;

import app.connection.ConnectionEventHandler3;
import app.connection.ConnectionRequestManager;
import app.connection2.ConnectionHolder;
import app.connection2.ConnectionManager;
import app.error.ErrorCode;
import app.core.AttachAction;
import app.registry.DeviceRegistry;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceKind;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.device4.PrivacyMask;
import app.task.Task;
import app.reactive.disposables.DisposableBag;
import observers.ConsumerObserver;
import app.session.AppSessionManager;
import app.social.ContinuityCallback;
import app.util.AppLog;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;

public final class ConnectionActionTask implements Runnable {
    /**
     * Selects the branch in run: 0 is disconnect, and every other value is cancel-connect.
     */
    public final int kind;
    public final RemoteServiceStub holder;
    public final String text;

    /**
     * The constructor takes the stub first and the kind last, which differs from the field order.
     */
    public ConnectionActionTask(RemoteServiceStub remoteServiceStub, String str, int i) {
        this.kind = i;
        this.holder = remoteServiceStub;
        this.text = str;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String str = this.text;
        RemoteServiceStub remoteServiceStub = this.holder;
        switch (i) {
            case 0:
                ConnectionManager connectionManager = ((DeviceConnectionService) remoteServiceStub.target).connectionManager;
                DeviceRegistry deviceRegistry = connectionManager.repository;
                MessageKind messageKind = MessageKind.UNKNOWN;
                // The lookup uses the client-supplied id; a null result goes to the else branch,
                // which reports failure without touching any request.
                PeerInfo requestById = ((AppSessionManager) deviceRegistry).findRequest(str);
                if (requestById != null) {
                    AppLog.info("ConnectionViewModel", "disconnect", requestById.toString());
                    ConnectionRequestManager connectionRequestManager = connectionManager.requestUseCase;
                    String name = requestById.name;
                    // Active requests are keyed by the peer's name, not by the id used for the
                    // registry lookup.
                    ConnectionRequest connectionRequest = (ConnectionRequest) connectionRequestManager.requests.get(name);
                    if (connectionRequest == null) {
                        AppLog.error("ConnectionRequestUseCaseImpl", "disconnect", "NOT FOUND " + PrivacyMask.maskDeviceId(name));
                        ConnectionHolder connectionHolder = connectionRequestManager.callback;
                        if (connectionHolder != null) {
                            // With no stored request, a placeholder peer is built with the name in
                            // its first two fields and unknown types, so the failure can be
                            // reported and the entry removed from the registry.
                            PeerInfo peerInfo = new PeerInfo(name, name, ConnectionType.UNKNOWN, DeviceKind.UNKNOWN, MessageKind.UNKNOWN);
                            ErrorCode errorCode = ErrorCode.NONE;
                            ConnectionManager connectionManager2 = connectionHolder.owner;
                            connectionManager2.messengerHolder.notifyDisconnectionFailure(peerInfo.id);
                            ((AppSessionManager) connectionManager2.repository).removePeer(peerInfo);
                        }
                    } else {
                        // Pending work on the request is cancelled before the close starts.
                        connectionRequest.cancelPending();
                        DisposableBag disposableBag = connectionRequestManager.disposables;
                        Task taskCloseRequest = connectionRequestManager.closeRequest(connectionRequest, "disconnect");
                        ConnectionEventHandler3 connectionEventHandler3 = new ConnectionEventHandler3(connectionRequestManager, connectionRequest, 2);
                        ContinuityCallback continuityCallback = new ContinuityCallback(26);
                        // The close result goes to ConnectionEventHandler3 kind 2 and errors go to
                        // ContinuityCallback 26; the observer is then added to the request
                        // manager's disposable bag.
                        ConsumerObserver consumerObserver = new ConsumerObserver(1, connectionEventHandler3, continuityCallback);
                        taskCloseRequest.subscribe(consumerObserver);
                        disposableBag.add(consumerObserver);
                    }
                } else {
                    AppLog.error("ConnectionViewModel", "disconnect", "NOT FOUND " + PrivacyMask.maskDeviceId(str));
                    AttachAction taskHolder = connectionManager.messengerHolder;
                    ErrorCode errorCode2 = ErrorCode.NONE;
                    // Failure is reported with the raw client id here, since no peer name is
                    // known.
                    taskHolder.notifyDisconnectionFailure(str);
                }
                break;
            default:
                ConnectionManager connectionManager3 = ((DeviceConnectionService) remoteServiceStub.target).connectionManager;
                ErrorCode errorCode3 = ErrorCode.NONE;
                DeviceRegistry deviceRegistry2 = connectionManager3.repository;
                MessageKind messageKind2 = MessageKind.UNKNOWN;
                PeerInfo requestById2 = ((AppSessionManager) deviceRegistry2).findRequest(str);
                if (requestById2 != null) {
                    AppLog.info("ConnectionViewModel", "cancelConnect", requestById2 + ", code=205");
                    // Every cancel from this task uses code 205, and the request manager receives
                    // the peer's name rather than the client id.
                    connectionManager3.requestUseCase.cancelConnect(requestById2.name, 205);
                } else {
                    AppLog.error("ConnectionViewModel", "cancelConnect", "NOT FOUND " + PrivacyMask.maskDeviceId(str));
                }
                break;
        }
    }
}
