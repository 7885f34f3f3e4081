/*
 * Holds one step of the chains built by AwareSubscriber.createPeerOperation; kind picks which step
 * apply runs. Kinds 0 and 2 read and remove the request's stored id from the owner's requestIds.
 * Kinds 1 and 3 send data for the request.
 */
package app.wifi.aware;

import app.ble.FunctionAdapter;
import app.device2.RepositoryFunctions;
import app.functional.Function2;
import app.mde.device.AwareEndpoint;
import app.mde.device.AwarePeer;
import app.task.Task;

public final class SubscribeMapper
implements Function2 {
    public final int kind;
    public final AwareSubscriber owner;
    public final PeerState request;

    public SubscribeMapper(AwareSubscriber awareSubscriber, PeerState peerState, int kind) {
        this.kind = kind;
        this.owner = awareSubscriber;
        this.request = peerState;
    }

    @Override
    public final Object apply(Object input) {
        // Kinds 0 and 1 belong to the preConnection chain; kinds 2 and 3 belong to the other one.
        switch (this.kind) {
            case 0: {
                AwarePeer peer = (AwarePeer)input;
                AwareSubscriber awareSubscriber = this.owner;
                Integer integer = awareSubscriber.requestIds.remove(this.request.peerRecord.peerId);
                // When no id is stored, the break leads to the final return, which sends only the
                // connect message.
                if (integer == null) break;
                // Sends connect and accept together and merges both results through zip.
                return Task.zip(this.owner.sendConnectMessage(this.request), this.owner.sendAcceptMessage(integer, peer), new FunctionAdapter(10));
            }
            case 1: {
                Boolean accepted = (Boolean)input;
                return this.owner.sendData(this.request, 0);
            }
            case 2: {
                AwarePeer peer = (AwarePeer)input;
                AwareSubscriber awareSubscriber = this.owner;
                Integer integer = awareSubscriber.requestIds.remove(this.request.peerRecord.peerId);
                // Without a stored id the peer is only connected. Because the entry was removed, a
                // second apply for the same peer also takes this path.
                if (integer == null) return this.owner.connectPeer(this.request);
                return Task.zip(this.owner.sendAcceptMessage(integer, peer), this.owner.connectPeer(this.request), new RepositoryFunctions(26));
            }
            default: {
                AwareEndpoint endpoint = (AwareEndpoint)input;
                // Saves the endpoint's peer on the request before sending data, so a later
                // AwareSubscriber.disconnect can check that peer's hasDataPath.
                this.request.awarePeer = endpoint.peer;
                return this.owner.sendData(this.request, 0);
            }
        }
        return this.owner.sendConnectMessage(this.request);
    }
}
