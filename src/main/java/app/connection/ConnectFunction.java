/*
 * Supplies the Wi-Fi Direct step that ConnectionManager chains after P2P has been enabled, with
 * the step chosen by kind. Kind 0 creates an autonomous group owner unless the helper's pending
 * request or pending response already names this peer. Kind 1 picks how to reach the peer from its
 * auth status. Kind 2, which kind 1 chains after creating a group, and any other kind connect to
 * the peer.
 */
package app.connection;

import app.functional.Function2;
import app.mde.device.AuthResponseData;
import app.mde.device.ConnectionType;
import app.mde.device.PeerInfo;
import app.util.AppLog;
import app.chain.Chain;
import decision.Decider;
import app.task.Task;
import wifi.p2p.P2pHelperImpl;

// Connection step functions used by ConnectionManager, selected by kind.
public final class ConnectFunction implements Function2 {

    public final int kind;
    public final ConnectionManager manager;
    public final PeerInfo request;

    public ConnectFunction(ConnectionManager manager, PeerInfo request, int kind) {
        this.kind = kind; this.manager = manager; this.request = request;
    }

    @Override
    public Object apply(Object o) {
        Boolean boolean_ = (Boolean) o;
        switch (kind) {
            case 1: {
                P2pHelperImpl helper = (P2pHelperImpl) manager.connectionRegistry;
                PeerInfo request = this.request;
                AuthResponseData status = request.status;
                // An auto-GO status connects straight to the peer without looking at type, mode or
                // frequency.
                if(status.isAutoGo()) {
                    return(helper.connectPeer(request));
                }
                // A P2P status in mode 1 with a nonzero frequency first creates a group from that
                // status and then connects through kind 2. With frequency 0 it waits for the peer
                // instead.
                if(status.type == ConnectionType.P2P && status.mode == 1) {
                    if(status.frequency != 0) {
                        return(new Chain(helper.createGroup(status),
                                         new ConnectFunction(manager, request, 2),
                                         0));
                    }
                    return(helper.waitForPeer(request));
                }
                // Every other status, including P2P in other modes, waits for an incoming
                // connection.
                return(helper.awaitConnection(request));
            }
            case 0: {
                Decider decider = manager.connectionRegistry;
                PeerInfo request = this.request;
                String string = request.netName;
                P2pHelperImpl helper = (P2pHelperImpl) decider;
                PeerInfo pendingPeer = (PeerInfo) helper.pendingRequest;
                // A match on the network name in either the pending request or the pending
                // response skips group creation and returns a Task completed with true. A second
                // createGroup is only issued when neither pending slot names this peer.
                if(pendingPeer != null && pendingPeer.netName.equals(string)) {
                    AppLog.info("ConnectionBatch", "createAutoGo", "already connected. skip to create GO");
                    return(Task.of(true));
                }
                pendingPeer = (PeerInfo) helper.pendingResponse;
                if(pendingPeer == null || !pendingPeer.netName.equals(string)) {
                    return(helper.createGroup(request.status));
                }
                AppLog.info("ConnectionBatch", "createAutoGo", "already connected. skip to create GO");
                return(Task.of(true));
            }
        }
        // Kind 2 and any kind without its own case end here.
        return(((P2pHelperImpl) manager.connectionRegistry).connectPeer(request));
    }
}
