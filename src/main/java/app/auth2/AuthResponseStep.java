/*
 * Produces the reply to a received auth request, or turns a decrypt failure into an error task.
 * Under kind 0 it stamps a new version on the connection's security context and builds a zero
 * result code. It then assembles an AUTH_DATA body from a fixed ltv header plus optional
 * attributes taken from the connection settings, the key manager and the token envelope. That body
 * is encrypted, and the result header and encrypted chain are zipped into a TaskDispatcher2
 * holding the handler, the pending request and the connection. Any other kind logs the throwable
 * and returns a failed task.
 */
package app.auth2;

import android.os.SystemClock;

import java.nio.charset.StandardCharsets;

import app.ble.FunctionAdapter;
import app.connection.TaskDispatcher2;
import app.device2.LocalDeviceRepository;
import app.error.ErrorCode;
import app.flags.DeviceFlags;
import app.functional.Function2;
import app.mde.device.AuthResponseData;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionType;
import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.SecurityContext;
import app.message.MessageBuilder;
import app.message.attr.AuthAttributeType;
import app.task.Task;
import app.chain.Chain;
import app.task.source.JustTask;
import app.config.AppConfig;
import app.tlv.AuthAttribute;
import app.tlv.TlvEncoder;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.util.StringUtil;

/**
 * Steps that answer a received auth request.
 *
 * <ul>
 *   <li><b>kind 0</b>: builds the result code and the encrypted auth
 *       response attributes for a {@link ConnectionInfo} and zips them
 *       with {@link TaskDispatcher2}.</li>
 *   <li><b>other kinds</b>: logs a decrypt failure; anything that is not an
 *       {@link ErrorWithCode} removes the shared key and becomes an
 *       authentication error.</li>
 * </ul>
 */
public final class AuthResponseStep implements Function2 {
    /**
     * Chooses the branch in apply: 0 builds a response, and any other value treats the input as a
     * Throwable. AuthStepHandler creates kind 1 as its error step.
     */
    public final int kind;
    public final LtvProtocolHandler owner;
    public final LtvRequestMessage pending;

    public AuthResponseStep(LtvProtocolHandler owner, LtvRequestMessage pending, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.pending = pending;
    }

    @Override
    public final Object apply(Object input) {
        final AuthResponseStep a = this;
        final LtvProtocolHandler handler = a.owner;
        final LtvRequestMessage request = a.pending;
        switch (a.kind) {
            case 0:
            {
                final ConnectionInfo sock = (ConnectionInfo) input;

                final SecurityContext visibility = sock.visibility;
                final KeyManager keyManager = handler.device;
                // 15-bit version taken from the uptime clock
                visibility.version = (short) (int) (SystemClock.elapsedRealtime() & 0x7fffL);
                final byte[] body = new byte[TlvEncoder.RESPONSE_RESULT_HEADER.length];
                // Result code 0 goes into the plain result header that is zipped ahead of the
                // encrypted data.
                TlvEncoder.EXT_AUTH_RESPONSE_RESULT_CODE.putInt(body, 0);
                final JustTask resultTask = Task.just(body);

                // The second argument is false here, as AuthRequestAssembler passes for
                // pre-shared-key requests.
                final MessageBuilder positive = MessageBuilder.create(visibility, false);
                final AuthAttributeType attributeType = AuthAttributeType.AUTH_DATA;
                final int headerLength = TlvEncoder.EXT_AUTH_RESPONSE_LTV.length;
                final byte[] ltv = new byte[headerLength];
                TlvEncoder.RESPONSE_VERSION.putShort(ltv, visibility.version);
                final LocalDeviceRepository connection = (LocalDeviceRepository) keyManager.connection;
                TlvEncoder.RESPONSE_MAC_ADDRESS.putBytes(ltv, StringUtil.toAddressBytes((String) connection.macAddress));

                // Optional attributes go into a 200-byte scratch buffer, and off holds the next
                // free offset after each write.
                final byte[] wireData = new byte[200];
                final AuthResponseData settings = sock.settings;
                final byte[] networkInfo = settings.localInfo;
                int off;
                if (networkInfo != null && networkInfo.length > 0) {
                    off = AuthAttribute.AUTH_NETWORK_INFO.writeBytes(0, wireData, networkInfo);
                } else {
                    off = 0;
                }
                final int p2pMode = settings.role;
                if (p2pMode != 0) {
                    off = AuthAttribute.AUTH_P2P_ROLE.writeInt(wireData, off, p2pMode);
                }
                // The frequency is sent only when both the requested role and the chosen role
                // equal 2.
                if (settings.requestedRole == 2 && p2pMode == 2) {
                    off = AuthAttribute.AUTH_P2P_FREQUENCY.writeInt(wireData, off, settings.frequency);
                }
                // For P2P the peer address is resolved and passed to the timer function. A null
                // result counts as empty, and nothing is written for an empty result.
                if (settings.type == ConnectionType.P2P) {
                    final String address = settings.resolvePeerAddress();
                    byte[] ipAddress = (byte[]) keyManager.timer.apply(address);
                    if (ipAddress == null) {
                        ipAddress = KeyManager.EMPTY_BYTES;
                    }
                    if (ipAddress.length > 0) {
                        off = AuthAttribute.AUTH_P2P_CONNECTED_IP_ADDRESS.writeBytes(off, wireData, ipAddress);
                    }
                }
                final Envelope keyMaterial = visibility.keyMaterial;
                final byte[] token;
                // A missing envelope counts as an empty token, which skips both token attributes.
                if (keyMaterial != null) {
                    token = keyMaterial.token;
                } else {
                    token = SecurityContext.EMPTY_BYTES;
                }
                if (token.length > 0) {
                    final AppConfig expiry = AppConfig.EXPIRY_TOKEN;
                    // The token duration is written first, in minutes converted from the
                    // EXPIRY_TOKEN unit, and the token bytes follow at the offset it returns.
                    final int tokenOffset = AuthAttribute.AUTH_RESP_TOKEN_DURATION.writeInt(wireData, off,
                            (int) expiry.unit.toMinutes(expiry.duration));
                    off = AuthAttribute.AUTH_RESP_TOKEN.writeBytes(tokenOffset, wireData, token);
                }
                if (DeviceFlags.PRIVACY_TRANSFER.isSet(sock.feature)) {
                    final String number = keyManager.featureCache.getPrivateNumber();
                    if (!number.isEmpty()) {
                        off = AuthAttribute.AUTH_RESP_PRIVATE_NUMBER.writeBytes(off, wireData, number.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // The receiver protocol is sent only when the context has an address;
                // AuthStepHandler sets that field from the request method.
                if (visibility.address != null) {
                    final String protocol = keyManager.getLocalIdentity();
                    if (!protocol.isEmpty()) {
                        off = AuthAttribute.AUTH_RESP_RECEIVER_FSA_PROTOCOL.writeBytes(off, wireData, protocol.getBytes(StandardCharsets.UTF_8));
                    }
                }
                final byte[] features = keyManager.getReceiverFeatureBlob();
                // ltvLength is the final offset, so only the used bytes are copied after the ltv
                // header.
                final int ltvLength = features.length > 0 ? AuthAttribute.AUTH_RESP_APP_FEATURE.writeBytes(off, wireData, features) : off;
                final byte[] payload = new byte[headerLength + ltvLength];
                System.arraycopy(ltv, 0, payload, 0, headerLength);
                System.arraycopy(wireData, 0, payload, headerLength, ltvLength);
                positive.put(attributeType, payload);
                final MessageBuilder message = positive.build();
                final Task encrypted = keyManager.sharedKeyRepository.encrypt(message);
                final FunctionAdapter adapter = new FunctionAdapter(13);

                // Once both tasks complete, TaskDispatcher2 in mode 12 gets the result header and
                // the encrypted response, together with the handler, the pending request and the
                // connection.
                return Task.zip(resultTask, new Chain(encrypted, adapter, 1), new TaskDispatcher2(handler, request, sock, 12));
            }
            default: {
                final Throwable single = (Throwable) input;
                AppLog.errorWithCause(handler.label, "decryptAuthRequestData", single);
                Throwable err = single;
                // An ErrorWithCode passes through unchanged. Any other failure removes the
                // sender's RESPONSE token and is replaced by an ErrorWithCode with code 409, which
                // carries no reference to the original throwable.
                if (!(err instanceof ErrorWithCode)) {
                    final KeyManager kmProvider = handler.device;
                    final String from = request.senderId;
                    kmProvider.sharedKeyRepository.removeToken(from, MessageKind.RESPONSE);
                    final ErrorCode code = ErrorCode.NONE;
                    err = new ErrorWithCode("Shared key authentication fail", 409);
                }
                return Task.error(err);
            }
        }
    }
}
