/*
 * Wraps one PeerState for three callbacks. accept stores the latest AwarePeer. test passes
 * endpoints whose peer name equals the record's netName and whose type is 2 or 3. z returns true
 * while the Integer argument is below 10 and the record's state is 2.
 */
package app.wifi.aware;

import app.mde.device.AwareEndpoint;
import app.mde.device.AwarePeer;

public final class SessionStateHandler implements Y1.d, Y1.c_2, Y1.g_2 {
    public final PeerState sessionState;

    public SessionStateHandler(PeerState peerState) {
        this.sessionState = peerState;
    }

    @Override
    public void accept(Object event) {
        AwarePeer peer = (AwarePeer) event;
        this.sessionState.awarePeer = peer;
    }

    @Override
    public boolean test(Object event) {
        AwareEndpoint endpoint = (AwareEndpoint) event;
        if (!this.sessionState.peerRecord.netName.equals(endpoint.peer.peerName)) {
            return false;
        }
        return endpoint.isType(3) || endpoint.isType(2);
    }

    @Override
    public boolean z(Object arg1, Object arg2) {
        Integer errorCount = (Integer) arg1;
        return errorCount < 0xA && this.sessionState.peerRecord.state == 2;
    }
}
