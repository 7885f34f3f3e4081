/*
 * Routes a value to its AwareSessionBase by kind. Kind 0 wraps the AwarePeer in an AwareEndpoint
 * of type 5 and publishes it to peerEvents; any other kind clears the given PeerState on the
 * owner.
 */
package app.wifi.aware;

import app.mde.device.AwareEndpoint;
import app.mde.device.AwarePeer;

import java.util.function.Consumer;

public final class DispatchConsumer implements Consumer {
    public final int kind;
    public final AwareSessionBase owner;

    public DispatchConsumer(AwareSessionBase instance, int kind) {
        this.kind = kind;
        owner = instance;
    }

    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0:  {
                AwarePeer awarePeer = (AwarePeer) object;
                owner.peerEvents.publish(new AwareEndpoint(5, awarePeer));
                return;
            }
            default:{
                PeerState peerState = (PeerState) object;
                owner.clearPeer(peerState);
                return;
            }
        }
    }
}
