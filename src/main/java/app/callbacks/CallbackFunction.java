package app.callbacks;

import app.functional.Function2;
import app.mde.device.AwareEndpoint;
import app.mde.device.AwarePeer;
import app.wifi.aware.AwareSubscriber;

/**
 * Kind 28: the Aware peer the subscriber reached (or the endpoint event carrying it), remembered
 * by name on the subscriber and passed on.
 */
public final class CallbackFunction implements Function2 {
    public final int kind;
    public final Object owner;

    public CallbackFunction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object apply(Object value) {
        AwarePeer peer = value instanceof AwareEndpoint ? ((AwareEndpoint) value).peer : (AwarePeer) value;
        ((AwareSubscriber) this.owner).awarePeers.put(peer.peerName, peer);
        return peer;
    }
}
