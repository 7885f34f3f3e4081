/*
 * Builds an outgoing auth request in two parts and handles a failed send. The one-argument apply
 * fills a fixed-size header from the request and the key manager. It then packs an AUTH_DATA body
 * made of a fixed ltv header followed by variable attributes, and has the shared key repository
 * encrypt it. The header task and the encrypted chain are zipped into a new instance of kind 2,
 * whose two-argument apply joins both byte arrays into an LtvRequestMessage. accept reacts to an
 * error by asking the device for the peer key; under kind 1 it does so only for pre-shared-key
 * requests from an untrusted device type.
 */
package app.auth2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import app.ble.FunctionAdapter;
import app.device2.LocalDeviceRepository;
import app.functional.Function2;
import app.functional.ObjectBiFunction;
import app.functional.ObjectConsumer;
import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.Command;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceType;
import app.mde.device.SecurityContext;
import app.message.MessageBuilder;
import app.message.attr.AuthAttributeType;
import app.protocol.AuthRequest;
import app.task.Task;
import app.chain.Chain;
import app.task.source.JustTask;
import app.tlv.AuthAttribute;
import app.tlv.TlvEncoder;
import app.util.AppLog;
import app.util.StringUtil;

/**
 * Callbacks used while preparing an outgoing auth request.
 *
 * <p>{@link #apply(Object)} builds the request header and the encrypted
 * auth ltv data and zips both into a {@link LtvRequestMessage} through
 * {@link #apply(Object, Object)}. {@link #accept(Object)} handles a failure
 * depending on {@code kind}.</p>
 */
public final class AuthRequestAssembler implements Function2, ObjectConsumer, ObjectBiFunction
{
    /**
     * Selects the behaviour of accept. apply(Object) creates a second instance with kind 2 for the
     * zip step, and the two-argument apply ignores kind.
     */
    public final int                kind;
    public final LtvProtocolHandler owner;
    public final AuthRequest        request;

    public AuthRequestAssembler(LtvProtocolHandler owner, AuthRequest request, int kind)
    {
        this.kind    = kind;
        this.owner   = owner;
        this.request = request;
    }

    @Override
    public void accept(Object o)
    {
        final Throwable error = (Throwable) o;

        switch (kind)
        {
            case 1:
            {
                final LtvProtocolHandler handler = owner;
                final AuthRequest params = request;

                // Under kind 1 the peer key is requested only when the request uses a pre-shared
                // key and the device type is not trusted; every other failure returns without any
                // action.
                if (params.authMethod == AuthMethod.PRE_SHARED_KEY && !params.deviceType.isTrusted())
                {
                    handler.device.requestPeerKey(params);
                }
                return;
            }
            default:
                // Any kind other than 1 requests the peer key whatever the request looks like.
                owner.device.requestPeerKey(request);
                return;
        }
    }

    @Override
    public Object apply(Object o, Object o1)
    {
        // The header comes first and the ltv bytes follow it. For example, the 20-byte header and a
        // 32-byte ltv give a 52-byte payload.
        final byte[] header = (byte[]) o;

        final byte[] ltv = (byte[]) o1;

        final AuthRequest params = request;
        // The message takes the command id as its type code, the session version, and the hex form
        // of the local key material fetched with argument true as its sender id.
        final int typeCode = params.command.commandId;
        final short version = params.securityContext.version;
        final String senderId = StringUtil.toHex(owner.device.getKeyMaterial(true));
        final int headerLength = header.length;
        final int ltvLength = ltv.length;
        final byte[] payload = new byte[headerLength + ltvLength];
        System.arraycopy(header, 0, payload, 0, headerLength);
        System.arraycopy(ltv, 0, payload, headerLength, ltvLength);

        return new LtvRequestMessage(typeCode, version, senderId, payload);
    }

    @Override
    public Object apply(Object o)
    {
        final Boolean i = (Boolean) o;

        final byte[] header = new byte[TlvEncoder.AUTH_REQUEST_HEADER.length];
        final AuthRequest params = request;
        final DeviceType deviceType = params.deviceType;
        // The trust flag is written inverted: 1 for an untrusted device type, 0 for a trusted one.
        TlvEncoder.HEADER_TRUST_FLAG.putInt(header, !deviceType.isTrusted() ? 1 : 0);

        final LtvProtocolHandler handler = owner;
        final KeyManager device = handler.device;
        TlvEncoder.HEADER_DATA_VERSION.putInt(header, device.getLocalDataVersion());
        TlvEncoder.HEADER_MODE.putInt(header, params.mode);
        TlvEncoder.HEADER_DEVICE_CODE.putInt(header, deviceType.code);
        final SecurityContext context = params.securityContext;
        TlvEncoder.HEADER_KEY_ID.putBytes(header, context.getTicket());
        final JustTask headerTask = Task.just(header);

        // The second argument is false only for pre-shared-key requests; every other auth method
        // passes true.
        final MessageBuilder builder = MessageBuilder.create(context, !(params.authMethod == AuthMethod.PRE_SHARED_KEY));
        final AuthAttributeType attributeType = AuthAttributeType.AUTH_DATA;
        final int ltvHeaderLength = TlvEncoder.AUTH_DATA_HEADER.length;
        final byte[] ltvHeader = new byte[ltvHeaderLength];
        TlvEncoder.AUTH_DATA_VERSION.putShort(ltvHeader, context.version);
        final AuthResponseData connectionData = params.authResponseData;
        TlvEncoder.AUTH_DATA_KEY.putBytes(ltvHeader, connectionData.getKeyData());
        TlvEncoder.AUTH_DATA_MAC_ADDRESS.putBytes(ltvHeader,
                StringUtil.toAddressBytes((String) ((LocalDeviceRepository) device.connection).macAddress));

        // Attributes go into a 600-byte scratch buffer. Each write returns the next free offset,
        // so offset tracks the bytes used so far and later decides how much is copied.
        final byte[] ltv = new byte[600];
        final String deviceName = device.dataStore.getDeviceName();
        // An empty device name writes no attribute, and the following attributes start at offset
        // 0.
        int offset = !deviceName.isEmpty()
                ? AuthAttribute.AUTH_REQ_DEVICE_NAME.writeBytes(0, ltv, deviceName.getBytes(StandardCharsets.UTF_8))
                : 0;

        // Command data is split into chunks of up to 127 bytes, one attribute per chunk.
        final Command command = params.command;
        final byte[] commandData = command.commandData;
        final ArrayList<byte[]> chunks = new ArrayList<>(4);
        final int length = commandData.length;
        int next;
        for (int start = 0; start < length; start = next)
        {
            // With 300 bytes of command data the chunks are [0,127), [127,254) and [254,300),
            // giving 127, 127 and 46 bytes. Empty command data gives no chunks, and no CMD_DATA
            // attribute is written.
            next = start + 127;
            chunks.add(Arrays.copyOfRange(commandData, start, Math.min(next, length)));
        }
        if (!chunks.isEmpty())
        {
            int number;
            for (int index = 0; index < chunks.size(); index = number)
            {
                number = index + 1;
                // Chunk numbers 1 to 4 map to the four CMD_DATA attributes; a fifth chunk, which
                // appears once the command data exceeds 508 bytes, maps to UNKNOWN.
                final AuthAttribute attribute = number != 1
                        ? number != 2
                        ? number != 3 ? number != 4 ? AuthAttribute.UNKNOWN : AuthAttribute.AUTH_REQ_CMD_DATA_4 : AuthAttribute.AUTH_REQ_CMD_DATA_3
                        : AuthAttribute.AUTH_REQ_CMD_DATA_2 : AuthAttribute.AUTH_REQ_CMD_DATA_1;
                if (attribute == AuthAttribute.UNKNOWN)
                {
                    // The loop stops at the first unmapped chunk, so any command data beyond 4 ×
                    // 127 = 508 bytes is logged and left out of the request.
                    AppLog.error(handler.label, "prepareAuthRequestLTVData ", "chunk index " + index + " out of range");
                    break;
                }
                offset = attribute.writeBytes(offset, ltv, chunks.get(index));
            }
        }

        // The sender protocol attribute is added only when bit 0x400 of featureFlags is set and
        // the local identity is non-empty.
        if ((params.featureFlags & 0x400) != 0)
        {
            final String protocol = device.getLocalIdentity();
            if (!protocol.isEmpty())
            {
                offset = AuthAttribute.AUTH_REQ_SENDER_FSA_PROTOCOL.writeBytes(offset, ltv, protocol.getBytes(StandardCharsets.UTF_8));
            }
        }
        final byte[] verificationId = device.getKeyForType(deviceType);
        if (verificationId.length > 0)
        {
            offset = AuthAttribute.AUTH_REQ_VERIFICATION_ID.writeBytes(offset, ltv, verificationId);
        }
        final byte[] networkInfo = connectionData.secret;
        if (networkInfo != null && networkInfo.length > 0)
        {
            offset = AuthAttribute.AUTH_NETWORK_INFO.writeBytes(offset, ltv, networkInfo);
        }
        final int role = connectionData.mode;
        if (role != 0)
        {
            offset = AuthAttribute.AUTH_P2P_ROLE.writeInt(ltv, offset, role);
        }
        final int frequency = connectionData.requestedFrequency;
        if (frequency > 0)
        {
            offset = AuthAttribute.AUTH_P2P_FREQUENCY.writeInt(ltv, offset, frequency);
        }
        // For P2P commands the timer function is called with the command id. A null result counts
        // as an empty array, and the IP attribute is written only for a non-empty address.
        if (command.getConnectionType() == ConnectionType.P2P)
        {
            final String id = command.id;
            byte[] ipAddress = (byte[]) device.timer.apply(id);
            if (ipAddress == null)
            {
                ipAddress = KeyManager.EMPTY_BYTES;
            }
            if (ipAddress.length > 0)
            {
                offset = AuthAttribute.AUTH_P2P_CONNECTED_IP_ADDRESS.writeBytes(offset, ltv, ipAddress);
            }
        }

        // Only the used part of the scratch buffer follows the ltv header. For example, a 40-byte
        // header and 90 written bytes give a 130-byte body.
        final int ltvLength = offset;
        final byte[] body = new byte[ltvHeaderLength + ltvLength];
        System.arraycopy(ltvHeader, 0, body, 0, ltvHeaderLength);
        System.arraycopy(ltv, 0, body, ltvHeaderLength, ltvLength);
        builder.put(attributeType, body);
        final MessageBuilder message = builder.build();
        // Encryption yields a Task, which is passed through FunctionAdapter(15) in a Chain before
        // the zip.
        final Task encrypted = device.sharedKeyRepository.encrypt(message);
        final FunctionAdapter adapter = new FunctionAdapter(15);

        // The new kind-2 instance receives the header bytes and the encrypted bytes as its two
        // arguments once both tasks deliver.
        return Task.zip(headerTask, new Chain(encrypted, adapter, 1), new AuthRequestAssembler(handler, params, 2));
    }
}
