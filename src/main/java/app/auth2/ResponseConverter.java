/*
 * Turns a peer's ServerMessage into the next step of the authentication exchange, with the
 * constructor's argument order fixing the mode. Mode 0 receives a DeviceInfoHolder and either
 * hands off to the owner's sendPayloadRequest or answers directly with a CommandResponse. Mode 1
 * receives the AuthMessage attributes and combines them with the message into a ConnectionInfo,
 * writing keys and hashes into the shared SecurityContext. Decoding mirrors PbProtocolConverter:
 * metadata bit 2048 selects the packed SENDING_DATA layout, bit 0x100 selects where the state
 * value is read, and addresses of up to six bytes are raw.
 */
package app.auth2;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;

import app.message.attr.AuthAttributeType;
import app.config.AppConfig;
import app.device.proto.AuthCertificate;
import app.device.proto.CommandResponse;
import app.device.proto.ConnectRequest;
import app.device.proto.DeviceCommand;
import app.device.proto.DeviceCommand2;
import app.device.proto.DeviceInfo3;
import app.device.proto.KeyExchange;
import app.device.proto.P2pNetworkConfig;
import app.device.proto.PairingDetails;
import app.device.proto.SecureCommand;
import app.device.proto.ServerMessage;
import app.functional.Function2;
import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.AuthState;
import app.mde.device.Command;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceLinkState;
import app.mde.device.DeviceType;
import app.mde.device.Envelope;
import app.mde.device.InterfaceType;
import app.mde.device.MessageKind;
import app.mde.device.ObjectPair;
import app.mde.device.SecurityContext;
import app.message.AuthMessage;
import app.netutil.NetworkUtil;
import app.sharing.AwareTaskDispatcher;
import app.task.Task;
import app.util.AppLog;
import app.util.StringUtil;

public final class ResponseConverter implements Function2 {
    public final int mode;
    public final ProtocolHandlerBase owner;
    /**
     * Peer message being answered in mode 0 or decoded in mode 1.
     */
    public final ServerMessage request;
    /**
     * Context shared with the caller; mode 1 writes macKey, hash and keyMaterial into it.
     */
    public final SecurityContext context;

    /**
     * Mode 0 constructor; it differs from the mode 1 one only in taking the SecurityContext before
     * the ServerMessage, so swapping the arguments at a call site switches the mode.
     */
    public ResponseConverter(ProtocolHandlerBase protocolHandlerBase, SecurityContext securityContext, ServerMessage serverMessage) {
        this.mode = 0;
        this.owner = protocolHandlerBase;
        this.context = securityContext;
        this.request = serverMessage;
    }

    public ResponseConverter(ProtocolHandlerBase protocolHandlerBase, ServerMessage serverMessage, SecurityContext securityContext) {
        this.mode = 1;
        this.owner = protocolHandlerBase;
        this.request = serverMessage;
        this.context = securityContext;
    }

    @Override
    public final Object apply(Object obj) {
        Object task;
        switch (this.mode) {
            case 0:
                DeviceInfoHolder deviceInfoHolder = (DeviceInfoHolder) obj;
                // A successful holder continues through sendPayloadRequest. Otherwise a response
                // is built here and paired with AuthState.INSTANCE as an already completed task.
                if (deviceInfoHolder.isSuccess) {
                    task = this.owner.sendPayloadRequest(this.context,
                    this.request, deviceInfoHolder);
                } else {
                    AuthState init = AuthState.INSTANCE;
                    PbProtocolConverter pbProtocolConverter = this.owner.handler;
                    ServerMessage serverMessage = this.request;
                    GeneratedMessageLite.Builder responseBuilder = CommandResponse.newBuilder();
                    int requestId = serverMessage.getRequestId();
                    responseBuilder.copyOnWrite();
                    CommandResponse.setRequestId((CommandResponse) responseBuilder.instance, requestId);
                    responseBuilder.copyOnWrite();
                    CommandResponse.setIsSuccessful((CommandResponse) responseBuilder.instance, true);
                    // Only the first non-null of deviceSettings, protoInfo and protoDevice is
                    // attached, checked in that order. If none is set, the response carries just
                    // the request id and success flag.
                    if (deviceInfoHolder.deviceSettings != null) {
                        responseBuilder.copyOnWrite();
                        CommandResponse.setWhatCertificate((CommandResponse) responseBuilder.instance,
                                (SecureCommand) deviceInfoHolder.deviceSettings.build());
                    } else if (deviceInfoHolder.protoInfo != null) {
                        // The local device id here excludes keys and follows the peer's metadata
                        // for raw or hex form.
                        GeneratedMessageLite.Builder devInfo = pbProtocolConverter.buildPeerInfo(serverMessage.getMetaData(), false);
                        devInfo.copyOnWrite();
                        DeviceInfo3.setUnknownDevice((DeviceInfo3) devInfo.instance,
                                (KeyExchange) deviceInfoHolder.protoInfo.build());
                        responseBuilder.copyOnWrite();
                        CommandResponse.setWhatIdentify((CommandResponse) responseBuilder.instance, (DeviceInfo3) devInfo.build());
                    } else if (deviceInfoHolder.protoDevice != null) {
                        GeneratedMessageLite.Builder devInfo = pbProtocolConverter.buildPeerInfo(serverMessage.getMetaData(), false);
                        devInfo.copyOnWrite();
                        DeviceInfo3.setBuddyDevice((DeviceInfo3) devInfo.instance,
                                (AuthCertificate) deviceInfoHolder.protoDevice.build());
                        responseBuilder.copyOnWrite();
                        CommandResponse.setWhatIdentify((CommandResponse) responseBuilder.instance, (DeviceInfo3) devInfo.build());
                    }
                    task = Task.completed(new ObjectPair(init, new ResponseDataWrapper(
                    (CommandResponse) responseBuilder.build())));
                }
                return task;
            default:
                AuthMessage attrs = (AuthMessage) obj;
                PbProtocolConverter converter = this.owner.handler;
                // Mode 0 yields random bytes for a count; mode 1 turns LAN-extras bytes into a
                // DeviceLinkState through the converter's executor.
                ConverterFunction createFn = new ConverterFunction(converter, 0);
                ConverterFunction linkFn = new ConverterFunction(converter, 1);
                ServerMessage rawMsg = this.request;
                int meta = rawMsg.getMetaData();
                ConnectRequest connectReq = rawMsg.getRequestData();
                DeviceCommand p2pPayloadContainer = null;
                // Bit 2048 means the sender packed command fields into one DeviceCommand under
                // SENDING_DATA. An empty or unparsable attribute leaves the container null, with a
                // parse failure logged showing at most the first 8 bytes in hex, and the fields
                // below then come from the message's own parts.
                if ((meta & 2048) != 0) {
                    byte[] rawP2p = attrs.getAttribute(AuthAttributeType.SENDING_DATA);
                    if (rawP2p.length > 0) {
                        try {
                            p2pPayloadContainer = DeviceCommand.parseFrom(rawP2p);
                        } catch (Exception localException) {
                            AppLog.error("PBProtocolConverter", "parseSendingData", "fail to parse SendingData " + StringUtil.toHexUpTo(rawP2p, 8) + ", " + localException);
                            p2pPayloadContainer = null;
                        }
                    }
                }

                // Every branch builds the holder with device id, auth method, category, command
                // id, command type, command data and device name in that argument order, whatever
                // the local names say. Container values win where present, but the device id
                // always comes from the message.
                AwareTaskDispatcher p2pDispatcher2;
                if (rawMsg.hasWhatPasskey()) {
                    DeviceCommand2 passkeyReq = rawMsg.getWhatPasskey();
                    ByteString deviceId = passkeyReq.getDeviceId();
                    AuthMethod pinMethod = AuthMethod.PIN_CODE;
                    int deviceCategory = p2pPayloadContainer == null ? passkeyReq.getDeviceCategory() : p2pPayloadContainer.getDeviceCategory();
                    int commandType = p2pPayloadContainer == null ? passkeyReq.getCmdId() : p2pPayloadContainer.getCmdId();
                    int subType = p2pPayloadContainer == null ? passkeyReq.getCmdType() : p2pPayloadContainer.getCmdType();
                    ByteString authData = p2pPayloadContainer == null ? passkeyReq.getCmdData() : p2pPayloadContainer.getCmdData();
                    ByteString payload = p2pPayloadContainer == null ? passkeyReq.getDeviceName() : p2pPayloadContainer.getDeviceName();
                    p2pDispatcher2 = new AwareTaskDispatcher(deviceId, pinMethod, deviceCategory, commandType, subType, authData, payload);
                } else if (rawMsg.hasWhatIdentify()) {
                    int metaData = rawMsg.getMetaData();
                    DeviceInfo3 deviceInfo = rawMsg.getWhatIdentify();
                    if (deviceInfo.hasSharedKeyDevice()) {
                        PairingDetails keyDetails = deviceInfo.getSharedKeyDevice();
                        // Metadata bit 512 picks PRE_SHARED_KEY over ACCOUNT; the category comes
                        // from the pairing details even when a container exists.
                        AuthMethod keyType = (metaData & 512) != 0 ? AuthMethod.PRE_SHARED_KEY : AuthMethod.ACCOUNT;
                        ByteString id = deviceInfo.getDeviceId();
                        int category = keyDetails.getDeviceCategory();
                        int subCategory = p2pPayloadContainer == null ? keyDetails.getCmdId() : p2pPayloadContainer.getCmdId();
                        int commandId = p2pPayloadContainer == null ? keyDetails.getCmdType() : p2pPayloadContainer.getCmdType();
                        ByteString commandData = p2pPayloadContainer == null ? keyDetails.getCmdData() : p2pPayloadContainer.getCmdData();
                        ByteString commandPayload = p2pPayloadContainer == null ? keyDetails.getDeviceName() : p2pPayloadContainer.getDeviceName();
                        p2pDispatcher2 = new AwareTaskDispatcher(id, keyType, category, subCategory, commandId, commandData, commandPayload);
                    } else {
                        AppLog.error("PBProtocolConverter", "create", "not handled case " + deviceInfo.getValueCase());
                        p2pDispatcher2 = null;
                    }
                } else if (rawMsg.hasWhatCertificate()) {
                    SecureCommand cert = rawMsg.getWhatCertificate();
                    ByteString id = cert.getDeviceId();
                    AuthMethod buddyMethod = AuthMethod.SAK;
                    // The certificate part supplies no category, so 0 is used unless the container
                    // provides one.
                    int category2 = p2pPayloadContainer == null ? 0 : p2pPayloadContainer.getDeviceCategory();
                    int sessionId = p2pPayloadContainer == null ? cert.getCmdId() : p2pPayloadContainer.getCmdId();
                    int subType = p2pPayloadContainer == null ? cert.getCmdType() : p2pPayloadContainer.getCmdType();
                    ByteString signature = p2pPayloadContainer == null ? cert.getCmdData() : p2pPayloadContainer.getCmdData();
                    ByteString pbPayload = p2pPayloadContainer == null ? cert.getDeviceName() : p2pPayloadContainer.getDeviceName();
                    p2pDispatcher2 = new AwareTaskDispatcher(id, buddyMethod, category2, sessionId, subType, signature, pbPayload);
                } else {
                    p2pDispatcher2 = null;
                }
                // An unrecognised message, or an identify part without shared-key details, returns
                // ConnectionInfo.DEFAULT itself rather than a Task.
                if (p2pDispatcher2 == null) {
                    task = ConnectionInfo.DEFAULT;
                } else {
                    SecurityContext context = this.context;
                    byte[] bytes3;
                    // With a container, the MAC key, verification hash and LAN extras all come
                    // from it. Otherwise the MAC key and LAN extras come from separate attributes
                    // and context.hash is left as it was.
                    if (p2pPayloadContainer != null) {
                        ByteString networkKey = p2pPayloadContainer.getNetworkKey();
                        context.macKey = networkKey.toByteArray();
                        ByteString hash = p2pPayloadContainer.getVerificationId();
                        context.hash = hash.toByteArray();
                        bytes3 = p2pPayloadContainer.getLanExtras().toByteArray();
                    } else {
                        context.macKey = attrs.getAttribute(AuthAttributeType.NETWORK_KEY);
                        bytes3 = attrs.getAttribute(AuthAttributeType.LAN_EXTRAS);
                    }
                    NetworkUtil.parseCustomData(context, attrs);
                    P2pNetworkConfig p2pConfig = connectReq.getConnectivity();
                    // The holder's primary, secondary and tertiary values are read as Command,
                    // AuthMethod and DeviceType for the result.
                    Command cmdPrimary = (Command) p2pDispatcher2.primary;
                    ConnectionType status = cmdPrimary.getStatus();
                    AuthResponseData d = new AuthResponseData(status);
                    byte[] macKeyData = context.macKey;
                    d.keyData = macKeyData != null ? macKeyData : SecurityContext.EMPTY_BYTES;
                    d.frequency = p2pConfig.getP2pFrequency();
                    d.role = p2pConfig.getP2pRole();
                    // The requested frequency and role start equal to the values the peer offered.
                    d.requestedFrequency = d.frequency;
                    d.requestedRole = d.role;
                    d.networkInfo = NetworkUtil.toByteArrayOrNull(p2pConfig.getNetworkInfo());
                    d.p2pName = NetworkUtil.convertP2pName(cmdPrimary.getStatus(), attrs);
                    // LAN extras are decoded only when non-empty, and any interface other than
                    // WLAN or HOTSPOT marks the link legacy. Without extras, linkState stays
                    // unset.
                    if (bytes3.length > 0) {
                        DeviceLinkState link = (DeviceLinkState) linkFn.apply(bytes3);
                        InterfaceType interfaceType = link.interfaceType;
                        if (interfaceType != InterfaceType.WLAN && interfaceType != InterfaceType.HOTSPOT) {
                            d.legacyMode = true;
                        }

                        d.linkState = link;
                    }

                    ByteString raw;
                    if (p2pPayloadContainer != null) {
                        raw = p2pPayloadContainer.getP2pAddress();
                    } else {
                        raw = connectReq.getP2PAddress();
                    }

                    // longer values are text addresses, up to 6 bytes are raw MAC bytes
                    String rawX;
                    // A 6-byte value is formatted as six colon-separated hex pairs, while a
                    // 17-byte value is used unchanged as text.
                    if (raw.size() > 6) {
                        rawX = raw.toStringUtf8();
                    } else {
                        rawX = StringUtil.toColonHex(raw.toByteArray());
                    }

                    d.address = rawX;
                    // Token property bit 1 requests a response envelope: 16 random bytes bound to
                    // the command's device name, valid for the configured token expiry and stored
                    // as the context's key material.
                    if ((connectReq.getToken().getProperty() & 1) != 0) {
                        MessageKind kind = MessageKind.RESPONSE;
                        String addr = cmdPrimary.deviceName;
                        byte[] token = (byte[]) createFn.apply(16);
                        long validity = AppConfig.EXPIRY_TOKEN.getDuration();
                        context.keyMaterial = new Envelope(kind, addr, token, validity);
                    }

                    // With metadata bit 0x100 clear, the state comes from property 100 written by
                    // buildBase and defaults to 0 when that key is absent. With the bit set, the
                    // low 8 bits of the metadata are used, so metadata 0x1A5 gives 0xA5, which is
                    // 165.
                    int stateValue = 0;
                    if ((meta & 256) == 0) {
                        Integer storedState = (Integer) rawMsg.getPropertyMap().get(100);
                        if (storedState != null) {
                            stateValue = storedState;
                        }
                    } else {
                        stateValue = meta & 255;
                    }
                    task = new ConnectionInfo(cmdPrimary, context, (AuthMethod) p2pDispatcher2.secondary, (DeviceType) p2pDispatcher2.tertiary, d, meta, stateValue);
                }

                return task;
        }
    }
}
