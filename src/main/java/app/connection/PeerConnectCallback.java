/*
 * Serves two steps of one peer's connection. As a function it runs after Aware is enabled: it
 * builds a PeerState, stores it in the Aware session under the peer's network name and returns the
 * session's peer operation. That state is flagged pre-transfer when the request id carries
 * PRE_TRANSFER or the request is dirty. As a consumer it receives the P2P disconnect result and
 * logs it. If the P2P helper still reports sessions, it also sends a REQUEST command with code 5
 * to the command's device name.
 */
package app.connection;

import api.base.BaseContract;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.Command;
import app.mde.device.ConnectionRequest;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.util.AppLog;
import app.wifi.aware.AwareSessionBase;
import app.wifi.aware.PeerState;
import decision.Decider;
import app.flags.DeviceFlags;
import app.command.ActionCommandCommunicator;
import app.aware.ClientHandle;
import app.tlv.TlvEncoder;
import wifi.p2p.P2pHelperImpl;

public final class PeerConnectCallback implements ObjectConsumer, Function2 {

    public final PeerInfo request;
    public final ConnectionManager manager;
    public final ConnectionRequest connection;

    public PeerConnectCallback(ConnectionManager manager, ConnectionRequest connection, PeerInfo request) {
        this.manager = manager;
        this.connection = connection;
        this.request = request;
    }

    @Override
    public Object apply(Object o) {
        Boolean boolean_ = (Boolean) o;
        ClientHandle sessionFactory = manager.sessionFactory;
        ConnectionRequest request = this.connection;
        request.getClass();
        // dirty is set by startAuth whenever it chooses PRE_SHARED_KEY, so such requests are
        // always flagged here.
        boolean z = DeviceFlags.PRE_TRANSFER.isSet(request.requestId)
                       || request.dirty;
        AwareSessionBase base = (AwareSessionBase) sessionFactory;
        base.getClass();
        PeerInfo peer = this.request;
        PeerState peerState = new PeerState(peer, z);
        base.peers.put(peer.netName, peerState);
        AppLog.info(base.logTag, "connectPeer", peerState.toString());
        return(base.createPeerOperation(peerState));
    }

    @Override
    public void accept(Object o) {
        Boolean boolean_ = (Boolean) o;
        manager.getClass();
        AppLog.info("ConnectionBatch", "disconnectP2p", "result : " + boolean_);
        Decider decider = manager.connectionRegistry;
        // The notice is sent only while the helper counts at least one session. With zero sessions
        // only the log line remains.
        if(((P2pHelperImpl) decider).getSessionCount() > 0) {
            BaseContract sender = manager.sender;
            Command command = connection.command;
            int commandId = command.commandId;
            String string = command.deviceName;
            boolean z = true;
            // The last sendCommand argument is true for paired peers and false otherwise.
            if(!request.paired) {
                manager.sdkConfig.getClass();
                z = false;
            }
            ActionCommandCommunicator messageSender = (ActionCommandCommunicator) sender;
            messageSender.getClass();
            MessageKind messageKind = MessageKind.REQUEST;
            TlvEncoder version = TlvEncoder.ADV_CONTROL_VERSION;
            byte[] payload = new byte[3];
            // Byte 0 is 2, and bytes 1 and 2 stay zero.
            payload[0] = 2;
            messageSender.sendCommand(messageKind, commandId, string, 5, payload, z);
        }
    }

    /**
     * Same fields as the other constructor with the last two parameters swapped. connectByType
     * uses this order.
     */
    public PeerConnectCallback(ConnectionManager manager, PeerInfo request, ConnectionRequest connection) {
        this.manager = manager;
        this.request = request;
        this.connection = connection;
    }
}
