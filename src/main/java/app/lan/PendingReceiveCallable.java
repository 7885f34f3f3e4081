package app.lan;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.mde.device.ConnectionType;
import app.mde.device.DeviceLinkState;
import app.mde.device.PeerInfo;
import app.mde.device.StatusInfo;
import app.util.AppLog;
import broadcast.BroadcastManagerImpl;

/**
 * kind 0: the receive side of a LAN connection. The peer's net name joins the pending receives
 * (the use case removes it when the session ends) and the link the peer sent becomes the
 * connected status: peer address, our address and the interface name.
 */
public final class PendingReceiveCallable implements Callable {
    public final BroadcastManagerImpl pendingReceives;
    public final PeerInfo peer;
    public final int kind;

    public PendingReceiveCallable(BroadcastManagerImpl pendingReceives, PeerInfo peer, int kind) {
        this.pendingReceives = pendingReceives;
        this.peer = peer;
        this.kind = kind;
    }

    @Override
    public Object call() {
        DeviceLinkState link = peer.status.linkState;
        if (link == null || !link.isValid()) {
            throw new IllegalStateException("LanInfo is not set");
        }
        ArrayList receives = (ArrayList) pendingReceives.tertiary;
        synchronized (receives) {
            if (!receives.contains(peer.netName)) {
                receives.add(peer.netName);
            }
        }
        AppLog.info("ConnectionResponseUseCaseImpl", "getConnected", "lan " + link);
        return new StatusInfo(ConnectionType.LAN, peer.name, link.peerIp, link.localIp, link.netName.interfaceName, 0);
    }
}
