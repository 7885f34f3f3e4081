package connection;

import app.functional.Function2;
import app.mde.device.AuthResponseData;
import wifi.p2p.P2pHelperImpl;

/** Kind 4: once the awaited connection is up, disconnects the peer's group (the saved session). */
public final class PeerDisconnectStep implements Function2 {
    public final P2pHelperImpl helper;
    public final AuthResponseData target;
    public final Object session;
    public final int kind;

    public PeerDisconnectStep(P2pHelperImpl helper, AuthResponseData target, Object session, int kind) {
        this.helper = helper;
        this.target = target;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public Object apply(Object connected) {
        this.helper.lastGroup = this.session;
        return this.helper.disconnectGroup();
    }
}
