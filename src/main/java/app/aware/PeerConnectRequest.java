package app.aware;

import app.mde.device.PeerInfo;

/**
 * A Wi-Fi Aware connect to a peer, kept by the aware store under the peer address until the
 * link is up. preTransfer: the transfer starts together with the connection.
 */
public final class PeerConnectRequest {
    public final PeerInfo peer;
    public final boolean preTransfer;

    public PeerConnectRequest(PeerInfo peer, boolean preTransfer) {
        this.peer = peer;
        this.preTransfer = preTransfer;
    }

    @Override
    public String toString() {
        return "PeerConnectRequest[" + peer + (preTransfer ? ", preTransfer" : "") + "]";
    }
}
