/*
 * Turns Wi-Fi Aware discovery callbacks for one AwareSessionBase into changes of that session's
 * shared fields and events. Start, failure and termination callbacks set the session's
 * discoverySession and state and emit on stateEvents. Discovered peers and inbound commands or
 * messages pass through updatePeer into the awarePeers map and are emitted on peerEvents as
 * AwareEndpoint events. Send results are matched by message id against pendingMessages and
 * reported to each follow-up's sendResult consumer. CipherUtil.isEncrypted splits inbound
 * payloads: encrypted ones are MessageEnvelopes handled by handleMessage, plain ones are Envelopes
 * handled by handleCommand.
 */
package app.wifi.aware;

import android.net.wifi.aware.DiscoverySession;
import android.net.wifi.aware.DiscoverySessionCallback;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.SubscribeDiscoverySession;

import java.util.HashMap;
import java.util.List;

import app.crypto.CipherUtil;
import app.device.proto.DiscoveryFilter;
import app.device.proto.Envelope;
import app.device.proto.MessageEnvelope;
import app.device.proto.MessageType;
import app.device.proto.MessageTypeCase;
import app.state.BooleanStateHolder;
import app.mde.device.AwareEndpoint;
import app.mde.device.AwarePeer;
import app.util.AppLog;
import app.util.StringUtil;

/**
 * Keeps no state of its own; every field it reads or writes belongs to awareSession, so one
 * instance serves every discovery session that object starts.
 */
public final class AwareDiscoveryCallback extends DiscoverySessionCallback {
    public final AwareSessionBase awareSession;

    public AwareDiscoveryCallback(AwareSessionBase awareSession) {
        this.awareSession = awareSession;
    }

    @Override // android.net.wifi.aware.DiscoverySessionCallback
    public final void onPublishStarted(PublishDiscoverySession session) {
        // A subscriber ignores publish starts and reacts only through onSubscribeStarted, so each
        // role starts only on its own kind of session.
        if (this.awareSession.isSubscriber()) {
            return;
        }
        onSessionStarted(session);
    }

    @Override // android.net.wifi.aware.DiscoverySessionCallback
    public final void onSubscribeStarted(SubscribeDiscoverySession session) {
        if (this.awareSession.isSubscriber()) {
            onSessionStarted(session);
        }
    }

    /**
     * Stores the session so that sends and onMessageReceived can use it, then sets STARTED before
     * emitting, because the value emitted is read back from aware.state.
     */
    public final void onSessionStarted(DiscoverySession session) {
        AwareSessionBase aware = this.awareSession;
        AppLog.info(aware.logTag, "onDiscoveryStarted", "DiscoverySession@" + session.hashCode());
        aware.discoverySession = session;
        aware.state = SessionState.STARTED;
        aware.stateEvents.emit(aware.state);
    }

    @Override // android.net.wifi.aware.DiscoverySessionCallback
    public final void onSessionConfigFailed() {
        AwareSessionBase aware = this.awareSession;
        AppLog.error(aware.logTag, "onSessionFail", "onSessionConfigFailed");
        ((AwareAttachManager) aware.platformConfig).detachAll();
        aware.resetSession();
        aware.stateEvents.emit(SessionState.SESSION_FAILURE);
    }

    @Override // android.net.wifi.aware.DiscoverySessionCallback
    public final void onSessionTerminated() {
        AwareSessionBase aware = this.awareSession;
        // Only a started session is torn down; a termination that arrives while state is NONE, for
        // instance after resetSession has already run, is ignored.
        if (aware.state == SessionState.STARTED) {
            AppLog.error(aware.logTag, "onSessionTerminated", "");
            aware.stateEvents.emit(SessionState.NONE);
            aware.resetSession();
        }
    }

    @Override // android.net.wifi.aware.DiscoverySessionCallback
    public final void onServiceDiscovered(PeerHandle peerHandle, byte[] peerServiceSpecificInfo, List<byte[]> matchFilters) {
        AwareSessionBase aware = this.awareSession;
        // Only subscribers track discovered services. Service-specific info longer than 6 bytes is
        // rejected, and the peer name is that info in hex, so 6 bytes give a 12-character name.
        if (aware.isSubscriber()) {
            DiscoverySession session = aware.discoverySession;
            if (session != null && peerHandle != null && peerServiceSpecificInfo != null && peerServiceSpecificInfo.length <= 6) {
                BooleanStateHolder peerEvents = aware.peerEvents;
                String peerName = StringUtil.toHex(peerServiceSpecificInfo);
                AwarePeer awarePeer = null;
                if (matchFilters != null && !matchFilters.isEmpty()) {
                    // Each encrypted filter is tried with the peer's service info as key; the
                    // first that decrypts and parses as a DiscoveryFilter supplies deviceInfo and
                    // ends the loop, and a filter that throws is skipped.
                    for (byte[] filter : matchFilters) {
                        if (CipherUtil.isEncrypted(filter)) {
                            try {
                                byte[] rawFilter = CipherUtil.decrypt(filter, peerServiceSpecificInfo);
                                AwarePeer awarePeer2 = new AwarePeer(peerName, peerHandle, session, DiscoveryFilter.parseFrom(rawFilter).getDeviceInfo());
                                awarePeer = awarePeer2;
                                break;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // With no usable filter the peer is still recorded, only without device info.
                if (awarePeer == null) {
                    awarePeer = new AwarePeer(peerName, peerHandle, session, null);
                }
                // updatePeer can return the instance already stored under this name instead of
                // awarePeer, so the event carries the object held in the map.
                AwarePeer peer = updatePeer(awarePeer, "DISCOVERED");
                AwareEndpoint event = new AwareEndpoint(1, peer);
                event.peer = peer;
                peerEvents.emit(event);
            }
        }
    }

    @Override // android.net.wifi.aware.DiscoverySessionCallback
    public final void onServiceLost(PeerHandle peerHandle, int reason) {
        // Matches by handle across all known peers and clears only ready; the entry stays in
        // awarePeers, and sendMessage refuses it while ready is false.
        HashMap<String, AwarePeer> awarePeersMap = this.awareSession.awarePeers;
        for (AwarePeer peer : awarePeersMap.values()) {
            if (peer.handle.equals(peerHandle)) {
                AppLog.info("AwarePeer", "onServiceLost", "handle@" + peer.handle.hashCode());
                peer.ready = false;
            }
        }
    }

    @Override // android.net.wifi.aware.DiscoverySessionCallback
    public final void onMessageSendSucceeded(int messageId) {
        AwareSessionBase aware = this.awareSession;
        AppLog.info(aware.logTag, "onMessageSendSucceeded", "messageId=" + messageId);
        // Removing the entry means each id is answered at most once; an id with no entry, for
        // instance one already cleared by resetSession or clearPeer, is only logged.
        AwareFollowUp pendingMessage = aware.pendingMessages.remove(Integer.valueOf(messageId));
        if (pendingMessage != null && pendingMessage.sendResult != null) {
            pendingMessage.sendResult.accept(Boolean.TRUE);
        }
    }

    @Override // android.net.wifi.aware.DiscoverySessionCallback
    public final void onMessageSendFailed(int messageId) {
        AwareSessionBase aware = this.awareSession;
        AppLog.error(aware.logTag, "onMessageSendFailed", "messageId=" + messageId);
        AwareFollowUp pendingMessage = aware.pendingMessages.remove(Integer.valueOf(messageId));
        if (pendingMessage != null && pendingMessage.sendResult != null) {
            pendingMessage.sendResult.accept(Boolean.FALSE);
        }
    }

    @Override // android.net.wifi.aware.DiscoverySessionCallback
    public final void onMessageReceived(PeerHandle peerHandle, byte[] message) {
        AwareSessionBase aware = this.awareSession;
        // Messages that arrive before a session starts or after a reset are dropped.
        if (aware.discoverySession == null) {
            AppLog.error(aware.logTag, "onMessageReceived", "discovery session is null");
            return;
        }
        try {
            // Decrypts with this side's own service-specific info, the counterpart of sendMessage,
            // which encrypts with the destination peer's name bytes; any decrypt or parse failure
            // is logged below and the message dropped.
            if (CipherUtil.isEncrypted(message)) {
                MessageEnvelope payload = MessageEnvelope.parseFrom(CipherUtil.decrypt(message, aware.getServiceSpecificInfo()));
                handleMessage(peerHandle, aware.discoverySession, payload);
            } else {
                Envelope envelope = Envelope.parseFrom(message);
                handleCommand(peerHandle, aware.discoverySession, envelope);
            }
        } catch (Exception e) {
            AppLog.errorWithCause(aware.logTag, "onMessageReceived", e);
        }
    }

    /**
     * Names a temporary peer by the envelope's source address with colons removed, so "AA:BB"
     * becomes "AABB", the same hex form onServiceDiscovered uses; a null address gives "". The
     * switch works on MessageType ordinals, so reordering that enum changes which branch runs.
     */
    public final void handleCommand(PeerHandle peerHandle, DiscoverySession session, Envelope envelope) {
        AwareSessionBase aware = this.awareSession;
        BooleanStateHolder peerEvents = aware.peerEvents;
        String sourceAddr = envelope.getSourceAddress();
        AwarePeer awarePeer = new AwarePeer(sourceAddr != null ? sourceAddr.replace(":", "") : "", peerHandle, session, null);
        MessageType type = envelope.getType();
        if (type == null) {
            type = MessageType.TYPE_NOT_SET;
        }
        String str = aware.logTag;
        AppLog.info(str, "onReceiveCommand", awarePeer + ", sequence=" + envelope.getSequence() + ", " + type + ", size=" + envelope.serializedSize(null));
        switch (type.ordinal()) {
            case 0:
                // The accepted command id travels to listeners in event.state.
                AwarePeer peer = updatePeer(awarePeer, "ACCEPT");
                int commandId = envelope.getAccept().getCommandId();
                AwareEndpoint event = new AwareEndpoint(2, peer);
                event.state = commandId;
                peerEvents.emit(event);
                return;
            case 1:
                AwarePeer peer2 = updatePeer(awarePeer, "CONNECT");
                peerEvents.emit(new AwareEndpoint(3, peer2));
                return;
            case 2:
                // Only marks the PeerState registered under the same name; no event is emitted,
                // and an unknown name is ignored.
                PeerState peerState = aware.peers.get(awarePeer.peerName);
                if (peerState != null) {
                    peerState.peerRecord.state = 4;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The sender's name is its source id bytes in hex, consistent with names from discovery; a
     * null id gives "". Ordinals 0 to 2 each emit the same kind of event with the whole envelope
     * attached as serviceInfo, differing only in the label passed to updatePeer; other ordinals
     * emit nothing.
     */
    public final void handleMessage(PeerHandle peerHandle, DiscoverySession session, MessageEnvelope message) {
        AwarePeer awarePeer;
        MessageTypeCase typeCase;
        BooleanStateHolder peerEvents = this.awareSession.peerEvents;
        com.google.protobuf.l_2 sourceId = message.getSourceId();
        String sourceAddr = sourceId != null ? StringUtil.toHex(sourceId.v()) : "";
        AwarePeer tempAwarePeer = new AwarePeer(sourceAddr, peerHandle, session, null);
        MessageTypeCase typeCase2 = message.getTypeCase();
        if (typeCase2 == null) {
            typeCase = MessageTypeCase.TYPE_NOT_SET;
            awarePeer = tempAwarePeer;
        } else {
            typeCase = typeCase2;
            awarePeer = tempAwarePeer;
        }
        String str = this.awareSession.logTag;
        AppLog.info(str, "onMessageReceived", awarePeer + ", sequence=" + message.getSequence() + ", message=" + typeCase + ", size=" + message.serializedSize(null));
        switch (typeCase.ordinal()) {
            case 0:
                AwarePeer peer = updatePeer(awarePeer, typeCase.toString());
                AwareEndpoint event = new AwareEndpoint(4, peer);
                event.serviceInfo = message;
                peerEvents.emit(event);
                return;
            case 1:
                AwarePeer peer2 = updatePeer(awarePeer, typeCase.toString());
                AwareEndpoint event2 = new AwareEndpoint(4, peer2);
                event2.serviceInfo = message;
                peerEvents.emit(event2);
                return;
            case 2:
                AwarePeer peer3 = updatePeer(awarePeer, typeCase.toString());
                AwareEndpoint event3 = new AwareEndpoint(4, peer3);
                event3.serviceInfo = message;
                peerEvents.emit(event3);
                return;
            default:
                return;
        }
    }

    /**
     * Keeps one AwarePeer per name in awarePeers. A new name inserts p; a known name with the same
     * handle returns the stored instance unchanged and logs nothing. With a new handle, the stored
     * instance takes p's handle, session and ready flag, but takes deviceInfo only when p carries
     * some (deviceInfoLen > 0), so a command without device info keeps what discovery stored.
     * Callers must use the returned peer, not p.
     */
    public final AwarePeer updatePeer(AwarePeer p, String from) {
        boolean peerUpdated = true;
        HashMap<String, AwarePeer> awarePeersMap = this.awareSession.awarePeers;
        String peerName = p.peerName;
        AwarePeer activePeer = awarePeersMap.get(peerName);
        if (activePeer != null) {
            PeerHandle handle = p.handle;
            if (activePeer.handle.equals(handle)) {
                peerUpdated = false;
            } else {
                AppLog.info("AwarePeer", "update", ",handle@" + activePeer.handle.hashCode() + " to handle@" + handle.hashCode());
                activePeer.handle = handle;
                activePeer.session = p.session;
                if (p.deviceInfoLen > 0) {
                    activePeer.deviceInfo = p.deviceInfo;
                    activePeer.deviceInfoLen = p.deviceInfoLen;
                }
                activePeer.ready = p.ready;
            }
            p = activePeer;
        } else {
            awarePeersMap.put(peerName, p);
        }
        String str = this.awareSession.logTag;
        if (peerUpdated) {
            AppLog.info(str, "updatePeer", p + ", from:" + from);
        }
        return p;
    }
}
