/*
 * Implements one Binder endpoint that serves either of two remote interfaces, chosen by which
 * constructor built it: a device-connection service (type 0) or a continuity SDK callback (type
 * 1). onTransact branches on that type, checks the interface token on ordinary call codes and
 * answers the descriptor-query code by writing the descriptor string. For type 0, each call code
 * unpacks its arguments in a fixed order and then does one of two things: it posts a task to the
 * service's main handler and replies at once, or it answers from the session, options and
 * link-manager state straight away on the calling Binder thread. For type 1, transaction 1 carries
 * a Message whose what value, 4000 to 4026, selects a handler that pulls typed fields from the
 * Message's Bundle and checks them. All state is reached through the single target object, cast to
 * the type that matches stubType.
 */
package app.discovery;

import app.connection.DispatchTask;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;

import app.connection2.ConnectionManager;
import app.mde.device.MessageKind;
import app.mde.device.OrderTables;
import app.mde.device.PeerInfo;
import app.session.AppSessionManager;
import app.util.AppLog;
import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import app.continuity.BundleParser;
import app.continuity.ContinuityWifiInfo;
import app.continuity.MessageParser;
import app.continuity.TaggedValue;
import app.continuity.Repositories;
import app.continuity.ContinuityNetworkPolicy;
import app.social.ContinuityRequest;
import app.wifi.aware.WifiStateManagerImpl;
import broadcast.BroadcastManagerImpl;
import app.device.BleDevice;
import app.device.DeviceRepository;
import continuity.core.ServiceHolder;
import continuity.RequestHandler;
import continuity.discovery.DiscoveryTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A single Binder subclass backs both interfaces, so every call site must build it with the
 * constructor that matches the interface the remote side expects; stubType and target are fixed
 * together and never change afterwards.
 */
public final class RemoteServiceStub extends Binder implements IInterface {
    /**
     * 0 selects the device-connection branch of onTransact; any other value, and in practice the 1
     * set by the ServiceHolder constructor, falls into the callback branch.
     */
    public final int stubType;
    /**
     * Held as Object so one field serves both kinds; onTransact casts it to
     * DeviceConnectionService in branch 0 and to ServiceHolder in the callback branch, which holds
     * only because each constructor pairs the type code with the matching target.
     */
    public final Object target;

    /**
     * Registers this object as the local implementation for the callback descriptor, so a
     * queryLocalInterface lookup for that descriptor in the same process returns this stub
     * directly instead of a proxy.
     */
    public RemoteServiceStub(ServiceHolder serviceHolder) {
        this.stubType = 1;
        this.target = serviceHolder;
        attachInterface(this, "com.samsung.android.mcf.continuity.interfaces.IContinuitySdkCallback");
    }

    /**
     * Same pattern for the device-connection descriptor; the descriptor passed here must equal the
     * one checked by enforceInterface and written back in onTransact, or token checks fail.
     */
    public RemoteServiceStub(DeviceConnectionService deviceConnectionService) {
        this.stubType = 0;
        this.target = deviceConnectionService;
        attachInterface(this, "com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceConnectionService");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (this.stubType) {
            case 0:
                // Only ordinary call codes in the range 1 to 16777215 carry the interface token at
                // the front of the parcel, so the check is skipped for codes outside it, such as
                // the descriptor query handled below.
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceConnectionService");
                }
                // The one code excluded here skips the switch and is answered after it by writing
                // the descriptor string, with no exception header in front.
                if (code != 1598968902) {
                    // The cast is valid because stubType 0 is set only by the
                    // DeviceConnectionService constructor.
                    DeviceConnectionService deviceConnectionService = (DeviceConnectionService) this.target;
                    switch (code) {
                        case 1: {
                            // Case 1 reads, in order, a message type, the receiver id, a byte
                            // array, an optional Messenger and a trailing int that is read only to
                            // keep the parcel position aligned with the writer.
                            int messageType = data.readInt();
                            String receiverDeviceId = data.readString();
                            byte[] payload = data.createByteArray();
                            // A nonzero int precedes a parceled Messenger and 0 stands for null;
                            // the same presence-flag convention is used for every nullable
                            // Parcelable below.
                            Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                            data.readInt();
                            // Only the first byte of the payload reaches the task; for payload {7,
                            // 9} firstByte is 7, and a null or empty array gives 0.
                            byte firstByte = (payload != null && payload.length > 0) ? payload[0] : (byte) 0;
                            // The work is posted to the service's main handler, so it runs later
                            // on that handler's thread; the reply is written straight away and
                            // carries no result, and the Messenger is handed to the task.
                            deviceConnectionService.mainHandler.post(new SendSimpleCommandTask(this, receiverDeviceId, messageType, firstByte, messenger));
                            reply.writeNoException();
                            return true;
                        }
                        case 2:
                            // Case 2 consumes its string argument to keep the parcel consistent
                            // and always answers 0, whatever the string holds.
                            data.readString();
                            reply.writeNoException();
                            reply.writeInt(0);
                            return true;
                        case 3: {
                            String deviceId = data.readString();
                            // Cases 3 and 4 differ only in the final argument given to
                            // ConnectionActionTask, 0 here and 1 in case 4; both read just a
                            // device id.
                            deviceConnectionService.mainHandler.post(new ConnectionActionTask(this, deviceId, 0));
                            reply.writeNoException();
                            return true;
                        }
                        case 4: {
                            String deviceId = data.readString();
                            deviceConnectionService.mainHandler.post(new ConnectionActionTask(this, deviceId, 1));
                            reply.writeNoException();
                            return true;
                        }
                        case 5: {
                            // Case 5 reads the device id, skips an int, then passes the whole byte
                            // array, which may be null, to a DiscoveryTask on the main handler.
                            String deviceId = data.readString();
                            data.readInt();
                            byte[] payload = data.createByteArray();
                            deviceConnectionService.mainHandler.post(new DiscoveryTask(this, deviceId, payload));
                            reply.writeNoException();
                            return true;
                        }
                        case 6: {
                            // Case 6 answers on the calling Binder thread, reading the session
                            // repository directly rather than posting to the handler; the int
                            // after the id is read only to keep the parcel aligned.
                            String deviceId = data.readString();
                            data.readInt();
                            DeviceRepository repository = deviceConnectionService.discoveryUseCase.repository;
                            MessageKind messageKind = MessageKind.UNKNOWN;
                            // The repository must actually be an AppSessionManager; any other
                            // DeviceRepository implementation makes this cast throw.
                            AppSessionManager sessionManager = (AppSessionManager) repository;
                            PeerInfo peer = sessionManager.findRequest(deviceId);
                            int peerState;
                            if (peer != null) {
                                peerState = peer.state;
                            } else {
                                peerState = -1;
                            }
                            // Maps the peer's internal state to the state code reported to clients.
                            int connectionState;
                            // Worked cases: internal states 0, 1 and 2 all report 1; state 3
                            // reports 2; state 4 reports 3; any other state, or no peer at all,
                            // reports 0.
                            if (peerState != -1) {
                                if (peerState == 0 || peerState == 1 || peerState == 2) {
                                    connectionState = 1;
                                } else if (peerState == 3) {
                                    connectionState = 2;
                                } else if (peerState == 4) {
                                    connectionState = 3;
                                } else {
                                    connectionState = 0;
                                }
                            } else {
                                connectionState = 0;
                            }
                            reply.writeNoException();
                            // The reply holds the no-exception header followed by the single
                            // mapped int, which the caller reads back in that order.
                            reply.writeInt(connectionState);
                            return true;
                        }
                        case 7: {
                            String deviceId = data.readString();
                            DeviceRepository repository = deviceConnectionService.discoveryUseCase.repository;
                            MessageKind messageKind = MessageKind.UNKNOWN;
                            PeerInfo peer = ((AppSessionManager) repository).findRequest(deviceId);
                            // Reports the peer's transport kind as its int value, or 0 when no
                            // session exists for the id, so 0 cannot be told apart from a
                            // transport whose value is 0.
                            int connectionType = peer != null ? peer.transportKind.value : 0;
                            reply.writeNoException();
                            reply.writeInt(connectionType);
                            return true;
                        }
                        case 8:
                            // Case 8 reads no arguments and always answers 1.
                            reply.writeNoException();
                            reply.writeInt(1);
                            return true;
                        case 9: {
                            // Case 9 differs from case 1 in what it keeps: the byte is read as its
                            // own field, the whole payload is kept, and the final int is passed on
                            // as command flags rather than dropped.
                            int commandType = data.readInt();
                            String receiverDeviceId = data.readString();
                            byte readByte = data.readByte();
                            byte[] payload = data.createByteArray();
                            Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                            int commandFlags = data.readInt();
                            deviceConnectionService.mainHandler.post(new SendCommandTask(this, receiverDeviceId, commandType, readByte, commandFlags, payload, messenger));
                            reply.writeNoException();
                            return true;
                        }
                        case 10: {
                            // Case 10 sets one of two properties; any other key is ignored but
                            // still gets a success reply.
                            String key = data.readString();
                            String value = data.readString();
                            ConnectionManager connectionManager = deviceConnectionService.connectionManager;
                            if ("WIFI_QR_RECEIVE".equals(key)) {
                                // Both casts assume the concrete types behind
                                // connectionManager.deviceInfo and connectionManager.timerFactory;
                                // a different implementation would throw here.
                                WifiStateManagerImpl wifiStateManager = (WifiStateManagerImpl) connectionManager.deviceInfo;
                                AppLog.debug("WifiStateManagerImpl", "setProperty", key + " / " + value);
                                // Only the exact value "ON" sets keepWifiOn, and nothing on this
                                // path sets it back to false; "OFF", null or any other value
                                // leaves the current flag as it was.
                                if ("WIFI_QR_RECEIVE".equals(key) && "ON".equals(value)) {
                                    AppLog.info("WifiStateManagerImpl", "setProperty", "set KeepWifiOn");
                                    wifiStateManager.keepWifiOn = true;
                                }
                            } else if ("BROADCAST_RECEIVER_PACKAGE".equals(key)) {
                                BroadcastManagerImpl broadcastManager = (BroadcastManagerImpl) connectionManager.timerFactory;
                                AppLog.info("BroadcastManagerImpl", "setProperty", key + " / " + value);
                                if ("BROADCAST_RECEIVER_PACKAGE".equals(key)) {
                                    // Any value is stored as the receiver package, including null,
                                    // which replaces an earlier setting.
                                    broadcastManager.receiverPackage = value;
                                }
                            }
                            reply.writeNoException();
                            return true;
                        }
                        case 11: {
                            // Case 11 reads a receiver id and then two optional Parcelables, each
                            // with its own presence flag; the Message is read before the
                            // Messenger, matching the writer.
                            String receiverDeviceId = data.readString();
                            Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                            Messenger messenger = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                            deviceConnectionService.mainHandler.post(new MessageCommandTask(this, receiverDeviceId, message, messenger, 0));
                            reply.writeNoException();
                            return true;
                        }
                        case 12: {
                            String connectionData = data.readString();
                            // String.split drops trailing empty parts, so "abc;def" yields two
                            // parts and is posted, while "abc;", "abc" and "a;b;c" are rejected; a
                            // null string is rejected too.
                            final String[] split = connectionData != null ? connectionData.split(";") : null;
                            if (split != null && split.length == 2) {
                                deviceConnectionService.mainHandler.post(new DispatchTask(4, this, split));
                            } else {
                                // Malformed input is only logged, and the caller still gets a
                                // normal success reply below.
                                AppLog.error("DeviceConnectionService", "closeReceiving", "invalid " + connectionData);
                            }
                            reply.writeNoException();
                            return true;
                        }
                        case 13: {
                            // Case 13 returns an int array giving the connection priority order
                            // for a device, answered synchronously.
                            String deviceId = data.readString();
                            ConnectionManager connectionManager = deviceConnectionService.connectionManager;
                            BroadcastManagerImpl linkManager = connectionManager.eventBus;
                            // Assumes connectionManager.storage is a ConnectionOptions; the lookup
                            // returns null for an unknown id.
                            BleDevice device = ((app.options.ConnectionOptions) connectionManager.storage).findDevice(deviceId);
                            int[] connectionPriority;
                            if (device != null && !device.connectionMethods.isEmpty()) {
                                boolean preferred = device.preferred;
                                // isPrimaryCandidate is consulted only when the device's NSD link
                                // is available. Trace: link unavailable, secondary match, not
                                // preferred gives INACTIVE_DEFAULT; link available, not primary,
                                // not secondary, preferred gives OTHER_PREFERRED. A BOTH table
                                // needs secondary match and preference together, and a secondary
                                // match without preference lands on the same DEFAULT table as no
                                // match.
                                boolean secondaryMatch = linkManager.isSecondaryCandidate(device);
                                // Picks the priority table by availability, candidate kind and preference.
                                connectionPriority = !device.nsdLinkState.isAvailable()
                                        ? secondaryMatch ? preferred ? OrderTables.INACTIVE_BOTH : OrderTables.INACTIVE_DEFAULT
                                                : preferred ? OrderTables.INACTIVE_PREFERRED : OrderTables.INACTIVE_DEFAULT
                                        : linkManager.isPrimaryCandidate(device)
                                                ? secondaryMatch ? preferred ? OrderTables.PRIMARY_BOTH : OrderTables.PRIMARY_DEFAULT
                                                        : preferred ? OrderTables.PRIMARY_PREFERRED : OrderTables.PRIMARY_DEFAULT
                                                : secondaryMatch ? preferred ? OrderTables.OTHER_BOTH : OrderTables.OTHER_DEFAULT
                                                        : preferred ? OrderTables.OTHER_PREFERRED : OrderTables.OTHER_DEFAULT;
                            } else {
                                // An unknown device, or one with no connection methods, gets the
                                // single-entry array {0}.
                                connectionPriority = new int[]{0};
                            }
                            reply.writeNoException();
                            // writeIntArray writes the length followed by the elements, so the
                            // caller reads back an array of the table's own length.
                            reply.writeIntArray(connectionPriority);
                            return true;
                        }
                        default:
                            // Codes with no case here are left to Binder.onTransact, which handles
                            // the standard system codes and returns false for anything else.
                            return super.onTransact(code, data, reply, flags);
                    }
                }
                // Answers the descriptor query so a remote caller can confirm which interface this
                // Binder implements.
                reply.writeString("com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceConnectionService");
                return true;
            default:
                // Callback branch, used for stubType 1: the same token check as above, applied
                // with the callback descriptor.
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("com.samsung.android.mcf.continuity.interfaces.IContinuitySdkCallback");
                }
                if (code == 1598968902) {
                    reply.writeString("com.samsung.android.mcf.continuity.interfaces.IContinuitySdkCallback");
                    return true;
                }
                // Transaction 1 is the only callback code; every other code goes to
                // Binder.onTransact.
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                // A missing Message is logged and still reported as handled, so the sender sees no
                // failure.
                if (message == null) {
                    SdkLog.logWarning("ContinuityCallbackManager", "onCallback", "null message");
                    return true;
                }
                // The Message's what field selects the event handler; values outside 4000 to 4026
                // reach the default case. Within each handler, Bundle getters return the given
                // default when a key is absent, and those defaults double as missing markers.
                int callbackId = message.what;
                switch (callbackId) {
                    case 4000: {
                        String btMac = MessageParser.getBtMac(message);
                        Object payload = message.obj;
                        byte[] byteArray = !(payload instanceof Bundle) ? null
                                : ((Bundle) payload).getByteArray("KEY_MESSAGE_DATA");
                        byte messageId = MessageParser.getMessageId(message);
                        if (btMac != null && byteArray != null) {
                            // The key is the decimal string of the hash of the lower-cased MAC, so
                            // "AA:BB" and "aa:bb" share one entry; the map stores the MAC as
                            // received, and a later message in a different case replaces it.
                            String key = String.valueOf(btMac.toLowerCase().hashCode());
                            // This put happens whenever both MAC and data are present, before the
                            // message id is examined, so simple and session messages both record
                            // the MAC.
                            Repositories.repository.entries.put(key, btMac);
                            // A message id of 0 marks a simple message; any other id takes the
                            // session-message path.
                            if (messageId == 0) {
                                SdkLog.logWarning("ContinuityCallbackManager", "handleMessageReceived",
                                        "null simpleMessageListener");
                                break;
                            }
                            SdkLog.logWarning("ContinuityCallbackManager", "handleMessageReceived",
                                    "null sessionMessageListener");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleMessageReceived", "null parameters");
                        break;
                    }
                    case 4001: {
                        String btMac = MessageParser.getBtMac(message);
                        byte messageId = MessageParser.getMessageId(message);
                        MessageParser.getStatus(message);
                        // The MAC is the only required field for a sent notice, and a message id
                        // of 0 is then handled separately from session ids.
                        if (btMac == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleMessageSent", "null parameters");
                            break;
                        }
                        if (messageId == 0) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleMessageSent",
                                    "SendMessageCallback for simple message is not supported");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleMessageSent",
                                "null sendMessageCallbackWrapper");
                        break;
                    }
                    case 4002: {
                        // In this branch the target is always the ServiceHolder passed to the
                        // callback constructor.
                        ServiceHolder serviceHolder = (ServiceHolder) this.target;
                        int status = MessageParser.getStatus(message);
                        TaggedValue nearbyDevice = MessageParser.getNearbyDevice(message);
                        // The nearby device is checked before the listener, so a message without
                        // device data is logged as bad parameters even when a handler is present.
                        if (nearbyDevice == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleDiscoveryDiscovered",
                                    "null parameters");
                            break;
                        }
                        RequestHandler requestHandler = serviceHolder.service;
                        if (requestHandler == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleDiscoveryDiscovered",
                                    "null discoveryListener");
                            break;
                        }
                        ContinuityRequest continuityRequest = requestHandler.dataSource;
                        // Delivery is handed to the callback executor, so onTransact returns
                        // without waiting for the discovery listener; the request, status and
                        // device are captured in the task, together with the selector 4.
                        ExecutorUtil.executeOnCallback(new app.wifi.DispatchTask(continuityRequest, status, nearbyDevice, 4));
                        break;
                    }
                    case 4003: {
                        Object payload = message.obj;
                        // Every Bundle read in this branch is guarded by an instanceof check,
                        // because message.obj may be absent or of another type; without a Bundle
                        // the getter's default is simply never read.
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_SESSION_STATUS", 11);
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleSessionStatusChanged",
                                "null sessionStatusListenerWrapper");
                        break;
                    }
                    case 4004: {
                        Object payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_PEER_STATUS", 21);
                        }
                        TaggedValue nearbyDevice = MessageParser.getNearbyDevice(message);
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_FAIL_REASON", 1000);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_NETWORK_ROLE", 38);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_SELECTED_WIFI_INTERFACE", 0);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getString("KEY_SELECTED_LOCAL_IP", "");
                        }
                        // Only the nearby device decides between the two warnings here; the
                        // statuses, role, interface and IP read above do not change the outcome.
                        if (nearbyDevice == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleSessionPeerStatusChanged",
                                    "null parameters");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleSessionPeerStatusChanged",
                                "null peerStatusListenerWrapper");
                        break;
                    }
                    case 4005: {
                        TaggedValue nearbyDevice = MessageParser.getNearbyDevice(message);
                        Object payload = message.obj;
                        Parcelable policyBundle;
                        ContinuityNetworkPolicy parseNetwork;
                        // The network policy sits in a Bundle nested inside the Message's Bundle;
                        // if either level is missing or not a Bundle, parseNetwork stays null.
                        if (payload instanceof Bundle && (policyBundle = ((Bundle) payload)
                                .getParcelable("KEY_NETWORK_POLICY_BUNDLE")) instanceof Bundle) {
                            parseNetwork = BundleParser.parseNetwork((Bundle) policyBundle);
                        } else {
                            parseNetwork = null;
                        }
                        // Both the device and the parsed policy are required; a missing one of
                        // either sends the message to the bad-parameters warning.
                        if (nearbyDevice != null && parseNetwork != null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleSessionPeerConnectionRequested",
                                    "null peerConnectionRequestListenerWrapper");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleSessionPeerConnectionRequested",
                                "null parameters");
                        break;
                    }
                    case 4006: {
                        String btMac = MessageParser.getBtMac(message);
                        MessageParser.getStatus(message);
                        Object payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_AP_STATUS", 101);
                        }
                        if (btMac == null) {
                            // For this status event only a missing MAC is reported separately; the
                            // status fields read above do not affect which warning is logged.
                            SdkLog.logWarning("ContinuityCallbackManager", "handleApStatus", "null btMac");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleApStatus",
                                "null apStatusCallbackWrapper");
                        break;
                    }
                    case 4007: {
                        Object payload = message.obj;
                        List<ContinuityWifiInfo> wifiInfoList;
                        // A non-Bundle payload and a missing list both give an empty list, which
                        // is then reported as "empty list" rather than as an error.
                        if (!(payload instanceof Bundle)) {
                            wifiInfoList = Collections.emptyList();
                        } else {
                            ArrayList<Parcelable> parcelableArrayList = ((Bundle) payload)
                                    .getParcelableArrayList("KEY_CONTINUITY_WIFI_INFO_BUNDLE_ARRAY_LIST");
                            if (parcelableArrayList == null) {
                                wifiInfoList = Collections.emptyList();
                            } else {
                                ArrayList<ContinuityWifiInfo> parsedList = new ArrayList<>(parcelableArrayList.size());
                                int length = parcelableArrayList.size();
                                for (int index = 0; index < length; index++) {
                                    Parcelable parcelable = parcelableArrayList.get(index);
                                    // Entries that are not Bundles are skipped silently, so the
                                    // parsed list may be shorter than the parcelled one.
                                    if (parcelable instanceof Bundle) {
                                        Bundle bundle = (Bundle) parcelable;
                                        bundle.getInt("KEY_WIFI_INFO_TYPE", 0);
                                        int wifiStatus = bundle.getInt("KEY_WIFI_INFO_STATUS", 111);
                                        int frequency = bundle.getInt("KEY_WIFI_INFO_FREQUENCY", -1);
                                        // Status 110 requires a frequency: status 110 with
                                        // frequency 2437 passes, while status 110 with no
                                        // frequency key, read as -1, throws and leaves onTransact
                                        // with the rest of the list unparsed; status 111, the
                                        // default, is accepted without a frequency.
                                        if (wifiStatus == 110 && frequency == -1) {
                                            throw new IllegalArgumentException("invalid frequency");
                                        }
                                        // One entry is added for every accepted Bundle, so the
                                        // emptiness check below counts Bundle entries rather than
                                        // their contents.
                                        parsedList.add(new ContinuityWifiInfo(0, false));
                                    }
                                }
                                wifiInfoList = parsedList;
                            }
                        }
                        if (wifiInfoList.isEmpty()) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleWifiInfoUpdated", "empty list");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleWifiInfoUpdated",
                                "null sessionStatusListenerWrapper");
                        break;
                    }
                    case 4008: {
                        String btMac = MessageParser.getBtMac(message);
                        // The three version codes default to 0 when absent; only the MAC decides
                        // between the two warnings.
                        MessageParser.getStatus(message);
                        Object payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getLong("KEY_APP_VERSION_CODE", 0L);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getLong("KEY_CORE_VERSION_CODE", 0L);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getLong("KEY_SEP_VERSION_CODE", 0L);
                        }
                        if (btMac == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleVersion", "null btMac");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleVersion", "null versionCallbackWrapper");
                        break;
                    }
                    case 4009: {
                        String btMac = MessageParser.getBtMac(message);
                        Object payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_PRE_CONNECTION_STATUS", 121);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_NETWORK_TYPE", 10);
                        }
                        // The MAC is the only required field; the pre-connection status and
                        // network type defaults, 121 and 10, apply when the keys are absent.
                        if (btMac == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handlePreConnectionStatusChanged",
                                    "null btMac");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handlePreConnectionStatusChanged",
                                "null preConnectionStatusListenerWrapper");
                        break;
                    }
                    case 4010: {
                        String btMac = MessageParser.getBtMac(message);
                        Object payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_SETUP_STATUS", 131);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getString("KEY_RPA");
                        }
                        // The setup status defaults to 131 and the RPA to null when absent; a
                        // missing MAC is logged first and ends the handler.
                        if (btMac == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleSetupStatusChanged", "null btMac");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleSetupStatusChanged",
                                "null setupStatusListenerWrapper");
                        break;
                    }
                    case 4011: {
                        String btMac = MessageParser.getBtMac(message);
                        Object payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_ACTION_ID", -1);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getBoolean("KEY_ACTION_VALUE", false);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_ACTION_STATUS", -1);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_ACTION_REASON", -1);
                        }
                        // The action id, status and reason default to -1 and the value to false;
                        // only the MAC is validated before the listener warning.
                        if (btMac == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleInvokeActionResult", "null btMac");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleInvokeActionResult",
                                "null actionCallbackWrapper");
                        break;
                    }
                    case 4012: {
                        Object payload = message.obj;
                        byte[] thisAppData = !(payload instanceof Bundle) ? null
                                : ((Bundle) payload).getByteArray("KEY_THIS_APP_DATA");
                        // A non-Bundle payload and a missing key both leave thisAppData null and
                        // are logged the same way.
                        if (thisAppData == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleThisAppDataUpdated",
                                    "null thisAppData");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleThisAppDataUpdated",
                                "null deviceStateListener");
                        break;
                    }
                    case 4013:
                        // The action states are read through MessageParser, and a null result ends
                        // the handler early.
                        if (MessageParser.getActionStates(message) == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleThisActionStatesUpdated",
                                    "null thisActionStates");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleThisActionStatesUpdated",
                                "null deviceStateListener");
                        break;
                    case 4014: {
                        String btMac = MessageParser.getBtMac(message);
                        Object payload = message.obj;
                        // -1 serves as the missing marker for the resource id, so a payload that
                        // is not a Bundle, or a Bundle without the key, both count as invalid.
                        int resourceId = !(payload instanceof Bundle) ? -1
                                : ((Bundle) payload).getInt("KEY_RESOURCE_ID", -1);
                        // The MAC is checked before the resource id; a message missing both is
                        // reported only as "null btMac".
                        if (btMac == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleRemoteResourceUpdated",
                                    "null btMac");
                            break;
                        }
                        if (resourceId == -1) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleRemoteResourceUpdated",
                                    "invalid resourceId");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleRemoteResourceUpdated",
                                "null deviceStateListener");
                        break;
                    }
                    case 4015: {
                        Object payload = message.obj;
                        int resourceId = !(payload instanceof Bundle) ? -1
                                : ((Bundle) payload).getInt("KEY_RESOURCE_ID", -1);
                        // Same -1 marker as the remote-resource case, but no MAC is required for a
                        // local resource.
                        if (resourceId == -1) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleLocalResourceUpdated",
                                    "invalid resourceId");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleLocalResourceUpdated",
                                "null deviceStateListener");
                        break;
                    }
                    case 4016: {
                        String btMac = MessageParser.getBtMac(message);
                        Object payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_COMMAND_TYPE", -1);
                        }
                        payload = message.obj;
                        if (payload instanceof Bundle) {
                            ((Bundle) payload).getInt("KEY_COMMAND_ID", -1);
                        }
                        payload = message.obj;
                        byte[] byteArray = !(payload instanceof Bundle) ? null
                                : ((Bundle) payload).getByteArray("KEY_MESSAGE_DATA");
                        // Both the MAC and the message bytes must be present; command type and id
                        // default to -1 and are not validated here.
                        if (btMac != null && byteArray != null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleMyDeviceHandlerMessageReceived",
                                    "null handlerMessageListener");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleMyDeviceHandlerMessageReceived",
                                "null parameters");
                        break;
                    }
                    case 4017:
                        // Start and stop notices for search, 4017 and 4018, carry no fields that
                        // are read; they go straight to the warning.
                        SdkLog.logWarning("ContinuityCallbackManager", "handleSearchStarted", "null searchCallback");
                        break;
                    case 4018:
                        SdkLog.logWarning("ContinuityCallbackManager", "handleSearchStopped", "null searchCallback");
                        break;
                    case 4019:
                        MessageParser.getStatus(message);
                        // A search result needs a nearby device; the status is read first but does
                        // not affect the outcome.
                        if (MessageParser.getNearbyDevice(message) == null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleSearched", "null parameters");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleSearched", "null searchCallback");
                        break;
                    case 4020: {
                        MessageParser.getStatus(message);
                        Object payload = message.obj;
                        if (payload instanceof Bundle) {
                            Parcelable parcelable = ((Bundle) payload)
                                    .getParcelable("KEY_CONTINUITY_SEARCH_PACKET_BUNDLE");
                            if (parcelable instanceof Bundle) {
                                Bundle bundle = (Bundle) parcelable;
                                // The advertisement, proximity and additional-info fields of the
                                // nested search packet are read only when a search id is present;
                                // without the nested Bundle or the id they are skipped.
                                if (bundle.getString("KEY_SEARCH_ID") != null) {
                                    bundle.getByteArray("KEY_ADVERTISEMENT_DATA");
                                    bundle.getByteArray("KEY_PROXIMITY_CONFIG_DATA");
                                    bundle.getByte("KEY_ADDITIONAL_INFO");
                                    System.currentTimeMillis();
                                }
                            }
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleListened", "null listenCallback");
                        break;
                    }
                    case 4021:
                        // Response start and stop notices, 4021 and 4022, are handled like the
                        // search notices, with no payload fields read.
                        SdkLog.logWarning("ContinuityCallbackManager", "handleResponseStarted", "null responseCallback");
                        break;
                    case 4022:
                        SdkLog.logWarning("ContinuityCallbackManager", "handleResponseStopped", "null responseCallback");
                        break;
                    case 4023: {
                        String btMac = MessageParser.getBtMac(message);
                        Object payload = message.obj;
                        String asrResult = !(payload instanceof Bundle) ? null
                                : ((Bundle) payload).getString("KEY_ASR_RESULT");
                        // Both the MAC and the ASR result string are required; a non-Bundle
                        // payload gives a null result.
                        if (btMac != null && asrResult != null) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleAsrResult",
                                    "null asrListenerWrapper");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleAsrResult", "null parameters");
                        break;
                    }
                    case 4024: {
                        String btMac = MessageParser.getBtMac(message);
                        Object payload = message.obj;
                        int asrStatus = !(payload instanceof Bundle) ? 1601
                                : ((Bundle) payload).getInt("KEY_ASR_STATUS", 1601);
                        // 1601 is the missing marker for ASR status, so a status sent explicitly
                        // as 1601 is treated exactly like an absent key and logged as bad
                        // parameters.
                        if (btMac != null && asrStatus != 1601) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleAsrStatusChanged",
                                    "null asrListenerWrapper");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleAsrStatusChanged", "null parameters");
                        break;
                    }
                    case 4025: {
                        String btMac = MessageParser.getBtMac(message);
                        Object payload = message.obj;
                        byte[] byteArray = !(payload instanceof Bundle) ? null
                                : ((Bundle) payload).getByteArray("KEY_MESSAGE_DATA");
                        MessageParser.getMessageId(message);
                        payload = message.obj;
                        int commandType = !(payload instanceof Bundle) ? -1
                                : ((Bundle) payload).getInt("KEY_COMMAND_TYPE", -1);
                        // A received command needs all three of MAC, bytes and a command type
                        // other than -1; for example, a missing KEY_COMMAND_TYPE alone sends it to
                        // the bad-parameters warning.
                        if (btMac != null && byteArray != null && commandType != -1) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleCommandReceived",
                                    "null commandListenerWrapper");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleCommandReceived", "null parameters");
                        break;
                    }
                    case 4026: {
                        String btMac = MessageParser.getBtMac(message);
                        MessageParser.getMessageId(message);
                        Object payload = message.obj;
                        int commandType = !(payload instanceof Bundle) ? -1
                                : ((Bundle) payload).getInt("KEY_COMMAND_TYPE", -1);
                        MessageParser.getStatus(message);
                        // A sent-command notice needs the MAC and a command type other than -1;
                        // the message id and status are read but not validated.
                        if (btMac != null && commandType != -1) {
                            SdkLog.logWarning("ContinuityCallbackManager", "handleCommandSent",
                                    "null sendCommandCallbackWrapper");
                            break;
                        }
                        SdkLog.logWarning("ContinuityCallbackManager", "handleCommandSent", "null parameters");
                        break;
                    }
                    default:
                        // Any what value outside 4000 to 4026 is logged with the number it
                        // carried.
                        SdkLog.logWarning("ContinuityCallbackManager", "onCallback", "invalid callbackId = " + callbackId);
                        break;
                }
                // Every handled callback returns true whichever warning was logged, and this
                // branch writes nothing into reply.
                return true;
        }
    }
}
