/*
 * Runs one step of a connection request, with stepKind choosing the branch inside whichever
 * callback method the caller invokes. run builds a pending key from the device name, the REQUEST
 * kind and either AWARE (kind 0) or P2P (any other kind), then unblocks the Wi-Fi scan and
 * disables Wi-Fi under that key. apply kind 3 copies the negotiated security details onto the
 * shared ConnectionRequest, sets its dirty and prepared flags and publishes the details to the
 * parent's message queue. Kinds 5 and 6 read dirty, and accept reads prepared, so they depend on a
 * kind-3 step having run on the same request first.
 */
package app.connection;

import app.util.AppLog;
import android.util.ArrayMap;

import api.base.BaseContract;
import broadcast.BroadcastManagerImpl;
import decision.Decider;
import app.aware.AwareEnvironment;
import app.functional.ActionCallback;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.AuthState;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceLinkState;
import app.mde.device.MessageKind;
import app.mde.device.ObjectPair;
import app.mde.device.PeerInfo;
import app.mde.device.SecurityContext;
import app.command.ActionCommandCommunicator;
import app.task.Task;
import app.state.BooleanStateHolder;
import app.util.StringUtil;
import app.wifi.aware.WifiStateManagerImpl;
import wifi.p2p.P2pHelperImpl;

/**
 * Every branch reads parent and session; stepKind is fixed at construction, so one instance always
 * takes the same branch of each method.
 */
public final class ConnectionTask implements ActionCallback, Function2, ObjectConsumer {
    public final int stepKind;
    public final ConnectionManager parent;
    public final ConnectionRequest session;

    public ConnectionTask(ConnectionManager manager, ConnectionRequest request, int kind) {
        this.stepKind = kind;
        this.parent = manager;
        this.session = request;
    }

    @Override
    public void run() {
        switch (stepKind) {
            case 0: {
                // Aware request key
                AwareEnvironment environment = parent.bleService;
                String key = session.command.deviceName;
                MessageKind type = MessageKind.REQUEST;
                WifiStateManagerImpl manager = (WifiStateManagerImpl) environment;
                // Only the connection type differs between the two branches; the device name and
                // REQUEST kind are the same, so both steps of one request target the same device
                // entry.
                String pendingKey = WifiStateManagerImpl.buildKey(key, type, ConnectionType.AWARE);

                manager.awareState.unblockWifiScan(pendingKey);
                manager.disableWifi(pendingKey);
                return;
            }
            default: {
                // P2P request key
                AwareEnvironment environment = parent.bleService;
                String key = session.command.deviceName;
                MessageKind type = MessageKind.REQUEST;
                WifiStateManagerImpl manager = (WifiStateManagerImpl) environment;
                String pendingKey = WifiStateManagerImpl.buildKey(key, type, ConnectionType.P2P);

                manager.awareState.unblockWifiScan(pendingKey);
                manager.disableWifi(pendingKey);
                return;
            }
        }
    }

    @Override
    public void accept(Object item) {
        // Kind 7 is handed a Throwable; every other kind is handed a Boolean whose value is never
        // read, only cast.
        switch (stepKind) {
            case 7: {
                Throwable error = (Throwable) item;
                Decider helper = parent.connectionRegistry;
                PeerInfo info = session.channel;

                P2pHelperImpl helperImpl = (P2pHelperImpl) helper;
                // Passing null replaces the peer that apply kind 5 registered as pending for this
                // device type when the request was not pre-shared-key.
                helperImpl.setPending(info.deviceType, null);
                return;
            }
            default: {
                Boolean result = (Boolean) item;
                ConnectionManager manager = parent;
                ConnectionRequest request = session;

                // prepared is set only by apply kind 3, so before that step nothing is removed;
                // afterwards, queued REQUEST commands carrying this command id are dropped.
                if (request.prepared) {
                    BaseContract sender = manager.sender;
                    int requestId = request.command.commandId;

                    ActionCommandCommunicator requestSender = (ActionCommandCommunicator) sender;
                    requestSender.removeCommandsMatching(MessageKind.REQUEST, requestId, 6);
                }
                return;
            }
        }
    }

    @Override
    public Object apply(Object input) {
        // Kinds 1, 2 and every kind not listed (such as 0, 4 or 7) call parent.connect; the cast
        // to Boolean still runs and throws ClassCastException for any other input type.
        switch (stepKind) {
            case 1: {
                Boolean value = (Boolean) input;
                return parent.connect(session);
            }
            case 2: {
                Boolean value = (Boolean) input;
                return parent.connect(session);
            }
            case 3: {
                AuthState authState = (AuthState) input;
                ConnectionRequest request = session;
                String commandKey = request.command.deviceName;
                PeerInfo peer = request.channel;
                ConnectionInfo connection = authState.connection;
                SecurityContext details = connection.visibility;

                // A null key becomes EMPTY_BYTES so toHex always gets an array; defaultBytes keeps
                // that same empty array for the file key below.
                byte[] encryptionKey = details.encryptionKey;
                byte[] defaultBytes = SecurityContext.EMPTY_BYTES;
                if (encryptionKey == null) {
                    encryptionKey = defaultBytes;
                }
                request.timer.key = StringUtil.toHex(encryptionKey);
                request.remoteMessage = details.keyMaterial;
                // dirty is true only for PRE_SHARED_KEY; it decides which path cases 5 and
                // 6 take.
                request.dirty = connection.authMethod == AuthMethod.PRE_SHARED_KEY;
                request.prepared = true;

                // Logs the device name with the peer status name under the ConnectionBatch tag.
                AppLog.info("ConnectionBatch", commandKey, peer.status.getName());

                BroadcastManagerImpl b = parent.messageQueue;
                AuthResponseData response = connection.settings;

                // At most eight entries can be added (pincode, privateNumber, fsaProtocol,
                // receiverAuthFeature and the four LAN keys), which matches the initial capacity.
                ArrayMap<String, String> map = new ArrayMap<>(8);
                String pincode = details.pinCode;
                // Null and empty values are both skipped, so a key is present only when it has
                // content.
                if (pincode != null) {
                    if (!pincode.isEmpty()) {
                        map.put("pincode", pincode);
                    }
                }

                String privateNumber = details.privateNumber;
                if (privateNumber != null) {
                    if (!privateNumber.isEmpty()) {
                        map.put("privateNumber", privateNumber);
                    }
                }

                String fsaProtocol = details.fsaProtocol;
                if (fsaProtocol != null) {
                    if (!fsaProtocol.isEmpty()) {
                        map.put("fsaProtocol", fsaProtocol);
                    }
                }

                byte[] receiverAuthFeature = details.receiverAuthFeature;
                if (receiverAuthFeature != null) {
                    if (receiverAuthFeature.length > 0) {
                        map.put("receiverAuthFeature", StringUtil.toHex(receiverAuthFeature));
                    }
                }

                DeviceLinkState link = response.linkState;
                // Addresses and the file key are added only for a non-Aware peer whose link is LAN
                // and whose response is not in legacy mode.
                if (!peer.isAware()) {
                    if (link.isLan() && !response.legacyMode) {
                        map.put("localIp", link.localIp);
                        map.put("peerIp", link.peerIp);
                        map.put("networkInterfaceName", link.netName.interfaceName.toUpperCase());

                        // defaultBytes becomes the real key when one exists; otherwise it stays
                        // EMPTY_BYTES, so fileEncryptionKey always equals the hex string stored in
                        // request.timer.key.
                        byte[] fileKey = details.encryptionKey;
                        if (fileKey != null) {
                            defaultBytes = fileKey;
                        }
                        map.put("fileEncryptionKey", StringUtil.toHex(defaultBytes));
                    }
                }

                // Nothing is published when every field was null or empty; otherwise the peer is
                // paired with the map.
                if (!map.isEmpty()) {
                    ((BooleanStateHolder) b.events).publish(new ObjectPair(peer, map));
                }
                // Kind 3 always yields TRUE; its work is the side effects on the request and
                // queue.
                return Boolean.TRUE;
            }
            case 5: {
                Boolean init = (Boolean) input;
                ConnectionManager manager = parent;
                ConnectionRequest request = session;

                // For a pre-shared key, authentication starts now; otherwise the peer is
                // registered as pending with the P2P helper and FALSE is returned without
                // authenticating.
                if (request.dirty) {
                    return manager.startAuth(request);
                } else {
                    Decider helper = manager.connectionRegistry;
                    PeerInfo info = request.channel;
                    P2pHelperImpl p2pHelper = (P2pHelperImpl) helper;
                    p2pHelper.setPending(info.deviceType, info);

                    return Task.just(Boolean.FALSE);
                }
            }
            case 6: {
                Boolean input2 = (Boolean) input;
                ConnectionManager manager = parent;
                ConnectionRequest request = session;

                // The reverse of kind 5: a pre-shared-key request passes its input through
                // unchanged, and any other request starts authentication here.
                if (request.dirty) {
                    return Task.just(input2);
                }
                return manager.startAuth(request);
            }
            default: {
                Boolean input3 = (Boolean) input;
                return parent.connect(session);
            }
        }
    }
}
