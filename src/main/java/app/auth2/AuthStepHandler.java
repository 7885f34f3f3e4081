/*
 * Handles a received auth request in two steps. Kind 0 strips the fixed request header from the
 * pending payload and decrypts the rest as AUTH_DATA under the session context. It chains
 * TaskDispatcher(27) with the auth context and message after the decrypt, and attaches a kind-1
 * AuthResponseStep for failures. Other kinds turn the parsed AuthContext into a Command, copy keys
 * and tokens into the shared session context, and build AuthResponseData and a pre-shared-key
 * ConnectionInfo. The key manager registers that ConnectionInfo before it is returned.
 */
package app.auth2;

import app.connection.TaskDispatcher;
import app.functional.Function2;
import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.Command;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionType;
import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.SecurityContext;
import app.message.MessageBuilder;
import app.message.attr.AuthAttributeType;
import app.task.Task;
import app.chain.Chain;
import app.config.AppConfig;
import app.tlv.TlvEncoder;
import app.util.StringUtil;

/**
 * Steps that handle a received auth request.
 *
 * <ul>
 *   <li><b>kind 0</b>: strips the request header from the payload, decrypts
 *       the remaining bytes as AUTH_DATA and chains the parse step; failures
 *       go to {@link AuthResponseStep}.</li>
 *   <li><b>other kinds</b>: builds the {@link Command}, updates the
 *       {@link SecurityContext} from the {@link AuthContext}, creates a
 *       pre-shared-key {@link ConnectionInfo}, registers and returns it.</li>
 * </ul>
 */
public final class AuthStepHandler implements Function2 {
    /**
     * Selects the branch in apply; both branches read owner, pending, params and the session
     * context.
     */
    public final int kind;
    public final LtvProtocolHandler owner;
    public final SecurityContext session;
    public final LtvRequestMessage pending;
    public final AuthContext params;

    public AuthStepHandler(LtvProtocolHandler owner, SecurityContext session,
                           LtvRequestMessage pending, AuthContext params, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.session = session;
        this.pending = pending;
        this.params = params;
    }

    @Override
    public final Object apply(Object input) {
        final AuthStepHandler a = this;
        switch (a.kind) {
            case 0:
            {
                final LtvRequestMessage msg = a.pending;
                final byte[] payload = msg.payload;
                final int order = TlvEncoder.AUTH_REQUEST_HEADER.length;
                final int length = payload.length;
                final byte[] data;
                // A payload shorter than the request header yields empty data instead of a
                // negative-length copy. For example, a 52-byte payload with the 20-byte header
                // leaves 32 bytes.
                if (length < order) {
                    data = new byte[0];
                }
                else {
                    final int remaining = length - order;
                    data = new byte[remaining];
                    System.arraycopy(payload, order, data, 0, remaining);
                }
                final LtvProtocolHandler handler = a.owner;
                final KeyManager key = handler.device;
                // The decrypt runs under the same session context that the second step later fills
                // with mac key, hash and address.
                final MessageBuilder builder = MessageBuilder.create(a.session, false);
                builder.set(AuthAttributeType.AUTH_DATA, data);
                final Task decrypted = key.decrypt(builder.build());
                final AuthContext params = a.params;
                final TaskDispatcher dispatcher = new TaskDispatcher(27, params, msg);
                final Chain parsed = new Chain(decrypted, dispatcher, 1);
                final AuthResponseStep onError = new AuthResponseStep(handler, msg, 1);

                // The outer Chain in mode 2 attaches the kind-1 AuthResponseStep, which logs the
                // failure and turns errors without a code into a 409 failure.
                return new Chain(parsed, onError, 2);
            }
            default: {
                final KeyManager keyManager = a.owner.device;
                final LtvRequestMessage msg = a.pending;
                final String senderId = msg.senderId;
                final int typeCode = msg.sequenceNumber;
                final AuthContext request = a.params;
                final byte[] commandData = request.commandData;
                // The command is built from the message sequence number as its type code, 71 as
                // the second argument, the sender id and the command data.
                final Command result = new Command(typeCode, 71, senderId, commandData);
                result.name = request.userId;
                final byte[] sessionKey = request.sessionKey;
                final SecurityContext context = a.session;
                // These writes change the session context shared with later steps. For example,
                // AuthResponseStep sends the receiver protocol only when address is set.
                context.macKey = sessionKey;
                context.hash = request.token;
                context.address = request.method;
                // When bit 0 of sequence is set, a RESPONSE envelope with a fresh 16-byte nonce
                // and the EXPIRY_TOKEN expiry is attached. AuthResponseStep reads this envelope's
                // token when it builds the reply.
                if ((request.sequence & 1) != 0) {
                    final MessageKind messageKind = MessageKind.RESPONSE;
                    final byte[] nonce = keyManager.sharedKeyRepository.generateRandomBytes(16);
                    final long expiry = AppConfig.EXPIRY_TOKEN.getExpiry();
                    context.keyMaterial = new Envelope(messageKind, result.id, nonce, expiry);
                }
                final ConnectionType connectionType = result.getConnectionType();
                final AuthResponseData data = new AuthResponseData(connectionType);
                final byte[] macKey = context.macKey;
                // A null mac key becomes an empty array, so keyData is never null.
                data.keyData = macKey == null ? SecurityContext.EMPTY_BYTES : macKey;
                data.requestedFrequency = request.frequency;
                data.requestedRole = request.role;
                data.networkInfo = request.publicKey;
                data.linkState = request.linkInfo;
                data.address = StringUtil.toColonHex(request.address);
                final ConnectionInfo info = new ConnectionInfo(result, context, AuthMethod.PRE_SHARED_KEY,
                        request.request, data, request.sequence, request.capabilities);
                // The connection is registered with the key manager before it is returned, so the
                // caller receives a ConnectionInfo that is already registered.
                keyManager.updateReceivingConnectivity(info);
                return info;
            }
        }
    }
}
