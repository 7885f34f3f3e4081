/*
 * Picks how to bring up a connection to one peer, chosen by kind. Kind 0 reads the peer's auth
 * status. An established link, or a P2P role of 1, waits for the peer. A P2P role of 2 with a
 * nonzero frequency creates a group and pairs it in a Chain with a kind-1 chooser. Anything else
 * awaits a connection. Any other kind connects to the peer directly.
 */
package app.connection;

import app.functional.Function2;
import app.mde.device.AuthResponseData;
import app.mde.device.ConnectionType;
import app.mde.device.PeerInfo;
import app.chain.Chain;
import wifi.p2p.P2pHelperImpl;

public final class RouteChooser implements Function2 {

    public RouteChooser(ConnectionResponseUseCase useCase, PeerInfo state, int kind) {
        this.kind = kind;
        this.owner = useCase;
        this.state = state;
    }

    @Override
    public final Object apply(Object flag) {
        return switch (kind) {
            case 0 -> {
                P2pHelperImpl helper = (P2pHelperImpl) owner.p2pRepository;
                PeerInfo peerInfo = state;
                AuthResponseData auth = peerInfo.status;
                if (auth.isEstablished() || (auth.type == ConnectionType.P2P && auth.role == 1))
                    yield helper.waitForPeer(peerInfo);
                // A role-2 P2P peer whose frequency is 0 skips group creation and goes to
                // awaitConnection.
                if (auth.type == ConnectionType.P2P
                        && auth.role == 2
                        && auth.frequency != 0)
                    yield new Chain(
                            helper.createGroup(auth),
                            new RouteChooser(owner, peerInfo, 1),
                            0);
                yield helper.awaitConnection(peerInfo);
            }
            // fallback
            default -> ((P2pHelperImpl) owner.p2pRepository).connectPeer(state);
        };
    }

    public final int kind;
    public final ConnectionResponseUseCase owner;
    public final PeerInfo state;
}
