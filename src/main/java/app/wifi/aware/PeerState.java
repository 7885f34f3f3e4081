/*
 * Per-peer record kept in AwareSessionBase.peers, holding the PeerInfo it was made from, the
 * pre-connection flag and, once bound, the AwarePeer. toString shows the bound peer, or the masked
 * name before one is bound.
 */
package app.wifi.aware;

import app.device4.PrivacyMask;
import app.mde.device.AwarePeer;
import app.mde.device.PeerInfo;

public final class PeerState {
    public AwarePeer awarePeer;
    public final PeerInfo peerRecord;
    public final boolean preConnection;

    public PeerState(PeerInfo peerInfo, boolean preConnection) {
        this.peerRecord = peerInfo;
        this.preConnection = preConnection;
    }

    @Override
    public final String toString() {
        AwarePeer p = this.awarePeer;
        StringBuilder sb = new StringBuilder();
        Object mask = p;
        if (mask == null) {
            mask = PrivacyMask.maskDeviceId(this.peerRecord.name);
        }
        sb.append(mask);
        sb.append(", preConnection=");
        sb.append(this.preConnection);
        return sb.toString();
    }
}
