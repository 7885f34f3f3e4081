package app.callbacks;

import app.functional.Function2;
import app.mde.device.AwareEndpoint;
import app.wifi.aware.AwareSubscriber;

/** Kind 28: an Aware endpoint the subscriber reached, mapped to its peer (and remembered by name). */
public final class CallbackFunction implements Function2 {
    public final int kind;
    public final Object owner;

    public CallbackFunction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object apply(Object value) {
        AwareEndpoint endpoint = (AwareEndpoint) value;
        ((AwareSubscriber) this.owner).awarePeers.put(endpoint.peer.peerName, endpoint.peer);
        return endpoint.peer;
    }
}
