/*
 * AwaitableAction that, on subscribe, emits a peer's connection info built from its link state
 * when that state is set, and otherwise fails the emitter with IllegalStateException. Mode 0
 * records the peer's netName in pendingLanRequests and pairs the link state with this device's
 * connected band from the DeviceStore. Any other mode records it in pendingPeerLanRequests and
 * uses the peer's own rank instead.
 */
package app.nsd;

import java.util.ArrayList;

import app.mde.device.DeviceLinkState;
import app.mde.device.PeerInfo;
import broadcast.BroadcastManagerImpl;
import emitters.ConnectionEmitter;
import app.task.AwaitableAction;
import app.store.DeviceStore;

public final class LanInfoCallback implements AwaitableAction {
    public final int mode;
    public final BroadcastManagerImpl repository;
    public final PeerInfo request;

    public LanInfoCallback(BroadcastManagerImpl repository, PeerInfo request, int i) {
        this.mode = i;
        this.repository = repository;
        this.request = request;
    }

    @Override
    public final void subscribe(ConnectionEmitter connectionEmitter) {
        switch (this.mode) {
            case 0:
                BroadcastManagerImpl broadcastManagerImpl = this.repository;
                broadcastManagerImpl.getClass();
                PeerInfo peerInfo = this.request;
                DeviceLinkState deviceLinkState = peerInfo.status.linkState;
                if (deviceLinkState.isSet()) {
                    ((ArrayList) broadcastManagerImpl.pendingLanRequests).add(peerInfo.netName);
                    connectionEmitter.onSuccess(BroadcastManagerImpl.toConnectionInfo(deviceLinkState, ((DeviceStore) broadcastManagerImpl.deviceStore).getMyConnectedBand()));
                } else {
                    // Neither pending list changes on this path.
                    connectionEmitter.onError(new IllegalStateException("LanInfo is not set"));
                }
                return;
            default:
                BroadcastManagerImpl broadcastManagerImpl2 = this.repository;
                broadcastManagerImpl2.getClass();
                PeerInfo peerInfo2 = this.request;
                DeviceLinkState deviceLinkState2 = peerInfo2.status.linkState;
                if (deviceLinkState2.isSet()) {
                    ((ArrayList) broadcastManagerImpl2.pendingPeerLanRequests).add(peerInfo2.netName);
                    connectionEmitter.onSuccess(BroadcastManagerImpl.toConnectionInfo(deviceLinkState2, peerInfo2.rank));
                } else {
                    connectionEmitter.onError(new IllegalStateException("LanInfo is not set"));
                }
                return;
        }
    }
}
