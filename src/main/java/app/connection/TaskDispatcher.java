/*
 * Routes each call by the integer kind to one small callback body. This lets one class act as LTV
 * parameter handler, consumer, function, three-argument combiner, subscribe-style awaitable action
 * and run body. Its uses span BLE packet parsing, auth request and response parsing, Wi-Fi P2P
 * connection, TCP, BLE and HTTP exchanges, and AES or cloud-key ciphering. Each instance captures
 * kind and two objects at construction, and the method actually called casts them to the types its
 * kind expects, so a kind paired with the wrong method or arguments fails with a
 * ClassCastException or lands in that method's default branch. The auth parsing functions in apply
 * build kinds 25 and 26 themselves and hand them to TlvReader.forEach, so parsed fields flow back
 * into the shared AuthContext or AuthData before the salt check. Asynchronous kinds report through
 * the ConnectionEmitter given to subscribe, by onSuccess or onError.
 */
package app.connection;

import app.action.ActionHandler;
import app.message.attr.AuthAttributeType;
import app.auth.AuthTypeSelector;
import auth.AuthSessionState;
import auth.AuthRequestManager;
import auth.AuthContextFactory;
import app.ble.BleCocClient;
import app.ble.BleGattClient;
import app.ble.TcpClient;
import bluetooth.Packet;
import app.algorithm.AlgorithmUtils;
import broadcast.BroadcastManagerImpl;
import buddy.BuddyServiceClient;
import app.chain.Chain;
import app.chain.ChainedTask;
import emitters.ConnectionEmitter;
import chain.TimeoutTask;
import app.message.MessageBuilder;
import app.mde.device.DeviceType;
import app.social.CloudMdeSdkInterface;
import app.social.ContactHashRepository;
import app.social.ContinuityDiscoveryManager;
import app.social.ContinuityRequest;
import continuity.SessionRegistry;
import app.device.BleDevice;
import app.listener.ConnectionListener;
import continuity.discovery.DeviceEventConsumer;
import app.error.ErrorCode;
import app.functional.ActionCallback;
import app.functional.ObjectConsumer;
import app.functional.ObjectFunction;
import app.functional.ObjectTriFunction;
import app.auth2.AuthContext;
import app.auth2.AuthData;
import app.auth2.BuddyAuthProvider;
import app.auth2.LtvRequestMessage;
import app.auth2.LtvResponseMessage;
import app.auth2.ProtocolHandlerBase;
import app.session.AppSessionManager;
import internal.Predicates;
import app.text.StringUtils;
import app.connection2.ConnectionManager;
import app.mde.device.AuthMethod;
import app.mde.device.AuthState;
import app.message.AuthMessage;
import app.mde.device.Command;
import app.mde.device.ConnectionType;
import app.mde.device.ContactInfo;
import app.mde.device.DecodedText;
import app.mde.device.DeviceIdentity;
import app.mde.device.P2pInfo;
import app.mde.device.PeerInfo;
import app.mde.device.AuthResponseData;
import app.mde.device.SecurityContext;
import app.mde.device.StatusInfo;
import app.nsd.DiscoveryEventConsumer;
import app.nsd.ResolveCallback;
import sources.DelayedTask;
import sources.ErrorDetail;
import wifi.p2p.DiscoveryCallbacks;
import wifi.p2p.ResultConsumer;
import p2p.P2pConnectRequest;
import wifi.p2p.P2pFailureHandler;
import wifi.p2p.P2pDiscoveryManager;
import wifi.p2p.P2pHelperImpl;
import wifi.p2p.P2pInterface;
import wifi.p2p.P2pRequestStep;
import app.device4.PrivacyMask;
import app.device4.SemPlatform;
import app.device4.WifiP2pApi;
import app.device.proto.AuthCertificate;
import app.device.proto.CommandResponse;
import app.device2.CloudMdeRepository;
import app.protocol.AuthRequest;
import app.protocol.ProtocolHandler;
import app.protocol.RequestData;
import scan.BleScanResult;
import scheduler.SchedulerHolder;
import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import app.media.SessionListener;
import app.repository.MdeKeyRepository;
import stream.StreamTask;
import stream.TaskStream;
import app.task.AwaitableAction;
import app.task.Task;
import app.channel.TcpEndpoint;
import app.device3.ThreadPools;
import app.tlv.AuthAttribute;
import app.tlv.TlvEncoder;
import advfields.TlvReader;
import tlv.LtvParser;
import app.config.AppConfig;
import config.ResponseType;
import auth.token.SharedKeyRepository;
import app.update.StoreAppInfo;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.util.StringUtil;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class TaskDispatcher implements ObjectConsumer, ActionCallback, ObjectTriFunction, LtvParser, AwaitableAction, ObjectFunction {
    /**
     * Selects the branch in every method except combine, which never reads it; values not listed
     * in a switch fall to that method's default branch.
     */
    public final int kind;
    /**
     * First captured argument, typed according to kind: for example a Packet for kind 3 in
     * onParameter, or a TcpClient for kinds 16 and 17 in subscribe.
     */
    public final Object first;
    /**
     * Second captured argument, typed per kind like first; for the LTV kinds it is the whole byte
     * array whose offsets onParameter receives.
     */
    public final Object second;

    /**
     * Stores the values unchecked; a mismatched type only surfaces when a method casts it.
     */
    public TaskDispatcher(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Receives one LTV parameter as a type number plus an offset and length into the captured byte
     * array, and stores its decoded value into the captured object: kind 3 fills a Packet, kind 25
     * an AuthContext and any other kind an AuthData.
     */
    @Override
    public void onParameter(int type, int offset, int length) {
        switch (this.kind) {
            // Advertisement parameters; the byte array in second must be the same buffer that the
            // offset and length point into.
            case 3: {
                Packet packet = (Packet) this.first;
                byte[] bArr = (byte[]) this.second;
                try {
                    AuthAttribute authAttribute;
                    // Wire type numbers not listed here, such as 4 for this kind, map to UNKNOWN.
                    switch (type) {
                        case 1:
                            authAttribute = AuthAttribute.ADV_ACCOUNT_ID;
                            break;
                        case 2:
                            authAttribute = AuthAttribute.ADV_EXTENDED_RPA;
                            break;
                        case 3:
                            authAttribute = AuthAttribute.ADV_PSM;
                            break;
                        case 5:
                            authAttribute = AuthAttribute.ADV_MAX_ADV_LENGTH;
                            break;
                        case 6:
                            authAttribute = AuthAttribute.ADV_DEVICE_SUB_TYPE;
                            break;
                        case 17:
                            authAttribute = AuthAttribute.ADV_DEVICE_NAME;
                            break;
                        case 18:
                            authAttribute = AuthAttribute.ADV_IDENTITY_RESPONSE;
                            break;
                        default:
                            authAttribute = AuthAttribute.UNKNOWN;
                            break;
                    }
                    // The second switch acts on the constant's ordinal rather than on the wire
                    // type, so reordering the AuthAttribute constants changes which Packet field
                    // each parameter fills.
                    switch (authAttribute.ordinal()) {
                        case 1:
                            packet.accountId = authAttribute.readBytes(bArr, offset, length);
                            break;
                        case 2:
                            packet.setFlags(authAttribute.readBytes(bArr, offset, length));
                            break;
                        case 3:
                            packet.psm = authAttribute.readInt(bArr, offset, length);
                            break;
                        case 5:
                            packet.maxAdvLength = authAttribute.readInt(bArr, offset, length);
                            break;
                        case 6:
                            packet.deviceSubType = authAttribute.readInt(bArr, offset, length);
                            break;
                        case 7:
                            byte[] readBytes2 = authAttribute.readBytes(bArr, offset, length);
                            // The raw bytes are turned into text through DecodedText with the
                            // extended response type before being stored as priority.
                            packet.priority = DecodedText.decode(ResponseType.EXTENDED_RESPONSE, readBytes2);
                            break;
                        case 8:
                            packet.responseData = authAttribute.readBytes(bArr, offset, length);
                            break;
                        default:
                            // Unmatched parameters are only logged, so nothing is stored for them.
                            AppLog.info("BlePacketParser", "parseResponseLTV", "not handled type=" + type);
                            break;
                    }
                } catch (Exception e5) {
                    AppLog.errorWithCause("BlePacketParser", "parseResponseLTV", e5);
                }
                return;
            }
            // Auth request parameters, fed by apply kind 27 from the bytes after the fixed request
            // fields.
            case 25: {
                AuthContext authContext = (AuthContext) this.first;
                byte[] bArr3 = (byte[]) this.second;
                try {
                    AuthAttribute authAttribute;
                    switch (type) {
                        case 1:
                            authAttribute = AuthAttribute.AUTH_NETWORK_INFO;
                            break;
                        case 2:
                            authAttribute = AuthAttribute.AUTH_P2P_ROLE;
                            break;
                        case 3:
                            authAttribute = AuthAttribute.AUTH_P2P_FREQUENCY;
                            break;
                        case 4:
                            authAttribute = AuthAttribute.AUTH_P2P_CONNECTED_IP_ADDRESS;
                            break;
                        case 17:
                            authAttribute = AuthAttribute.AUTH_REQ_DEVICE_NAME;
                            break;
                        case 18:
                            authAttribute = AuthAttribute.AUTH_REQ_CMD_DATA_1;
                            break;
                        case 19:
                            authAttribute = AuthAttribute.AUTH_REQ_CMD_DATA_2;
                            break;
                        case 20:
                            authAttribute = AuthAttribute.AUTH_REQ_CMD_DATA_3;
                            break;
                        case 21:
                            authAttribute = AuthAttribute.AUTH_REQ_CMD_DATA_4;
                            break;
                        case 22:
                            authAttribute = AuthAttribute.AUTH_REQ_SENDER_FSA_PROTOCOL;
                            break;
                        case 23:
                            authAttribute = AuthAttribute.AUTH_REQ_VERIFICATION_ID;
                            break;
                        default:
                            authAttribute = AuthAttribute.UNKNOWN;
                            break;
                    }
                    // As above, the ordinal decides the target field; wire types 1 to 4 and 17 to
                    // 23 are mapped, every other type becomes UNKNOWN.
                    switch (authAttribute.ordinal()) {
                        case 9:
                            authContext.publicKey = authAttribute.readBytes(bArr3, offset, length);
                            break;
                        case 10:
                            authContext.role = authAttribute.readInt(bArr3, offset, length);
                            break;
                        case 11:
                            authContext.frequency = authAttribute.readInt(bArr3, offset, length);
                            break;
                        case 13:
                            // Text parameters are decoded as UTF-8.
                            authContext.userId = new String(authAttribute.readBytes(bArr3, offset, length), StandardCharsets.UTF_8);
                            break;
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            // command data arrives in several parts and is appended in order
                            byte[] bArr4 = authContext.commandData;
                            byte[] readBytes = authAttribute.readBytes(bArr3, offset, length);
                            // For example, 10 bytes already held plus a 6-byte part give a 16-byte
                            // array; commandData must be non-null before the first part arrives,
                            // otherwise the exception is logged below and the part is lost.
                            byte[] bArr5 = new byte[bArr4.length + readBytes.length];
                            System.arraycopy(bArr4, 0, bArr5, 0, bArr4.length);
                            System.arraycopy(readBytes, 0, bArr5, bArr4.length, readBytes.length);
                            authContext.commandData = bArr5;
                            break;
                        case 18:
                            authContext.method = new String(authAttribute.readBytes(bArr3, offset, length), StandardCharsets.UTF_8);
                            break;
                        case 19:
                            authContext.token = authAttribute.readBytes(bArr3, offset, length);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e4) {
                    AppLog.errorWithCause("ExtRequestData", "parseLTVParameters", e4);
                }
                return;
            }
            // Auth response parameters; apply's default branch creates this with kind 26, which
            // has no case of its own.
            default: {
                AuthData authData = (AuthData) this.first;
                byte[] bArr6 = (byte[]) this.second;
                try {
                    AuthAttribute authAttribute;
                    switch (type) {
                        case 1:
                            authAttribute = AuthAttribute.AUTH_NETWORK_INFO;
                            break;
                        case 2:
                            authAttribute = AuthAttribute.AUTH_P2P_ROLE;
                            break;
                        case 3:
                            authAttribute = AuthAttribute.AUTH_P2P_FREQUENCY;
                            break;
                        case 4:
                            authAttribute = AuthAttribute.AUTH_P2P_CONNECTED_IP_ADDRESS;
                            break;
                        case 5:
                            authAttribute = AuthAttribute.AUTH_RESP_TOKEN_DURATION;
                            break;
                        case 17:
                            authAttribute = AuthAttribute.AUTH_RESP_TOKEN;
                            break;
                        case 18:
                            authAttribute = AuthAttribute.AUTH_RESP_PRIVATE_NUMBER;
                            break;
                        case 19:
                            authAttribute = AuthAttribute.AUTH_RESP_RECEIVER_FSA_PROTOCOL;
                            break;
                        case 20:
                            authAttribute = AuthAttribute.AUTH_RESP_APP_FEATURE;
                            break;
                        default:
                            authAttribute = AuthAttribute.UNKNOWN;
                            break;
                    }
                    switch (authAttribute.ordinal()) {
                        case 9:
                            // Integer parameters go through readInt and byte parameters through
                            // readBytes, both bounded by the given offset and length.
                            authData.hash = authAttribute.readBytes(bArr6, offset, length);
                            break;
                        case 10:
                            authData.p2pRole = authAttribute.readInt(bArr6, offset, length);
                            break;
                        case 11:
                            authData.p2pFrequency = authAttribute.readInt(bArr6, offset, length);
                            break;
                        case 20:
                            authData.expiryMinutes = authAttribute.readInt(bArr6, offset, length);
                            break;
                        case 21:
                            authData.iv = authAttribute.readBytes(bArr6, offset, length);
                            break;
                        case 22:
                            // appId and accountId are built as UTF-8 strings from the raw bytes.
                            authData.appId = new String(authAttribute.readBytes(bArr6, offset, length), StandardCharsets.UTF_8);
                            break;
                        case 23:
                            authData.accountId = new String(authAttribute.readBytes(bArr6, offset, length), StandardCharsets.UTF_8);
                            break;
                        case 24:
                            authData.key = authAttribute.readBytes(bArr6, offset, length);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e6) {
                    AppLog.errorWithCause("ExtResponseData", "parseLTVParameters", e6);
                }
                return;
            }
        }
    }

    /**
     * Consumer body: reacts to one pushed value, which depending on kind is a command, a discovery
     * flag, a contact, an error, an auth request or an ignored value.
     */
    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            // Watches for a cancel command that belongs to the pending request identified by its
            // hash.
            case 0: {
                PendingRequest connectionListenHelper = (PendingRequest) this.first;
                ListenCallback cancelHandler = (ListenCallback) this.second;
                Command command = (Command) obj;
                byte[] bArr = command.payload;
                AppLog.info("ConnectionListenHelper", "startMonitor", "received cancel hash=" + StringUtil.toHex(bArr) + ", " + command);
                // Payloads shorter than three bytes are ignored, since byte 0 and the two hash
                // bytes are all read.
                if (bArr.length >= 3) {
                    int expectedId = connectionListenHelper.requestHash;
                    // Bytes 1 and 2 must equal the high and low byte of requestHash; for example
                    // requestHash 0x1234 matches only when byte 1 is 0x12 and byte 2 is 0x34, and
                    // any other command is ignored.
                    if (bArr[1] == ((byte) ((expectedId >> 8) & 255)) && bArr[2] == ((byte) (expectedId & 255))) {
                        if (command.commandType == 7) {
                            // Byte 0 is widened as a signed value, so 0xFF reaches the handler as
                            // -1; matching commands of any other type report 0.
                            cancelHandler.accept((int) bArr[0]);
                        } else {
                            cancelHandler.accept(0);
                        }
                    }
                }
                return;
            }
            // Receives whether P2P discovery is already running, records it, and starts listen
            // mode when it was not.
            case 5: {
                P2pDiscoveryManager p2pDiscoveryManager = (P2pDiscoveryManager) this.first;
                PeerInfo peerInfo = (PeerInfo) this.second;
                Boolean bool = (Boolean) obj;
                P2pInterface p2pInterface = p2pDiscoveryManager.wrapper;
                p2pDiscoveryManager.discoveryState = bool.booleanValue();
                if (!bool.booleanValue()) {
                    // Sets the lowest bit of runState and keeps any other bits.
                    p2pDiscoveryManager.runState = 1 | p2pDiscoveryManager.runState;
                    WifiP2pApi wifiP2pApi = p2pInterface.wifiApi;
                    Context context = p2pInterface.context;
                    WifiP2pManager p2pManager = wifiP2pApi.getP2pManager(context);
                    WifiP2pManager.Channel p2pChannel = wifiP2pApi.getP2pChannel(context);
                    if (p2pManager != null && p2pChannel != null) {
                        try {
                            // API level 33 added WifiP2pManager.startListening; older releases
                            // reach a semListen method through reflection instead.
                            if (Build.VERSION.SDK_INT < 33) {
                                try {
                                    // A missing method or a failing invoke is only logged, so the
                                    // steps below still run.
                                    WifiP2pManager.class.getMethod("semListen", WifiP2pManager.Channel.class, WifiP2pManager.ActionListener.class).invoke(p2pManager, p2pChannel, WifiP2pApi.createActionListener("semListen", new ActionDispatcher(17)));
                                } catch (Exception e6) {
                                    AppLog.errorWithCause("WifiApi", "startListen", e6);
                                }
                            } else {
                                // Both paths report the outcome through an ActionListener built
                                // with ActionDispatcher 17, and failures here are also only
                                // logged.
                                p2pManager.startListening(p2pChannel, WifiP2pApi.createActionListener("startListening", new ActionDispatcher(17)));
                            }
                        } catch (Exception e7) {
                            AppLog.errorWithCause("WifiApi", "startListen", e7);
                        }
                    }
                } else {
                    AppLog.info("P2pDiscoveryManager", "startListen", "already STARTED");
                }
                // After the listen step, older releases turn on NFC connect unless this device is
                // group owner, while newer ones register the peer's address with
                // addExternalApprover; this runs whether or not listening was started above.
                if (Build.VERSION.SDK_INT < 33) {
                    if (!p2pInterface.p2pInfo.isGroupOwner()) {
                        p2pInterface.setNfcConnect(true);
                    }
                    return;
                }
                p2pInterface.addExternalApprover(peerInfo.status.getAddress());
                return;
            }
            // Stores the delivered contact in phoneCache under the key captured in second.
            case 11:
                ((ContactHashRepository) this.first).phoneCache.put((String) this.second, (ContactInfo) obj);
                return;
            // Ignores the delivered value and reports the captured key as not found.
            case 13:
                ((ConnectionManager) this.first).reportNotFound((String) this.second);
                return;
            // Turns an authentication failure into an AuthState carrying an ErrorCode and hands it
            // to the discovery consumer instead of propagating the throwable.
            case 20: {
                AuthSessionState authFlowContext = (AuthSessionState) this.first;
                DiscoveryEventConsumer discoveryEventConsumer = (DiscoveryEventConsumer) this.second;
                Throwable th = (Throwable) obj;
                ErrorCode errorCode;
                resolve:
                {
                    // An ErrorWithCode keeps its own code only when that code maps to a known
                    // ErrorCode; an unknown code falls through to the state-based mapping below.
                    if (th instanceof ErrorWithCode) {
                        errorCode = ErrorCode.fromCode(((ErrorWithCode) th).code);
                        if (errorCode != ErrorCode.UNKNOWN_ERROR) {
                            break resolve;
                        }
                    } else if (th instanceof TimeoutException) {
                        errorCode = ErrorCode.NOTIFY_TIMEOUT;
                        break resolve;
                    }
                    // otherwise the error follows from the state of the running action
                    ActionHandler actionHandler = (ActionHandler) authFlowContext.request;
                    if (actionHandler != null) {
                        // The device type ordinal picks the failure: 1 everyone, 2 my, 3 and 4
                        // buddy, 5 family, anything else unknown. For example, an ErrorWithCode
                        // with an unknown code, on a request whose ordinal is 2, ends as MY_FAIL.
                        int ordinal = actionHandler.authRequest.deviceType.ordinal();
                        if (ordinal == 1) {
                            errorCode = ErrorCode.EVERYONE_FAIL;
                        } else if (ordinal == 2) {
                            errorCode = ErrorCode.MY_FAIL;
                        } else if (ordinal == 3 || ordinal == 4) {
                            errorCode = ErrorCode.BUDDY_FAIL;
                        } else if (ordinal == 5) {
                            errorCode = ErrorCode.FAMILY_FAIL;
                        } else {
                            errorCode = ErrorCode.UNKNOWN_ERROR;
                        }
                    } else {
                        // With no running request the result is UNKNOWN_ERROR.
                        errorCode = ErrorCode.UNKNOWN_ERROR;
                    }
                }
                // The throwable's message goes only to the log; the consumer receives just the
                // code.
                AppLog.error(authFlowContext.tag, "startAuthentication", errorCode + " (" + th.getMessage() + ")");
                AuthState authState = new AuthState();
                authState.authResult = errorCode;
                discoveryEventConsumer.accept(authState);
                return;
            }
            // Asks for the peer's key when a pre-shared key request lacks valid response data;
            // other requests are left untouched.
            default: {
                ProtocolHandlerBase protocolHandlerBase = (ProtocolHandlerBase) this.first;
                AuthRequest authRequest = (AuthRequest) this.second;
                if (authRequest.authMethod == AuthMethod.PRE_SHARED_KEY && !authRequest.authResponseData.isValid()) {
                    protocolHandlerBase.handler.requestPeerKey(authRequest);
                }
                return;
            }
        }
    }

    /**
     * Function body: maps one input to a value or a Task according to kind; several cases return
     * Tasks that later steps chain onto.
     */
    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            // Checks a decoded identity against a stored scan result.
            case 2: {
                BleScanResult bleScanResult = (BleScanResult) this.first;
                Packet packet = (Packet) this.second;
                DeviceIdentity deviceIdentity = (DeviceIdentity) obj;
                // An invalid identity or a null scan result yields EMPTY without changing
                // anything.
                if (deviceIdentity.isValid() && bleScanResult != null) {
                    // The match is computed against the old identity before it is overwritten.
                    boolean matches = bleScanResult.identity.matches(deviceIdentity);
                    // The scan result takes the new identity, its hash and the packet time even
                    // when they do not match, but only a match returns it; otherwise the caller
                    // gets EMPTY.
                    bleScanResult.identity = deviceIdentity;
                    bleScanResult.identityHash = deviceIdentity.hashCode();
                    bleScanResult.timestamp = packet.timestamp;
                    if (matches) {
                        return bleScanResult;
                    }
                }
                return BleScanResult.EMPTY;
            }
            // Connects to a peer over Wi-Fi P2P, starting from the current P2P state delivered as
            // input.
            case 6: {
                P2pHelperImpl p2pHelperImpl = (P2pHelperImpl) this.first;
                PeerInfo peerInfo = (PeerInfo) this.second;
                // Keeps a clone of the delivered state as lastGroup, which the log line then
                // prints.
                p2pHelperImpl.lastGroup = ((P2pInfo) obj).clone();
                AppLog.info("P2pHelperImpl", "connectPeer", "initial p2p=" + p2pHelperImpl.lastGroup);
                P2pInterface p2pInterface = (P2pInterface) p2pHelperImpl.wrapper;
                // An existing connection to the same address is reused: the session count goes up
                // and a completed StatusInfo is returned at once, carrying the group interface
                // name or null when no group is known.
                if (p2pInterface.isConnectedWith(peerInfo.status.getAddress())) {
                    AppLog.info("P2pHelperImpl", "connectPeer", "already connected");
                    p2pInterface.increaseSessionCount();
                    String address = peerInfo.status.getAddress();
                    WifiP2pGroup wifiP2pGroup = p2pInterface.p2pInfo.group;
                    String str = wifiP2pGroup != null ? wifiP2pGroup.getInterface() : null;
                    return Task.completed(new StatusInfo(ConnectionType.P2P, address, null, null, str, 0));
                }
                BroadcastManagerImpl broadcastManagerImpl = (BroadcastManagerImpl) p2pHelperImpl.peerHelper;
                P2pDiscoveryManager p2pDiscoveryManager = (P2pDiscoveryManager) broadcastManagerImpl.discoveryManager;
                AuthResponseData status = peerInfo.status;
                int i = status.frequency;
                boolean available = SemPlatform.available;
                Task createPeerTask;
                // Three paths: a frequency-guided find when SemPlatform is available and the
                // frequency is positive, a direct config connect when it is unavailable but a P2P
                // frequency is set, and createPeerTask otherwise.
                if (available && i > 0) {
                    // The find on the given frequency is wrapped in turn with request steps 0, 1
                    // and 3.
                    createPeerTask = new Chain(new Chain(new Chain(p2pDiscoveryManager.startFind(peerInfo, i), new P2pRequestStep(broadcastManagerImpl, peerInfo, 0), 2), new P2pRequestStep(broadcastManagerImpl, peerInfo, 1), 0), new P2pRequestStep(broadcastManagerImpl, peerInfo, 3), 2);
                } else {
                    // A negative frequency also takes this path when SemPlatform is unavailable,
                    // since only zero is excluded here.
                    if (!available && status.type == ConnectionType.P2P && status.frequency != 0) {
                        // connectMode is set to 2 before the config is built, so createConfig sees
                        // it.
                        peerInfo.connectMode = 2;
                        WifiP2pConfig config = broadcastManagerImpl.createConfig(peerInfo, null);
                        AppLog.info("P2pRequester", "requestConnect", "connectP2p " + config);
                        String name = peerInfo.name;
                        String address = peerInfo.status.getAddress();
                        Task connectTask = broadcastManagerImpl.connect(new P2pConnectRequest(name, address, config));
                        AppConfig operationTimeout = AppConfig.P2P_GROUP_OPERATION;
                        // Each connect attempt is bounded by the P2P group operation timeout on
                        // the default scheduler.
                        TimeoutTask timeoutTask = connectTask.timeout(operationTimeout.duration, operationTimeout.timeUnit, ((ThreadPools) (SchedulerHolder) broadcastManagerImpl.schedulers).getDefaultScheduler());
                        // Failures pass through P2pFailureHandler, and the stream is retried with
                        // a count of 3 for any error, because the predicate accepts everything.
                        TaskStream taskStream = new Chain(timeoutTask, new P2pFailureHandler(broadcastManagerImpl, 1), 2).toStream().retry(3L, Predicates.ALWAYS_TRUE);
                        // This path returns directly, so it skips the CallbackDispatcher, step 4
                        // and DelayedTask wrapping used by the other two paths.
                        return new StreamTask(taskStream);
                    }
                    createPeerTask = broadcastManagerImpl.createPeerTask(peerInfo);
                }
                // The other two paths end the same way: the peer task is wrapped with
                // CallbackDispatcher 8 and request step 4, and the whole chain goes into a
                // DelayedTask with discovery callbacks.
                return new DelayedTask(3, new Chain(new ChainedTask(createPeerTask, new CallbackDispatcher(8, peerInfo), 2), new P2pRequestStep(broadcastManagerImpl, peerInfo, 4), 0), new DiscoveryCallbacks(p2pDiscoveryManager, 6));
            }
            // Starts a P2P connection to the request's address.
            case 8: {
                BroadcastManagerImpl broadcastManagerImpl2 = (BroadcastManagerImpl) this.first;
                P2pConnectRequest p2pConnectRequest = (P2pConnectRequest) this.second;
                return ((P2pInterface) broadcastManagerImpl2.p2pInterface).connectWith(p2pConnectRequest.address);
            }
            // Starts continuity discovery once a session listener is delivered; the listener must
            // also be a SessionRegistry, since it is cast to one.
            case 10: {
                ContinuityDiscoveryManager continuityDiscoveryManager = (ContinuityDiscoveryManager) this.first;
                DeviceEventConsumer deviceEventConsumer = (DeviceEventConsumer) this.second;
                SessionListener sessionListener = (SessionListener) obj;
                ContinuityRequest continuityRequest = new ContinuityRequest(continuityDiscoveryManager, sessionListener, deviceEventConsumer);
                SessionRegistry sessionRegistry = (SessionRegistry) sessionListener;
                SdkLog.logInfo("ContinuityDiscoveryManagerImpl", "startDiscovery", "-");
                // The registration runs on the main executor through executeSafely.
                return ExecutorUtil.executeSafely(ExecutorUtil.mainExecutor, new DispatchTask(8, sessionRegistry, continuityRequest));
            }
            // Builds an ErrorDetail holding a TaskDispatcher2 that captures both strings and the
            // delivered buddy client.
            case 12: {
                String str2 = (String) this.first;
                String str3 = (String) this.second;
                BuddyServiceClient buddyInfo = (BuddyServiceClient) obj;
                return new ErrorDetail(1, new TaskDispatcher2(str2, buddyInfo, str3, 6));
            }
            // Sends the captured request through whichever protocol handler is delivered.
            case 18:
                return ((ProtocolHandler) obj).sendRequest((SecurityContext) this.first, (RequestData) this.second);
            // Fallback after a failed authentication start: tries the other method once, or fails
            // with the original error.
            case 21: {
                AuthSessionState authFlowContext = (AuthSessionState) this.first;
                AuthRequest authRequest = (AuthRequest) this.second;
                Throwable th = (Throwable) obj;
                AuthMethod previousMethod = authRequest.authMethod;
                // The method is read before and after swapMethod; only a change counts as a
                // fallback.
                authRequest.swapMethod();
                if (previousMethod != authRequest.authMethod) {
                    AppLog.info(authFlowContext.tag, "getInitialRequest", "fallback " + authRequest);
                    ProtocolHandler protocolHandler = ((AuthTypeSelector) authFlowContext.selector).selectAuthType(authRequest);
                    // The handler for the new method comes from the selector, and its start task
                    // is chained with an AuthContextFactory.
                    Task startTask = protocolHandler.startAuthentication(authRequest);
                    return new Chain(startTask, new AuthContextFactory(protocolHandler, 0), 1);
                }
                // When the method did not change, the original throwable is returned as a failed
                // Task, so the failure is reported rather than retried.
                return Task.failed(th);
            }
            // Builds a buddy auth request, passing false and two nulls as the last arguments.
            case 24:
                return ((BuddyAuthProvider) this.first).handler.buildRequest((AuthRequest) this.second, false, null, null);
            // Parses an auth request message into the captured AuthContext and checks its salt
            // against the request message's key index.
            case 27: {
                AuthContext authContext = (AuthContext) this.first;
                LtvRequestMessage ltvRequestMessage = (LtvRequestMessage) this.second;
                byte[] authBytes = ((AuthMessage) obj).getAttribute(AuthAttributeType.AUTH_DATA);
                // The salt value is stored in version, the session id in sessionKey and the nonce
                // in address.
                authContext.version = TlvEncoder.EXT_AUTH_REQUEST_SALT.readInt(authBytes);
                authContext.sessionKey = TlvEncoder.EXT_AUTH_REQUEST_SESSION_ID.readBytes(authBytes);
                authContext.address = TlvEncoder.EXT_AUTH_REQUEST_NONCE.readBytes(authBytes);
                // The LTV parameters start at the fixed offset of the LTV field and are parsed by
                // kind 25 into the same AuthContext.
                TlvReader.forEach(authBytes, TlvEncoder.EXT_AUTH_REQUEST_LTV.offset, new TaskDispatcher(25, authContext, authBytes));
                // The check runs after parsing, so a mismatching context is already filled when
                // InvalidParameterException is thrown.
                if (ltvRequestMessage.keyIndex != authContext.version) {
                    throw new InvalidParameterException("request data salt mismatch " + authContext.version);
                }
                return Boolean.TRUE;
            }
            // Same flow for an auth response: salt and nonce first, then the LTV parameters into
            // AuthData.
            default: {
                AuthData authData = (AuthData) this.first;
                LtvResponseMessage ltvResponseMessage = (LtvResponseMessage) this.second;
                byte[] authBytes = ((AuthMessage) obj).getAttribute(AuthAttributeType.AUTH_DATA);
                authData.version = TlvEncoder.EXT_AUTH_RESPONSE_SALT.readInt(authBytes);
                authData.data = TlvEncoder.EXT_AUTH_RESPONSE_NONCE.readBytes(authBytes);
                TlvReader.forEach(authBytes, TlvEncoder.EXT_AUTH_RESPONSE_LTV.offset, new TaskDispatcher(26, authData, authBytes));
                // A mismatch throws ErrorWithCode with code 11; a match returns TRUE.
                if (ltvResponseMessage.keyIndex != authData.version) {
                    throw new ErrorWithCode("salt mismatch " + authData.version, 11);
                }
                return Boolean.TRUE;
            }
        }
    }

    /**
     * Subscribe body: performs one exchange and reports through the emitter, either directly or by
     * handing it to a listener, session or callback that reports later.
     */
    @Override
    public void subscribe(ConnectionEmitter emitter) throws IOException {
        switch (this.kind) {
            // Asks WifiP2pManager to connect with the given config; the outcome arrives later
            // through the listener that wraps emitter.
            case 7: {
                P2pInterface p2pInterface = (P2pInterface) this.first;
                WifiP2pConfig config = (WifiP2pConfig) this.second;
                try {
                    AppLog.debug("P2pInterfaceWrapper", "connectPeer", config.toString());
                    p2pInterface.manager.connect(p2pInterface.channel, config, P2pInterface.createActionListener("connect", emitter));
                } catch (Exception e) {
                    AppLog.errorWithCause("P2pInterfaceWrapper", "connectPeer", e);
                    emitter.onError(e);
                }
                return;
            }
            // Fetches a URL and parses the body as StoreAppInfo.
            case 9: {
                AppSessionManager httpConnector = (AppSessionManager) this.first;
                String url = (String) this.second;
                try {
                    HttpURLConnection connection = httpConnector.createConnection(url);
                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 fails with the code in the message, after
                    // disconnecting.
                    if (responseCode != 200) {
                        connection.disconnect();
                        emitter.onError(new IllegalStateException("HTTP code=" + responseCode));
                        return;
                    }
                    StringBuilder builder = new StringBuilder(1024);
                    try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                         BufferedReader bufferedReader = new BufferedReader(reader)) {
                        while (true) {
                            // readLine strips line terminators, so the parsed text is all lines
                            // joined with nothing between them.
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            builder.append(line);
                        }
                    }
                    connection.disconnect();
                    // Parse errors from StoreAppInfo are caught below and reported as errors.
                    emitter.onSuccess(StoreAppInfo.parse(builder.toString()));
                } catch (Exception e) {
                    emitter.onError(e);
                }
                return;
            }
            // Sends a request over a BLE connection-oriented channel and reads one response.
            case 14: {
                BleCocClient bleCocClient = (BleCocClient) this.first;
                RequestData requestData = (RequestData) this.second;
                OutputStream outputStream;
                InputStream inputStream;
                // Only the stream lookup holds the lock; the write and read run outside it.
                synchronized (bleCocClient.lock) {
                    BluetoothSocket bluetoothSocket = bleCocClient.socket;
                    if (bluetoothSocket != null) {
                        outputStream = bluetoothSocket.getOutputStream();
                        inputStream = bleCocClient.socket.getInputStream();
                    } else {
                        outputStream = null;
                        inputStream = null;
                    }
                }
                // Without a socket nothing is written and the call fails at once.
                if (outputStream == null || inputStream == null) {
                    emitter.onError(new IllegalStateException("socket is not set"));
                    return;
                }
                try {
                    byte[] serialize = requestData.getBytes();
                    AppLog.info(bleCocClient.tag, "sendRequest", "write length: " + serialize.length);
                    outputStream.write(serialize);
                    byte[] bArr = new byte[4096];
                    // A single read of at most 4096 bytes is made, so the whole response has to
                    // arrive in it.
                    int read = inputStream.read(bArr);
                    if (read > 0) {
                        byte[] copyOfRange = Arrays.copyOfRange(bArr, 0, read);
                        AppLog.info(bleCocClient.tag, "sendRequest", "read length: " + copyOfRange.length);
                        emitter.onSuccess(CommandResponse.parseFrom(copyOfRange));
                        return;
                    }
                    // A read of 0 or -1 is reported with the returned count.
                    emitter.onError(new IllegalStateException("read ret : " + read));
                    return;
                } catch (Exception e) {
                    emitter.onError(e);
                    return;
                }
            }
            // Sends a request over GATT in chunks and leaves completion to the client's session.
            case 15: {
                BleGattClient bleGattClient = (BleGattClient) this.first;
                byte[] bytes = ((RequestData) this.second).getBytes();
                String tag = bleGattClient.tag;
                StringUtils.appendAndLog(new StringBuilder("length: "), bytes.length, tag, "sendRequest");
                // The chunk size is 470 bytes; an empty chunk list is treated as an error.
                List chunks = AlgorithmUtils.splitChunks(bytes, 470);
                if (chunks.isEmpty()) {
                    emitter.onError(new IllegalStateException("invalid chunk size"));
                } else {
                    // Chunks are appended to the client's queue, and the session wraps emitter so
                    // a later chunk callback can report the result.
                    bleGattClient.chunks.addAll(chunks);
                    bleGattClient.session = new ResultConsumer(emitter, 1);
                    // The session is set before the first chunk goes out, so a callback from that
                    // send already finds it; a false result fails at once.
                    if (!bleGattClient.sendNextChunk()) {
                        emitter.onError(new IllegalStateException("fail to send chunk"));
                    }
                }
                return;
            }
            // Resolves the endpoint into a socket address and stores it; no connection is opened
            // here.
            case 16: {
                TcpClient tcpClient = (TcpClient) this.first;
                TcpEndpoint tcpEndpoint = (TcpEndpoint) this.second;
                InetSocketAddress inetSocketAddress = null;
                try {
                    String str4 = tcpEndpoint.spec.host;
                    // A host containing a colon is treated as an IPv6 literal and gets "%" plus
                    // the scope id, so "fe80::1" becomes "fe80::1%" followed by scopeId.
                    if (str4.contains(":")) {
                        str4 = str4 + "%" + tcpEndpoint.spec.scopeId;
                    }
                    // A failure building the address is logged and leaves it null, which is
                    // reported below.
                    inetSocketAddress = new InetSocketAddress(str4, tcpEndpoint.spec.port);
                } catch (Exception e2) {
                    AppLog.errorWithCause(tcpClient.tag, "tcp connect ", e2);
                }
                if (inetSocketAddress == null) {
                    emitter.onError(new IllegalStateException("fail to get inet socket address"));
                    return;
                }
                // The address is written under the same lock that kind 17 holds while reading the
                // socket.
                synchronized (tcpClient.lock) {
                    tcpClient.address = inetSocketAddress;
                }
                // Success only means the address is stored.
                emitter.onSuccess(Boolean.TRUE);
                return;
            }
            // Sends a request over TCP and reads a response that may span two reads.
            case 17: {
                TcpClient tcpClient2 = (TcpClient) this.first;
                RequestData requestData2 = (RequestData) this.second;
                OutputStream outputStream2;
                InputStream inputStream2;
                // As with the BLE channel, only the stream lookup is locked.
                synchronized (tcpClient2.lock) {
                    Socket socket = tcpClient2.socket;
                    if (socket != null) {
                        outputStream2 = socket.getOutputStream();
                        inputStream2 = tcpClient2.socket.getInputStream();
                    } else {
                        outputStream2 = null;
                        inputStream2 = null;
                    }
                }
                if (outputStream2 == null || inputStream2 == null) {
                    emitter.onError(new IllegalStateException("socket is not set"));
                    return;
                }
                try {
                    byte[] serialize2 = requestData2.getBytes();
                    AppLog.info(tcpClient2.tag, "sendRequest", "write length: " + serialize2.length);
                    outputStream2.write(serialize2);
                    byte[] bArr2 = new byte[4096];
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // i2 keeps the last read count for the final error message.
                    int i2 = -1;
                    // a response that cannot be parsed yet gets one more read
                    for (int i3 = 0; i3 <= 1; i3++) {
                        // Each read takes up to 4096 bytes and is added to the accumulated bytes
                        // before parsing; for example a response arriving as 4096 then 1000 bytes
                        // fails to parse on the first pass and parses from all 5096 bytes on the
                        // second.
                        i2 = inputStream2.read(bArr2);
                        // A read of 0 or -1 ends the loop at once and fails with that count.
                        if (i2 <= 0) {
                            break;
                        }
                        byteArrayOutputStream.write(bArr2, 0, i2);
                        try {
                            // Parsing always runs on everything read so far, not on the latest
                            // chunk alone.
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            CommandResponse parseFrom = CommandResponse.parseFrom(byteArray);
                            AppLog.info(tcpClient2.tag, "sendRequest", "read length: " + byteArray.length);
                            emitter.onSuccess(parseFrom);
                            return;
                        } catch (Exception unused) {
                            // The retry note is logged only after the first pass; after the second
                            // failed parse the loop ends.
                            if (i3 + 1 <= 1) {
                                AppLog.debug(tcpClient2.tag, "sendRequest", "received truncated data - retry read");
                            }
                        }
                    }
                    // After two unparseable reads the error carries the last positive count.
                    emitter.onError(new IllegalStateException("read ret : " + i2));
                    return;
                } catch (Exception e3) {
                    emitter.onError(e3);
                    return;
                }
            }
            // Queues an auth action and starts the queue.
            case 19: {
                AuthRequestManager authQueue = (AuthRequestManager) this.first;
                ActionHandler actionHandler = (ActionHandler) this.second;
                // The callback wraps emitter, so the queued action reports its own result later.
                actionHandler.callback = new ResultConsumer(emitter, 2);
                // The callback is set before queuing, since runQueue may start the action right
                // away.
                authQueue.queue.add(actionHandler);
                authQueue.runQueue();
                return;
            }
            // Encrypts or decrypts every attribute value of the request and emits an AuthMessage
            // holding the results, either through the cloud repository or with a local AES key.
            default: {
                SharedKeyRepository sharedKeyRepository = (SharedKeyRepository) this.first;
                MessageBuilder cipherRequest = (MessageBuilder) this.second;
                // The key source must be a CloudMdeRepository whenever cloudKey is set, since it
                // is cast to one.
                MdeKeyRepository cryptoSource = sharedKeyRepository.source;
                AuthMessage cipherResult = new AuthMessage();
                EnumMap results = cipherResult.values;
                // mode 1 is Cipher.ENCRYPT_MODE
                int mode = cipherRequest.mode;
                DeviceType cipherContext = cipherRequest.deviceType;
                // The same iv serves every attribute.
                byte[] iv = (byte[]) cipherRequest.iv;
                boolean cloudKey = cipherRequest.cloudKey;
                // Attributes are handled one by one; the first failure stops the loop and the
                // partial results are never emitted.
                for (Map.Entry entry : (Set<Map.Entry>) ((EnumMap) cipherRequest.values).entrySet()) {
                    byte[] bs;
                    if (cloudKey) {
                        if (mode == 1) {
                            byte[] value = (byte[]) entry.getValue();
                            bs = ((CloudMdeRepository) cryptoSource).encrypt(value, iv, cipherContext);
                        } else {
                            byte[] value = (byte[]) entry.getValue();
                            CloudMdeRepository cloudMdeRepository = (CloudMdeRepository) cryptoSource;
                            // Cloud decryption uses only the first 12 bytes of iv as the nonce.
                            byte[] nonce = new byte[12];
                            if (iv.length >= 12) {
                                System.arraycopy(iv, 0, nonce, 0, 12);
                            }
                            try {
                                bs = cloudMdeRepository.getInterface().decrypt(value, nonce, cipherContext);
                            } catch (Exception e3) {
                                // A cloud decrypt failure is logged and turned into null, which
                                // fails the whole operation below.
                                AppLog.errorWithCause("CloudMdeRepository", "decrypt", e3);
                                bs = null;
                            }
                        }
                    } else {
                        byte[] value = (byte[]) entry.getValue();
                        // NoPadding takes whole blocks: a plain value gets a fill of 1 to 16 bytes,
                        // each holding the fill's length, which decryption drops again
                        if (mode == 1 && value.length > 0) {
                            // Example: a 20-byte value gets a fill of 12, making 32 bytes that end
                            // in twelve bytes of value 12; a 16-byte value gets a full extra block
                            // of 16. Empty values are left unpadded.
                            int fill = 16 - value.length % 16;
                            value = Arrays.copyOf(value, value.length + fill);
                            Arrays.fill(value, value.length - fill, value.length, (byte) fill);
                        }
                        // The local path needs at least 16 bytes of iv and uses the first 16 as
                        // the CBC IV.
                        if (iv.length >= 16) {
                            byte[] ivBytes = new byte[16];
                            System.arraycopy(iv, 0, ivBytes, 0, 16);
                            try {
                                IvParameterSpec spec = new IvParameterSpec(ivBytes);
                                // With NoPadding, CBC accepts only whole blocks: a ciphertext of
                                // 20 bytes, for example, makes the cipher throw, which is logged
                                // and becomes the same null failure.
                                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                                // The key must be a SecretKey, and mode is passed to the cipher as
                                // is.
                                cipher.init(cipherRequest.mode, (SecretKey) cipherRequest.key, spec);
                                // The output buffer is sized by the cipher for the given input
                                // length.
                                bs = new byte[cipher.getOutputSize(value.length)];
                                // update writes at the start of bs and doFinal appends after the
                                // count it returns, so both parts end up in one buffer.
                                cipher.doFinal(bs, cipher.update(value, 0, value.length, bs, 0));
                                if (mode != 1 && bs.length > 0) {
                                    // The last decrypted byte says how many bytes to drop; for
                                    // example a last byte of 12 trims a 32-byte result to 20. A
                                    // value larger than the length throws here and ends as null.
                                    bs = Arrays.copyOf(bs, bs.length - (bs[bs.length - 1] & 0xFF));
                                }
                            } catch (Exception e3) {
                                AppLog.errorWithCause("SharedKeyRepository", "doCipher", e3);
                                bs = null;
                            }
                        } else {
                            // An iv shorter than 16 bytes also yields null.
                            bs = null;
                        }
                    }
                    if (bs == null) {
                        // One failed attribute fails the whole request with a single generic
                        // message.
                        emitter.onError(new IllegalStateException("cipher operation fail"));
                        return;
                    }
                    // Encrypted results are stored as produced, except the combined network key
                    // and LAN extras value, which is split in two.
                    if (mode == 1) {
                        AuthAttributeType key = (AuthAttributeType) entry.getKey();
                        if (key == AuthAttributeType.COMBINED_NETWORK_KEY_LAN_EXTRAS) {
                            int keyLength;
                            if (cloudKey) {
                                // The split point is 32 bytes for a cloud key and 16 for a local
                                // key; a local 48-byte result gives bytes 0 to 15 as NETWORK_KEY
                                // and 16 to 47 as LAN_EXTRAS.
                                keyLength = 32;
                            } else {
                                keyLength = 16;
                            }
                            results.put(AuthAttributeType.NETWORK_KEY, Arrays.copyOfRange(bs, 0, keyLength));
                            results.put(AuthAttributeType.LAN_EXTRAS, Arrays.copyOfRange(bs, keyLength, bs.length));
                            continue;
                        }
                        results.put(key, bs);
                        continue;
                    }
                    // Decrypted results pass through each attribute's decoder with its default
                    // length.
                    AuthAttributeType key = (AuthAttributeType) entry.getKey();
                    if (key == AuthAttributeType.COMBINED_NETWORK_KEY_LAN_EXTRAS) {
                        // On decryption the combined value always splits at 16 bytes, whichever
                        // key was used.
                        byte[] networkKey = Arrays.copyOfRange(bs, 0, 16);
                        byte[] lanExtras = Arrays.copyOfRange(bs, 16, bs.length);
                        AuthAttributeType networkKeyType = AuthAttributeType.NETWORK_KEY;
                        // The two halves are decoded with lengths 8 and 0 instead of their default
                        // lengths.
                        results.put(networkKeyType, (byte[]) networkKeyType.decoder.apply(Integer.valueOf(8), networkKey));
                        AuthAttributeType lanExtrasType = AuthAttributeType.LAN_EXTRAS;
                        results.put(lanExtrasType, (byte[]) lanExtrasType.decoder.apply(Integer.valueOf(0), lanExtras));
                        continue;
                    }
                    results.put(key, (byte[]) key.decoder.apply(Integer.valueOf(key.defaultLength), bs));
                }
                // Success is emitted only after every attribute is processed; results is the map
                // inside cipherResult, so it carries every stored value.
                emitter.onSuccess(cipherResult);
                return;
            }
        }
    }

    /**
     * Combines an account id, a certificate string and a signature with the captured security
     * context's public key into an AuthCertificate builder; kind is not read.
     */
    @Override
    public Object combine(Object obj, Object obj2, Object obj3) {
        ProtocolHandlerBase protocolHandlerBase = (BuddyAuthProvider) this.first;
        SecurityContext securityContext = (SecurityContext) this.second;
        byte[] accountId = (byte[]) obj;
        String certificate = (String) obj2;
        byte[] signature = (byte[]) obj3;
        String tag = protocolHandlerBase.tag;
        StringUtils.appendAndLog(new StringBuilder("size : accountId=").append(accountId.length).append(", cert=").append(certificate.length())
                .append(", sign="), signature.length, tag, "createBuddyDeviceBuilder");
        // Any empty input fails with ErrorWithCode 405 before anything is built.
        if (accountId.length < 1 || certificate.isEmpty() || signature.length < 1) {
            throw new ErrorWithCode("Buddy device authentication fail", 405);
        }
        // The fields are set in turn: fingerprint from the account id, device certification from
        // the certificate string, then the signature and the public key.
        com.google.protobuf.C_2 builder = AuthCertificate.newBuilder();
        com.google.protobuf.k_2 accountIdBytes = com.google.protobuf.l_2.k(accountId, 0, accountId.length);
        builder.c();
        AuthCertificate.setFingerprint((AuthCertificate) builder.K, accountIdBytes);
        com.google.protobuf.k_2 certificateBytes = com.google.protobuf.l_2.l(certificate);
        builder.c();
        AuthCertificate.setDeviceCertification((AuthCertificate) builder.K, certificateBytes);
        com.google.protobuf.k_2 signatureBytes = com.google.protobuf.l_2.k(signature, 0, signature.length);
        builder.c();
        AuthCertificate.setSignature((AuthCertificate) builder.K, signatureBytes);
        // The public key comes from the captured security context, not from the inputs.
        byte[] contextData = securityContext.getPublicKey();
        com.google.protobuf.k_2 contextBytes = com.google.protobuf.l_2.k(contextData, 0, contextData.length);
        builder.c();
        AuthCertificate.setPublicKey((AuthCertificate) builder.K, contextBytes);
        // The builder is returned without being built.
        return builder;
    }

    /**
     * Run body for deferred work: kind 1 reports a BLE device as found after a delay, and any
     * other kind retries an NSD resolve.
     */
    @Override
    public void run() {
        switch (this.kind) {
            case 1: {
                DiscoveryRequestUseCaseImpl discoveryRequestUseCase = (DiscoveryRequestUseCaseImpl) this.first;
                BleDevice bleDevice = (BleDevice) this.second;
                AppLog.info("DiscoveryRequestUseCaseImpl", "startWaitForLanDiscovered", "[found] after delay " + bleDevice);
                // The pending duplicate removal is cancelled first, then the found event goes out
                // on the event bus.
                discoveryRequestUseCase.cancelDuplicateRemoval(bleDevice);
                discoveryRequestUseCase.eventBus.emit(ConnectionListener.found(bleDevice));
                return;
            }
            default: {
                ResolveCallback resolveCallback = (ResolveCallback) this.first;
                NsdServiceInfo info = (NsdServiceInfo) this.second;
                // The service name is masked before it is logged with the retry count.
                StringUtils.appendAndLog(new StringBuilder().append(PrivacyMask.maskText(info.getServiceName())).append(" retry resolve #"), resolveCallback.retryCount,
                        "NsdDiscoveryRequestLegacyRepository", "onResolveFailed");
                // The same callback is passed again, so its next failure comes back to it;
                // retryCount is not changed here.
                resolveCallback.owner.nsdManager.resolveService(info, resolveCallback);
                return;
            }
        }
    }
}
