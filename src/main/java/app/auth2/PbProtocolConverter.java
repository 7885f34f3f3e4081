/*
 * Builds the outgoing protobuf messages and attribute payloads of the device authentication
 * exchange, on top of the key and device state inherited from KeyManager. buildRequest assembles
 * the attribute message, filling two of its attributes through buildP2pExtras and buildExtraData,
 * encrypts it and chains it to a RepositoryTask. buildConfirmMessage and buildDeviceInfo start
 * from builders, with buildBase and buildPeerInfo filling the shared header and device-id fields.
 * A 0x100 flag switches the device id between raw bytes and hex text, and flag 2048 packs command
 * details into one serialized DeviceCommand; ResponseConverter decodes these layouts on the
 * receiving side. buildBase and buildConfirmMessage also write into the request's attribute map or
 * SecurityContext.
 */
package app.auth2;

import android.provider.Settings;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;

import java.util.HashMap;

import app.message.attr.AuthAttributeType;
import app.chain.Chain;
import app.component.ComponentHolder;
import app.connection.SwitchFunction;
import app.connection2.DeviceLookup;
import auth.token.SharedKeyRepository;
import app.device.proto.AuthCertificate;
import app.device.proto.DeviceCommand;
import app.device.proto.DeviceCommand2;
import app.device.proto.ConnectInfoBuilder;
import app.device.proto.DeviceInfo3;
import app.device.proto.DeviceInfoBuilder;
import app.device.proto.DeviceInfoBuilder3;
import app.device.proto.DiscoveryInfo;
import app.device.proto.FileTransferInfo;
import app.device.proto.KeyExchange;
import app.device.proto.PairingDetailsBuilder;
import app.device.proto.SecureCommandBuilder;
import app.device.proto.ServerMessage;
import app.device3.DeviceNameRepository;
import app.device4.SemPlatform;
import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.Command;
import app.mde.device.ConnectionType;
import app.mde.device.SecurityContext;
import app.message.MessageBuilder;
import app.netutil.ServiceContainer;
import app.protocol.AuthRequest;
import app.sharing.AwareTaskDispatcher;
import app.util.StringUtil;
import app.device2.LocalDeviceRepository;

public final class PbProtocolConverter extends KeyManager {
    /**
     * Shared zero-length result returned by the builders when they have nothing to encode; because
     * every caller gets the same array, writing into it would change later empty results.
     */
    public static final byte[] EMPTY_BYTES2 = new byte[0];
    /**
     * Thread-pool object taken from the ServiceContainer; buildExtraData asks it whether feature
     * 128 is on before adding the local identity.
     */
    public final AwareTaskDispatcher flags;
    /**
     * Same repository that is passed to the superclass, kept here to encrypt the message that
     * buildRequest assembles.
     */
    public final SharedKeyRepository cipher;

    public PbProtocolConverter(
            ComponentHolder container,
            SharedKeyRepository sharedKeyRepository,
            DeviceLookup connectionManager,
            SwitchFunction switchFunction
    ) {
        super(container, sharedKeyRepository, connectionManager, switchFunction);
        // The ComponentHolder is cast to ServiceContainer, so constructing with any other holder
        // fails here with ClassCastException.
        flags = ((ServiceContainer) container).getThreadPool();
        cipher = sharedKeyRepository;
    }

    /**
     * Starts a ServerMessage builder holding the request's metadata, with the command id as
     * request id. When fitting is true and the request lacks flag 256, it records the unsigned
     * status byte under key 100 in request.attributes, and for SAK the value 3 under key 200,
     * creating the map if needed. It then copies the whole map into the message's property map.
     * The request's own map is changed by this call, and ResponseConverter reads key 100 back when
     * metadata bit 0x100 is clear.
     */
    public static DeviceInfoBuilder3 buildBase(AuthRequest request, boolean fitting) {
        DeviceInfoBuilder3 builder = ServerMessage.newBuilder();
        // copyOnWrite gives the builder its own mutable instance, copying it if a built message
        // still shares it, so every direct setter call in this class is preceded by one.
        builder.copyOnWrite();
        ServerMessage.setMetaData((ServerMessage) builder.instance, request.metaData);
        builder.copyOnWrite();
        ServerMessage.setRequestId((ServerMessage) builder.instance, request.command.commandId);
        if (fitting && !request.hasFlag(256)) {
            if (request.attributes == null) {
                request.attributes = new HashMap<>(4);
            }
            // Masking keeps the value in 0..255, so a status byte of -1 is stored as 255.
            request.attributes.put(100, request.statusByte & 0xFF);
            if (request.authMethod == AuthMethod.SAK) {
                request.attributes.put(200, 3);
            }

            HashMap attributes = request.attributes;
            builder.copyOnWrite();
            ServerMessage.mutablePropertyMap((ServerMessage) builder.instance).putAll(attributes);
        }
        return builder;
    }

    /**
     * Collects the request's attributes into a MessageBuilder created from its security context
     * and iv. It encrypts the built result with the shared key repository and returns a Chain that
     * continues into a RepositoryTask holding the request and both device builders.
     */
    public final Chain buildRequest(
            AuthRequest request,
            boolean iv,
            PairingDetailsBuilder preSharedKeyDevice,
            SecureCommandBuilder buddyDevice
    ) {
        SecurityContext context = request.securityContext;
        AuthResponseData envelope = request.authResponseData;
        final MessageBuilder build = MessageBuilder.create(context, iv);
        ConnectionType status = request.command.getStatus();
        final Command command = request.command;
        build.put(AuthAttributeType.P2P_EXTRAS, buildP2pExtras(status, command.deviceName));
        // Feature bit 0x400 alone decides whether the local identity goes into the custom data;
        // the private-number and feature-blob parts are always off here.
        boolean customData = (request.featureFlags & 0x400) != 0;
        build.put(AuthAttributeType.CUSTOM_DATA,
                buildExtraData(
                        false,
                        customData,
                        false,
                        context.salt != null ? context.salt : SecurityContext.EMPTY_BYTES
                )
        );
        build.deviceType = request.deviceType;
        // With flag 2048, the command, keys, name, address and LAN info travel together as one
        // serialized DeviceCommand under SENDING_DATA. ResponseConverter parses that attribute
        // when metadata bit 2048 is set, and otherwise uses the separate NETWORK_KEY and
        // LAN_EXTRAS attributes written in the else branch.
        if (request.hasFlag(2048)) {
            GeneratedMessageLite.Builder builder = DeviceCommand.newBuilder();
            builder.copyOnWrite();
            DeviceCommand.setServiceType((DeviceCommand) builder.instance, this.getCapabilityFlags());
            builder.copyOnWrite();
            DeviceCommand.setDeviceCategory((DeviceCommand) builder.instance, request.deviceType.value);
            builder.copyOnWrite();
            DeviceCommand.setCmdId((DeviceCommand) builder.instance, command.commandId);
            builder.copyOnWrite();
            DeviceCommand.setCmdType((DeviceCommand) builder.instance, command.commandType);
            builder.copyOnWrite();
            DeviceCommand.setCmdData((DeviceCommand) builder.instance,
                    ByteString.copyFrom(command.payload, 0, command.payload.length));
            // A missing MAC key is sent as an empty array instead of null, because
            // ByteString.copyFrom needs a non-null array.
            byte[] networkKey = context.macKey != null ? context.macKey : SecurityContext.EMPTY_BYTES;
            builder.copyOnWrite();
            DeviceCommand.setNetworkKey((DeviceCommand) builder.instance,
                    ByteString.copyFrom(networkKey, 0, networkKey.length));
            builder.copyOnWrite();
            DeviceCommand.setDeviceName((DeviceCommand) builder.instance,
                    ByteString.copyFromUtf8(dataStore.getDeviceName()));
            // sent as the address's 6 raw bytes, which the receiver formats with colons; it reads
            // longer values as UTF-8 text
            byte[] p2pAddress = StringUtil.parseColonHex((String) ((LocalDeviceRepository) connection).macAddress);
            builder.copyOnWrite();
            DeviceCommand.setP2pAddress((DeviceCommand) builder.instance,
                    ByteString.copyFrom(p2pAddress, 0, p2pAddress.length));
            // The verification id is the key returned for this device type; the receiver stores it
            // in SecurityContext.hash.
            byte[] typeKey = getKeyForType(request.deviceType);
            builder.copyOnWrite();
            DeviceCommand.setVerificationId((DeviceCommand) builder.instance,
                    ByteString.copyFrom(typeKey, 0, typeKey.length));
            builder.copyOnWrite();
            // Unlike the else branch, the network address is included here for every connection
            // type, not only LAN.
            DeviceCommand.setLanExtras((DeviceCommand) builder.instance, envelope.linkState.getNetworkAddress());
            build.put(AuthAttributeType.SENDING_DATA, ((DeviceCommand) builder.build()).toByteArray());
        } else {
            build.put(AuthAttributeType.NETWORK_KEY, context.macKey != null ? context.macKey : SecurityContext.EMPTY_BYTES);
            if (command.getStatus() == ConnectionType.LAN) {
                build.put(AuthAttributeType.LAN_EXTRAS, envelope.linkState.getNetworkAddress().toByteArray());
            }
        }
        return new Chain(
                cipher.encrypt(build.build()),
                new RepositoryTask(
                        this,
                        request,
                        preSharedKeyDevice,
                        buddyDevice,
                        0
                ),
                1
        );
    }

    /**
     * Builds the confirm message on top of buildBase. With a certificate, the local device id and
     * that certificate form the identity part. Without one, a fresh EC key pair and a random
     * ticket (16 bytes under flag 256, else 32) are first stored in the request's SecurityContext.
     * That order is required because the public key and ticket placed into the KeyExchange are
     * read back from the context, with the ticket sent as the init vector.
     */
    public final ServerMessage buildConfirmMessage(
            AuthRequest request,
            boolean iv,
            AuthCertificate certificate
    ) {
        GeneratedMessageLite.Builder builder = buildBase(request, iv);
        if (certificate != null) {
            GeneratedMessageLite.Builder devInfo = buildPeerInfo(request.metaData, true);
            devInfo.copyOnWrite();
            DeviceInfo3.setBuddyDevice((DeviceInfo3) devInfo.instance, certificate);
            builder.copyOnWrite();
            ServerMessage.setWhatIdentify((ServerMessage) builder.instance, (DeviceInfo3) devInfo.build());
        } else {
            SecurityContext context = request.securityContext;
            context.identityKeys = generateEcKeyPair();
            boolean is_auth = request.hasFlag(256);
            context.ticket = is_auth ?
                    sharedKeyRepository.generateRandomBytes(16) :
                    sharedKeyRepository.generateRandomBytes(32);
            GeneratedMessageLite.Builder devInfo = buildPeerInfo(request.metaData, true);
            GeneratedMessageLite.Builder keyExchange = KeyExchange.newBuilder();
            byte[] publicKey = context.getPublicKey();
            keyExchange.copyOnWrite();
            KeyExchange.setPublicKey((KeyExchange) keyExchange.instance,
                    ByteString.copyFrom(publicKey, 0, publicKey.length));
            byte[] ticket = context.getTicket();
            keyExchange.copyOnWrite();
            KeyExchange.setInitVector((KeyExchange) keyExchange.instance,
                    ByteString.copyFrom(ticket, 0, ticket.length));
            devInfo.copyOnWrite();
            DeviceInfo3.setUnknownDevice((DeviceInfo3) devInfo.instance, (KeyExchange) keyExchange.build());
            builder.copyOnWrite();
            ServerMessage.setWhatIdentify((ServerMessage) builder.instance, (DeviceInfo3) devInfo.build());
        }
        return (ServerMessage) builder.build();
    }

    /**
     * Serializes a FileTransferInfo holding only the parts that are switched on and present: the
     * private number when id is set and it is non-empty; the local identity when discovery is set,
     * flags reports feature 128 and the identity is non-empty; the receiver feature blob when
     * deviceInfo is set and it is non-empty; and the salt whenever it is non-null, even if empty.
     * If no part qualifies, the shared empty array is returned instead of an encoded message.
     */
    public final byte[] buildExtraData(boolean id, boolean discovery, boolean deviceInfo, byte[] salt) {
        GeneratedMessageLite.Builder b = FileTransferInfo.newBuilder();
        boolean success = false;
        String privateNumber;
        // The private number is fetched only when id is true, and the assignment inside the
        // condition supplies the setter below.
        if (id && !(privateNumber = featureCache.getPrivateNumber()).isEmpty()) {
            b.copyOnWrite();
            FileTransferInfo.setPrivateNumber((FileTransferInfo) b.instance, privateNumber);
            success = true;
        }
        if (discovery) {
            if (flags.hasFeature(128)) {
                String discoveryId = getLocalIdentity();
                if (!discoveryId.isEmpty()) {
                    b.copyOnWrite();
                    FileTransferInfo.setFileTransferProtocol((FileTransferInfo) b.instance, discoveryId);
                    success = true;
                }
            }
        }
        if (deviceInfo) {
            byte[] data = getReceiverFeatureBlob();
            if (data.length > 0) {
                b.copyOnWrite();
                FileTransferInfo.setFeatures((FileTransferInfo) b.instance, ByteString.copyFrom(data, 0, data.length));
                success = true;
            }
        }
        if (salt != null) {
            b.copyOnWrite();
            FileTransferInfo.setAuthContents((FileTransferInfo) b.instance, ByteString.copyFrom(salt, 0, salt.length));
            success = true;
        }
        if (success) {
            return ((FileTransferInfo) b.build()).toByteArray();
        } else {
            return EMPTY_BYTES2;
        }
    }

    /**
     * Returns the DeviceInfo3 builder unbuilt, so callers can still attach a buddy or unknown
     * device before building.
     */
    public final DeviceInfoBuilder buildPeerInfo(int metaData, boolean includeKeys) {
        DeviceInfoBuilder devInfo = DeviceInfo3.newBuilder();
        // bit 0x100 selects raw bytes instead of a hex string for the device id
        com.google.protobuf.k_2 deviceIdBytes = toByteString((metaData & 0x100) != 0, includeKeys);
        devInfo.copyOnWrite();
        DeviceInfo3.setDeviceId((DeviceInfo3) devInfo.instance, deviceIdBytes);
        return devInfo;
    }

    /**
     * Fetches the key material, with or without keys as includeKeys says, and returns it either as
     * raw bytes or as UTF-8 colon-separated hex text. Empty material stays ByteString.EMPTY in
     * both modes, so it never goes through the hex conversion.
     */
    public final com.google.protobuf.k_2 toByteString(boolean writeBytes2, boolean includeKeys) {
        byte[] deviceIdBytes = getKeyMaterial(includeKeys);
        com.google.protobuf.k_2 data = ByteString.EMPTY;
        if (deviceIdBytes.length > 0) {
            if (writeBytes2) {
                data = ByteString.copyFrom(deviceIdBytes, 0, deviceIdBytes.length);
            } else {
                data = ByteString.copyFromUtf8(StringUtil.toColonHex(deviceIdBytes));
            }
        }
        return data;
    }

    /**
     * Only P2P connections get extras. The address comes from applying timer to the device name,
     * with null treated as no address. A discovery name is added only when SemPlatform.available
     * is false; it prefers the global wifi_p2p_device_name setting and falls back to the stored
     * device name. The default interface type is set, and the message serialized, only if an
     * address or a name was added.
     */
    public final byte[] buildP2pExtras(ConnectionType connectionType, String deviceName) {
        if (connectionType == ConnectionType.P2P) {
            GeneratedMessageLite.Builder b = DiscoveryInfo.newBuilder();
            byte[] addrBytes = (byte[]) timer.apply(deviceName);
            if (addrBytes == null) {
                addrBytes = EMPTY_BYTES;
            }
            boolean hasAddress = false;
            if (addrBytes.length > 0) {
                b.copyOnWrite();
                DiscoveryInfo.setIpAddress((DiscoveryInfo) b.instance, ByteString.copyFrom(addrBytes, 0, addrBytes.length));
                hasAddress = true;
            }
            boolean valid = false;
            if (!SemPlatform.available) {
                DeviceNameRepository repository = dataStore;
                String p2pDeviceName = Settings.Global.getString(repository.context.getContentResolver(), "wifi_p2p_device_name");
                valid = !(p2pDeviceName == null ? repository.getDeviceName() : p2pDeviceName).isEmpty();
                if (valid) {
                    String p2pDeviceName2 = Settings.Global.getString(repository.context.getContentResolver(), "wifi_p2p_device_name");
                    com.google.protobuf.k_2 discoveryName = ByteString.copyFromUtf8(p2pDeviceName2 == null ? repository.getDeviceName() : p2pDeviceName2);
                    b.copyOnWrite();
                    DiscoveryInfo.setDiscoveryName((DiscoveryInfo) b.instance, discoveryName);
                }
            }
            if (valid || hasAddress) {
                b.copyOnWrite();
                DiscoveryInfo.setNetworkInterfaceTypeDefault((DiscoveryInfo) b.instance);
                return ((DiscoveryInfo) b.build()).toByteArray();
            } else {
                return EMPTY_BYTES2;
            }
        } else {
            return EMPTY_BYTES2;
        }
    }

    /**
     * Starts a DeviceCommand2 with the key-including device id, raw when flag 256 is set and hex
     * text otherwise. Without flag 2048 it also carries category, local name, command id, data,
     * type and service type. With that flag only the id is set, and ResponseConverter takes those
     * values from the SENDING_DATA container instead.
     */
    public final ConnectInfoBuilder buildDeviceInfo(AuthRequest request) {
        ConnectInfoBuilder b = DeviceCommand2.newBuilder();
        com.google.protobuf.k_2 deviceId = toByteString(request.hasFlag(256), true);
        b.copyOnWrite();
        DeviceCommand2.setDeviceId((DeviceCommand2) b.instance, deviceId);
        if (!request.hasFlag(2048)) {
            Command command = request.command;
            b.copyOnWrite();
            DeviceCommand2.setDeviceCategory((DeviceCommand2) b.instance, request.deviceType.value);
            com.google.protobuf.k_2 deviceName = ByteString.copyFromUtf8(dataStore.getDeviceName());
            b.copyOnWrite();
            DeviceCommand2.setDeviceName((DeviceCommand2) b.instance, deviceName);
            b.copyOnWrite();
            DeviceCommand2.setCmdId((DeviceCommand2) b.instance, command.commandId);
            com.google.protobuf.k_2 cmdData = ByteString.copyFrom(command.payload, 0, command.payload.length);
            b.copyOnWrite();
            DeviceCommand2.setCmdData((DeviceCommand2) b.instance, cmdData);
            b.copyOnWrite();
            DeviceCommand2.setCmdType((DeviceCommand2) b.instance, command.commandType);
            int serviceType = this.getCapabilityFlags();
            b.copyOnWrite();
            DeviceCommand2.setServiceType((DeviceCommand2) b.instance, serviceType);
        }
        return b;
    }

}
