/*
 * Ties a Wi-Fi Aware peer to an integer endpoint type and a mutable state, with a service-info
 * message that starts as the default instance until it is replaced.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.device.proto.MessageEnvelope;
import app.device4.PrivacyMask;

public final class AwareEndpoint {
    public final int type;
    public AwarePeer peer;
    public MessageEnvelope serviceInfo;
    public int state;

    public AwareEndpoint(final int type, final AwarePeer peer) {
        this.serviceInfo = MessageEnvelope.getDefaultInstance();
        this.type = type;
        this.peer = peer; // NOPMD
    }

    public final boolean isType(final int type) {
        return this.type == type;
    }

    @NonNull
    @Override
    public final String toString() {
        // Reads peer.peerName, so peer must be set before this is printed.
        return PrivacyMask.maskDeviceId(this.peer.peerName) + ", type=" + this.type;
    }
}
