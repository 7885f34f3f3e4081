/*
 * Runs the shared-key form of the protocol handler. Variant 0 performs a key exchange with an
 * unknown device, using a freshly generated EC key pair and the peer's public key. Any other
 * variant uses a pre-shared key, through the converter's crypto task or, for account auth, a
 * PairingDetails request. Each path stores a ticket on the SecurityContext, which later steps read
 * back with getTicket. Only variant 0 has a response step; the others fail in buildAuthResponse.
 */
package app.auth2;

import app.ble.FunctionAdapter;
import app.connection.TaskDispatcher;
import app.connection.CallbackDispatcher;
import app.connection.TaskDispatcher2;
import app.device.proto.CommandResponse;
import app.device.proto.DeviceInfo3;
import app.device.proto.KeyExchange;
import app.device.proto.PairingDetails;
import app.device.proto.PairingDetailsBuilder;
import app.device.proto.ServerMessage;
import app.mde.device.AuthMethod;
import app.mde.device.Command;
import app.mde.device.DeviceType;
import app.mde.device.SecurityContext;
import app.netutil.NetworkUtil;
import app.protocol.AuthRequest;
import app.task.Task;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.util.ErrorWithCode;
import app.util.SimpleNameException;

public final class SharedKeyHandler extends ProtocolHandlerBase {

    /**
     * Chooses the branch in each builder: 0 for the unknown-device key exchange, any other value
     * for pre-shared-key devices.
     */
    public final int variant;

    public SharedKeyHandler(PbProtocolConverter handler, int authMode, int variant) {
        super(handler, authMode);
        this.variant = variant;
    }

    public Chain buildSharedKeyRequest(SecurityContext context, AuthRequest request, boolean needsAuth) {
        byte[] bytes;
        Command command = request.command;
        final PairingDetailsBuilder builder = PairingDetails.newBuilder();

        DeviceType deviceType = request.deviceType;
        // MY_DEVICE under ACCOUNT auth sends category 0; every other combination sends the device
        // type's own value.
        int category = ((deviceType == DeviceType.MY_DEVICE)
                && (request.authMethod == AuthMethod.ACCOUNT)) ? 0 : deviceType.value;
        builder.c();
        PairingDetails.setDeviceCategory((PairingDetails) builder.K, category);

        bytes = context.getTicket();
        // The context ticket becomes the init vector, so it must be set before this call, as
        // buildAuthChallenge does with 12 random bytes.
        com.google.protobuf.k_2 initVector = com.google.protobuf.l_2.k(bytes, 0, bytes.length);
        builder.c();
        PairingDetails.setInitVector((PairingDetails) builder.K, initVector);

        int cmdId = command.commandId;
        builder.c();
        PairingDetails.setCmdId((PairingDetails) builder.K, cmdId);
        // With flag 2048 set, only category, init vector and command id are sent. Without it, the
        // command data, command type, local device name and capability flags are added.
        boolean force = request.hasFlag(2048);
        PbProtocolConverter converter = this.handler;
        if (!force) {
            cmdId = command.commandId;
            builder.c();
            PairingDetails.setCmdId((PairingDetails) builder.K, cmdId);
            bytes = command.payload;
            com.google.protobuf.k_2 cmdData = com.google.protobuf.l_2.k(bytes, 0, bytes.length);
            builder.c();
            PairingDetails.setCmdData((PairingDetails) builder.K, cmdData);
            int commandType = command.commandType;
            builder.c();
            PairingDetails.setCmdType((PairingDetails) builder.K, commandType);

            com.google.protobuf.k_2 deviceName = com.google.protobuf.l_2.l(converter.dataStore.getDeviceName());
            builder.c();
            PairingDetails.setDeviceName((PairingDetails) builder.K, deviceName);
            int serviceType = converter.getCapabilityFlags();
            builder.c();
            PairingDetails.setServiceType((PairingDetails) builder.K, serviceType);
        }
        return converter.buildRequest(request, needsAuth, builder, null);
    }

    @Override
    public final Task buildAuthChallenge(AuthRequest request) {
        Task task;
        SecurityContext context = request.securityContext;
        switch (this.variant) {
            case 0:
                task = Task.succeeded(this.handler.buildConfirmMessage(request, false, null));
                break;

            default:
                if (request.authMethod == AuthMethod.ACCOUNT) {
                    // Account auth uses a 12-byte ticket and the PairingDetails request with
                    // needsAuth true. Other methods use a 16-byte ticket and a crypto task keyed
                    // by device type, name and command id.
                    context.ticket = this.handler.sharedKeyRepository.generateRandomBytes(12);
                    task = buildSharedKeyRequest(context, request, true);
                } else {
                    context.ticket = this.handler.sharedKeyRepository.generateRandomBytes(16);
                    DeviceType deviceType = request.deviceType;
                    Command command = request.command;
                    String deviceName = command.deviceName;
                    int commandId = command.commandId;
                    byte[] ticket = context.getTicket();
                    task = this.handler.createCryptoTask(deviceType, deviceName, commandId, ticket, true);
                    task = new ChainedTask(task, new AuthProtoMapper(context, 0), 3);
                    // ProtocolCallback mode 2 is attached through accept, which requests the peer
                    // key for this request, and TaskDispatcher2 15 builds the final step.
                    task = new ChainedTask(task, new ProtocolCallback(2, this, request), 1);
                    task = new Chain(task, new TaskDispatcher2(
                            this,
                            context,
                            request,
                            15), 0);
                }
        }
        return task;
    }

    @Override
    public final Task buildDeviceResponse(SecurityContext context, ServerMessage request) {
        Task task;
        switch (this.variant) {
            case 0: {
                KeyExchange device = request.getWhatIdentify().getUnknownDevice();
                // Each request gets a new EC key pair, takes the peer's public key as the secret
                // input and its init vector as the ticket, then derives the shared secret. A
                // missing init vector leaves the ticket null.
                context.identityKeys = this.handler.generateEcKeyPair();
                context.setSecret(device.getPublicKey());
                com.google.protobuf.l_2 ticket = device.getInitVector();
                context.ticket = ticket != null ? ticket.v() : null;
                task = this.handler.createSharedSecret(context, true);
                task = new Chain(task, new AuthProtoMapper(context, 1), 1);
                break;
            }

            default: {
                DeviceInfo3 info = request.getWhatIdentify();
                PairingDetails sharedKeyDevice = info.getSharedKeyDevice();
                String deviceName = NetworkUtil.protoToString(info.getDeviceId());

                int requestMetaData = request.getMetaData();

                com.google.protobuf.l_2 ticket = sharedKeyDevice.getInitVector();
                context.ticket = ticket != null ? ticket.v() : null;

                // Metadata bit 0x200 decides how the sender's type is read. When it is set, the
                // category is taken as is. When it is clear, only FAMILY_DEVICE is kept and every
                // other category becomes MY_DEVICE.
                int sakFlag = requestMetaData & 0x200;
                DeviceType deviceType;
                if (sakFlag == 0) {
                    deviceType = DeviceType.FAMILY_DEVICE;
                    if (deviceType != DeviceType.fromValue(sharedKeyDevice.getDeviceCategory())) {
                        deviceType = DeviceType.MY_DEVICE;
                    }
                } else {
                    deviceType = DeviceType.fromValue(sharedKeyDevice.getDeviceCategory());
                }
                // With the bit clear and a trusted type, no crypto task runs; the result is the
                // request's own DeviceInfoHolder with needsAuth true.
                if (sakFlag == 0 && deviceType.isTrusted()) {
                    task = Task.succeeded(DeviceInfoHolder.fromRequest(request, true));
                    break;
                }
                int cmdId = sharedKeyDevice.getCmdId();
                byte[] currentTicket = context.getTicket();
                // Otherwise the crypto task uses the sender's name, its command id and the
                // received ticket, with false where buildAuthChallenge passes true.
                task = this.handler.createCryptoTask(deviceType, deviceName, cmdId, currentTicket, false);
                task = new ChainedTask(task, new AuthProtoMapper(context, 0), 3);
                task = new Chain(task, new CallbackDispatcher(25, request), 1);
                task = new Chain(task, new FunctionAdapter(17), 2);
            }
        }
        return task;
    }

    @Override
    public final Task buildRequestAck(SecurityContext context, ServerMessage request) {
        Task task;
        switch (this.variant) {
            case 0: {
                DeviceInfo3 info = request.getWhatIdentify();
                // Each variant accepts only its own identify case: unknown device for 0 and
                // shared-key device otherwise. Any other case fails with code 206, naming the case
                // found.
                if (info.hasUnknownDevice()) {
                    task = Task.succeeded(Boolean.TRUE);
                } else {
                    String errorMessage = "Not supported " + info.getValueCase();
                    task = Task.failed(new ErrorWithCode(errorMessage, 206));
                }
                break;
            }

            default: {
                DeviceInfo3 info = request.getWhatIdentify();
                if (info.hasSharedKeyDevice()) {
                    task = Task.succeeded(Boolean.TRUE);
                } else {
                    String errorMessage = "Not supported " + info.getValueCase();
                    task = Task.failed(new ErrorWithCode(errorMessage, 206));
                }
            }
        }
        return task;
    }

    @Override
    public final Task buildAuthResponse(AuthRequest request, CommandResponse response) {
        Task task;
        switch (this.variant) {
            case 0:
                DeviceInfo3 identify = response.getWhatIdentify();
                // Variant 0 takes the peer's public key from the reply, derives the shared secret,
                // and continues with ProtocolCallback mode 1, which builds a new request without
                // auth.
                if (identify.hasUnknownDevice()) {
                    SecurityContext context = request.securityContext;
                    KeyExchange deviceInfo = identify.getUnknownDevice();
                    context.setSecret(deviceInfo.getPublicKey());
                    task = this.handler.createSharedSecret(context, true);
                    task = new Chain(task, new ProtocolCallback(1, this, request), 0);
                } else {
                    String errorMessage = "not supported case " + identify.getValueCase();
                    task = Task.failed(new IllegalArgumentException(errorMessage));
                }
                break;

            default:
                task = Task.failed(new SimpleNameException("Not required" +
                        " : SharedKeyDevice use 2 way auth with pre-shared key"));
        }
        return task;
    }
}
