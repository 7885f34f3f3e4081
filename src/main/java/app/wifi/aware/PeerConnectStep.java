/*
 * Binds a publisher to one peer. As an action it clears that peer from the publisher. As a
 * function it stores the endpoint's peer on the PeerState and starts sending. An endpoint of type
 * 3, which handleCommand's CONNECT branch emits, only sends data; any other endpoint also sends a
 * CONNECT command, zipped with the data send.
 */
package app.wifi.aware;

import app.device2.RepositoryFunctions;
import app.functional.ActionCallback;
import app.functional.Function2;
import app.mde.device.AwareEndpoint;
import app.task.Task;

public final class PeerConnectStep implements ActionCallback, Function2 {

    public final AwarePublisher publisher;
    public final PeerState peerState;

    @Override // app.functional.ActionCallback
    public void run() {
        AwarePublisher awarePublisher = this.publisher;
        PeerState peerState = this.peerState;
        awarePublisher.clearPeer(peerState);
    }

    public PeerConnectStep(AwarePublisher awarePublisher, PeerState peerState) {
        this.publisher = awarePublisher;
        this.peerState = peerState;
    }

    @Override // app.functional.Function2
    public Object apply(Object input) {
        AwareEndpoint endpoint = (AwareEndpoint) input;
        AwarePublisher awarePublisher = this.publisher;
        PeerState peerState = this.peerState;
        peerState.awarePeer = endpoint.peer;
        if (endpoint.isType(3)) {
            return awarePublisher.sendData(peerState, 1);
        }
        Task sendConnectMessage = awarePublisher.sendConnectMessage(peerState);
        Task sendData = awarePublisher.sendData(peerState, 1);
        return Task.zip(sendConnectMessage, sendData, new RepositoryFunctions(25));
    }
}
