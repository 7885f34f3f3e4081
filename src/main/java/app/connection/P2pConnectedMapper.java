package app.connection;

import app.functional.Function2;
import app.mde.device.PeerInfo;
import app.util.AppLog;
import wifi.p2p.P2pHelperImpl;
import wifi.p2p.P2pInterface;

/**
 * kind 0: once the receive side asked for the P2P connection, waits until the group reports the
 * peer's P2P address connected; the task's value is the connected StatusInfo.
 */
public final class P2pConnectedMapper implements Function2 {
    public final ConnectionResponseUseCase owner;
    public final PeerInfo peer;
    public final int kind;

    public P2pConnectedMapper(ConnectionResponseUseCase owner, PeerInfo peer, int kind) {
        this.owner = owner;
        this.peer = peer;
        this.kind = kind;
    }

    @Override
    public Object apply(Object ready) {
        String address = peer.status.getAddress();
        AppLog.info("ConnectionResponseUseCaseImpl", "getConnected", "wait p2p " + peer);
        return ((P2pInterface) ((P2pHelperImpl) owner.p2pRepository).wrapper).connectWith(address);
    }
}
