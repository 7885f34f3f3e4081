/*
 * Runs the handler for length-type-value authentication messages. sendRequest reads an incoming
 * LtvRequestMessage, checks its device type against the sequence parity, and chains a crypto task
 * through several mapping steps into a reply. handleResponse turns the result byte of an
 * LtvResponseMessage into an ErrorCode, fails on any non-zero result, and otherwise decrypts the
 * bytes after the response header. startAuthentication supports only the pre-shared-key method,
 * and wraps its chain in a timed retry followed by a callback dispatch. buildErrorResponse turns
 * an ErrorCode back into a one-byte result message.
 */
package app.auth2;

import android.os.SystemClock;
import app.message.attr.AuthAttributeType;
import app.error.ErrorCode;
import app.functions.StatelessStep;
import app.config.AppConfig;
import app.tlv.TlvEncoder;
import app.mde.device.AuthMethod;
import app.mde.device.DeviceType;
import app.mde.device.SecurityContext;
import app.message.MessageBuilder;
import app.chain.ChainedTask;
import app.operators.MappedTask;
import app.operators.TimedTask;
import app.protocol.AuthRequest;
import app.protocol.ProtocolHandler;
import app.protocol.RequestData;
import app.protocol.ResponseData;
import app.connection.TaskDispatcher;
import app.connection.CallbackDispatcher;
import app.connection.TaskDispatcher2;
import app.text.StringUtils;
import app.task.Task;
import schedulers.Threads;
import app.util.ErrorWithCode;
import app.util.KeyChecks;
import app.util.SimpleNameException;
import java.util.Arrays;

public final class LtvProtocolHandler implements ProtocolHandler {
    public final KeyManager device;
    /**
     * Set by the constructor to the caller's label wrapped as LTVProtocolHandler(label).
     */
    public final String label;

    public LtvProtocolHandler(KeyManager device, String label) {
        this.device = device;
        this.label = StringUtils.concat("LTVProtocolHandler(", label, ")");
    }

    @Override
    public Task sendRequest(SecurityContext context, RequestData requestData) {
        if (!(requestData instanceof LtvRequestMessage)) {
            return Task.failed(new ErrorWithCode("supports only LTVRequestMessage", 1));
        }
        LtvRequestMessage message = (LtvRequestMessage) requestData;
        byte[] rawTlv = message.payload;

        // Every field is first set to an empty array, empty string or zero, so fields the TLV does
        // not carry are never null. The sequence, type, device type and payload are then read from
        // rawTlv.
        AuthContext contextBuilder = new AuthContext();
        contextBuilder.request = DeviceType.UNKNOWN_DEVICE;
        byte[] empty = AuthContext.EMPTY;
        contextBuilder.payload = empty;
        contextBuilder.token = empty;
        contextBuilder.signature = empty;
        contextBuilder.accountId = "";
        contextBuilder.sessionKey = empty;
        contextBuilder.deviceName = "";
        contextBuilder.nonce = empty;
        contextBuilder.response = empty;
        contextBuilder.keyIndex = 0;
        contextBuilder.version = 0;
        contextBuilder.sequence = TlvEncoder.SEQUENCE_FIELD.readInt(rawTlv);
        TlvEncoder.IGNORED_FIELD.readInt(rawTlv);
        contextBuilder.type = TlvEncoder.TYPE_FIELD.readByte(rawTlv);
        contextBuilder.request = DeviceType.fromValue(TlvEncoder.DEVICE_TYPE_FIELD.readByte(rawTlv));
        contextBuilder.payload = TlvEncoder.PAYLOAD_FIELD.readBytes(rawTlv);

        // the low bit of the sequence and the device's trust state must not agree
        boolean trustedDevice = contextBuilder.request.isTrusted();
        // Example: sequence 5 (low bit 1) from a trusted device gives supported false, while
        // sequence 4 (low bit 0) from the same device gives true; an untrusted device is accepted
        // only with an odd sequence.
        boolean supported = (contextBuilder.sequence & 1) == 1 ? !trustedDevice : trustedDevice;

        if (!supported) {
            return Task.failed(new SimpleNameException("only token and my device request is supported"));
        }

        // The ticket is the payload field just read from the request TLV.
        context.ticket = contextBuilder.payload;
        // the request is encrypted with the ticket as IV (the client sets the same)
        context.iv = context.ticket;

        // Passes false as the last argument, where startAuthentication passes true for the sending
        // side.
        Task authTask = device.createCryptoTask(
                contextBuilder.request,
                message.senderId,
                message.sequenceNumber,
                context.getTicket(),
                false
        );

        // The steps run in this order: the crypto result is mapped into the security context, then
        // two stateless steps (11 and 12), then AuthStepHandler stages 0 and 1, and finally
        // AuthResponseStep builds the reply from the original message.
        ChainedTask withContext = new ChainedTask(authTask, new AuthProtoMapper(context, 0), 3);
        MappedTask firstStep = new MappedTask(withContext, new StatelessStep(11), 1);
        MappedTask secondStep = new MappedTask(firstStep, new StatelessStep(12), 2);
        MappedTask thirdStep = new MappedTask(secondStep, new AuthStepHandler(this, context, message, contextBuilder, 0), 0);
        MappedTask fourthStep = new MappedTask(thirdStep, new AuthStepHandler(this, context, message, contextBuilder, 1), 1);
        return new MappedTask(fourthStep, new AuthResponseStep(this, message, 0), 0);
    }

    @Override
    public Task handleResponse(AuthRequest request, ResponseData response) {
        if (!(response instanceof LtvResponseMessage)) {
            return Task.failed(new ErrorWithCode("supports only LTVResponseMessage", 1));
        }

        LtvResponseMessage message = (LtvResponseMessage) response;
        byte[] rawTlv = message.payload;
        // As in sendRequest, every field starts at an empty or zero default before the decrypted
        // data fills it in.
        AuthData result = new AuthData();
        byte[] empty = AuthData.EMPTY;
        result.iv = empty;
        result.key = empty;
        result.code = 0;
        result.keyIndex = 0;
        result.version = 0;
        result.hash = empty;
        result.accountId = "";
        result.appId = "";
        result.data = empty;
        byte code = TlvEncoder.EXT_AUTH_RESPONSE_RESULT_CODE.readByte(rawTlv);
        ErrorCode errorCode;
        // Each result code maps to its own ErrorCode, except that 11 and 16 both mean
        // SHARED_KEY_FAIL. Any other value, such as 7, becomes UNKNOWN_ERROR.
        switch (code) {
            case 0:
                errorCode = ErrorCode.NONE;
                break;
            case 3:
                errorCode = ErrorCode.NOT_SUPPORT;
                break;
            case 6:
                errorCode = ErrorCode.INVALID_PARAMETER;
                break;
            case 9:
                errorCode = ErrorCode.BUDDY_FAIL;
                break;
            case 10:
                errorCode = ErrorCode.SAK_VERIFY_FAIL;
                break;
            case 11:
            case 16:
                errorCode = ErrorCode.SHARED_KEY_FAIL;
                break;
            case 12:
                errorCode = ErrorCode.TARGET_BUSY;
                break;
            case 14:
                errorCode = ErrorCode.RECEIVER_UPDATE_REQUIRED;
                break;
            case 15:
                errorCode = ErrorCode.UN_AUTH_SENDER_ID;
                break;
            default:
                errorCode = ErrorCode.UNKNOWN_ERROR;
                break;
        }
        if (errorCode != ErrorCode.NONE) {
            // On a shared-key failure it also calls requestPeerKey for this request, then fails
            // like the other errors.
            if (errorCode == ErrorCode.SHARED_KEY_FAIL) {
                device.requestPeerKey(request);
            }
            return Task.failed(new ErrorWithCode(errorCode.message, errorCode.code));
        }

        // Example: with a header size of 4, a 10-byte message yields bytes 4 to 9. A message
        // shorter than the header yields an empty payload, because copyOfRange would throw when
        // start exceeds length.
        int start = TlvEncoder.RESPONSE_HEADER.size;
        int length = rawTlv.length;
        byte[] payload = length < start ? new byte[0] : Arrays.copyOfRange(rawTlv, start, length);

        // The flag is true for every auth method except PRE_SHARED_KEY.
        // The server encrypted the reply with the IV updateReceivingConnectivity derived (its MAC
        // key is the key data this client sent, the index the command id): derive the same.
        request.securityContext.iv = device.deriveKey(request.securityContext, request.command.commandId);
        MessageBuilder builder = MessageBuilder.create(request.securityContext, request.authMethod != AuthMethod.PRE_SHARED_KEY);
        builder.set(AuthAttributeType.AUTH_DATA, payload);
        Task decrypted = device.decrypt(builder.build());
        // The decrypted data is dispatched into result together with the message, then passed to
        // TaskDispatcher2, and finally to AuthRequestAssembler in mode 1.
        MappedTask resultStep = new MappedTask(decrypted, new TaskDispatcher(28, result, message), 1);
        MappedTask responseStep = new MappedTask(resultStep, new TaskDispatcher2(this, request, result, 13), 1);
        return new ChainedTask(responseStep, new AuthRequestAssembler(this, request, 1), 1);
    }

    @Override
    public Task verifyResponse(AuthRequest request, ResponseData message) {
        // Always returns a failed task, so no third verification step runs for this protocol.
        return Task.failed(new SimpleNameException("Not required : ExtAdv use 2 way auth with pre-shared key"));
    }

    @Override
    public Task startAuthentication(AuthRequest request) {
        Task task;
        // Fails at once when the local key material is empty, before the security context is
        // touched.
        if (device.getKeyMaterial(true).length == 0) {
            return StringUtils.failedTask("local device id is not set");
        }
        SecurityContext context = request.securityContext;
        AuthMethod authMethod = request.authMethod;
        if (authMethod == AuthMethod.PRE_SHARED_KEY) {
            // Sixteen random bytes serve as both the ticket and the IV for the outgoing request.
            context.ticket = device.sharedKeyRepository.generateRandomBytes(16);
            context.iv = context.ticket;

            // Masking with Short.MAX_VALUE keeps the low 15 bits, so the cast to short is never
            // negative. Example: an uptime of 100000 ms gives 100000 & 32767 = 1696.
            context.version = (short) (SystemClock.elapsedRealtime() & (long) Short.MAX_VALUE);

            Task cryptoTask = device.createCryptoTask(request.deviceType, request.command.deviceName, request.command.commandId, context.getTicket(), true);
            ChainedTask withContext = new ChainedTask(cryptoTask, new AuthProtoMapper(context, 0), 3);
            ChainedTask withRequest = new ChainedTask(withContext, new AuthRequestAssembler(this, request, 3), 1);
            task = new MappedTask(withRequest, new StatelessStep(14), 1);
        } else {
            // The failed task is still passed through the assembler, retry and callback stages
            // below, so callers get the failure through the same chain.
            task = Task.failed(new SimpleNameException("sending for " + authMethod.name() + " not supported"));
        }
        // Both branches get AuthRequestAssembler mode 0, then withRetry uses the default
        // configured timeout and time unit on the shared executor, then CallbackDispatcher 24.
        Task authTask = new MappedTask(task, new AuthRequestAssembler(this, request, 0), 0);
        AppConfig config = AppConfig.DEFAULT;
        TimedTask timedTask = authTask.withRetry(config.timeout, config.timeUnit, Threads.executor);
        return new ChainedTask(timedTask, new CallbackDispatcher(24, this), 1);
    }

    @Override
    public ResponseData buildErrorResponse(RequestData requestData, ErrorCode errorCode) {
        LtvRequestMessage message = (LtvRequestMessage) requestData;
        // Starts at 1, the UNKNOWN_ERROR code, so any ErrorCode not listed below is also sent as
        // 1. SHARED_KEY_FAIL is sent as 16, while handleResponse accepts both 11 and 16 for it.
        byte result = 1;
        switch (errorCode) {
            case NONE:
                result = 0;
                break;
            case UNKNOWN_ERROR:
                result = 1;
                break;
            case NOT_SUPPORT:
                result = 3;
                break;
            case INVALID_PARAMETER:
                result = 6;
                break;
            case BUDDY_FAIL:
                result = 9;
                break;
            case SAK_VERIFY_FAIL:
                result = 10;
                break;
            case TARGET_BUSY:
                result = 12;
                break;
            case RECEIVER_UPDATE_REQUIRED:
                result = 14;
                break;
            case UN_AUTH_SENDER_ID:
                result = 15;
                break;
            case SHARED_KEY_FAIL:
                result = 16;
                break;
        }
        int sequenceNumber = message.sequenceNumber;
        short keyIndex = message.keyIndex;
        KeyChecks.validate(device.getKeyMaterial(false));
        // The reply carries only the result byte and reuses the request's sequence number and key
        // index.
        byte[] payload = {result};
        return new LtvResponseMessage(sequenceNumber, keyIndex, payload);
    }
}
