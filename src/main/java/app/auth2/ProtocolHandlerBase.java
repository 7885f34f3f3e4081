/*
 * Shares the protocol-buffer authentication steps between subclasses. startAuthentication sends a
 * challenge, verifyResponse and handleResponse process the peer's CommandResponse, and sendRequest
 * answers an incoming ServerMessage. buildErrorResponse and getError translate between app
 * ErrorCode values and protocol error codes. Subclasses supply four abstract builders, and each
 * public step chains them with the converter's decrypt, mappers and, on the client side, the
 * AUTH_TIMEOUT limit. The converter in handler serves key requests, token removal and decryption,
 * and authMode 1 changes both error mapping and failure handling.
 */
package app.auth2;

import app.message.MessageBuilder;
import app.message.attr.AuthAttributeType;
import app.ble.FunctionAdapter;
import app.config.AppConfig;
import app.connection.ErrorConsumer;
import app.device.proto.CommandResponse;
import app.device.proto.DeviceInfo;
import app.device.proto.ErrorMessage;
import app.device.proto.P2pNetworkConfig;
import app.device.proto.PropertyToken;
import app.device.proto.ServerMessage;
import app.error.ErrorCode;
import app.mde.device.AuthMethod;
import app.mde.device.DeviceType;
import app.mde.device.SecurityContext;
import app.protocol.AuthRequest;
import app.protocol.ProtocolHandler;
import app.protocol.RequestData;
import app.protocol.ResponseData;
import schedulers.Threads;
import app.task.Task;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.ErrorWithCode;

public abstract class ProtocolHandlerBase implements ProtocolHandler {

    /**
     * Log tag used by getError and by ProtocolCallback mode 0. It is public and non-final, so it
     * can be reassigned.
     */
    public String tag = "PBProtocolHandlerBase";

    public final PbProtocolConverter handler;

    public final int authMode;

    public ProtocolHandlerBase(PbProtocolConverter handler, int authMode) {
        this.handler = handler;
        this.authMode = authMode;
    }

    @Override
    public final ResponseData buildErrorResponse(RequestData request, ErrorCode code) {
        final com.google.protobuf.C_2 builder;
        com.google.protobuf.C_2 exception;
        CommandResponse response;
        builder = CommandResponse.newBuilder();
        int requestId = request.getRequestId();
        builder.c();
        CommandResponse.setRequestId((CommandResponse) builder.K, requestId);
        builder.c();
        CommandResponse.setIsSuccessful((CommandResponse) builder.K, false);
        exception = ErrorMessage.newBuilder();
        app.device.proto.ErrorCode errCode;
        // maps ErrorCode ordinals to protocol error codes
        switch (code.ordinal()) {
            case 1:
                errCode = app.device.proto.ErrorCode.NOT_SUPPORTED;
                break;
            case 11:
                errCode = app.device.proto.ErrorCode.INVALID_PARAMETER;
                break;
            case 28:
                errCode = app.device.proto.ErrorCode.FAIL_VERIFY_SIGN;
                break;
            case 46:
                errCode = app.device.proto.ErrorCode.TARGET_BUSY;
                break;
            case 31:
                errCode = app.device.proto.ErrorCode.FAIL_VERIFY_CHAIN;
                break;
            case 32:
                // Ordinal 32 depends on the handler: authMode 1 reports FAIL_SHARED_KEY, and any
                // other mode reports FAIL_DECRYPT.
                errCode = this.authMode == 1 ? app.device.proto.ErrorCode.FAIL_SHARED_KEY : app.device.proto.ErrorCode.FAIL_DECRYPT;
                break;
            case 48:
                errCode = app.device.proto.ErrorCode.REVISION_MIN;
                break;
            case 49:
                errCode = app.device.proto.ErrorCode.UN_AUTH_SENDER_ID;
                break;
            // Any ordinal without a case is reported as UNHANDLED_EXCEPTION.
            default:
                errCode = app.device.proto.ErrorCode.UNHANDLED_EXCEPTION;
        }
        exception.c();
        ErrorMessage.setErrorCode((ErrorMessage) exception.K, errCode);
        String message = code.message;
        exception.c();
        ErrorMessage.setErrorMessage((ErrorMessage) exception.K, message);
        builder.c();
        CommandResponse.setException((CommandResponse) builder.K, (ErrorMessage) exception.a());
        response = (CommandResponse) builder.a();
        // handleResponse and verifyResponse unwrap this wrapper. A response of any other type is
        // read there as the default CommandResponse.
        return new ResponseDataWrapper(response);
    }

    @Override
    public final Task startAuthentication(AuthRequest request) {
        Task task;
        // An empty local device id fails at once, before any challenge is built.
        if (this.handler.toByteString(true, true).isEmpty()) {
            task = StringUtils.failure("local device id is not set");
        } else {
            task = buildAuthChallenge(request);
            // The subclass challenge and its FunctionAdapter 16 mapping are bounded by
            // AUTH_TIMEOUT on the background scheduler. RequestHandler mode 0 is chained after the
            // timeout wrapper.
            task = new Chain(task, new FunctionAdapter(16), 1)
                    .timeout(
                            AppConfig.AUTH_TIMEOUT.timeout,
                            AppConfig.AUTH_TIMEOUT.timeUnit,
                            Threads.background);
            task = new ChainedTask(task, new RequestHandler(this, 0), 1);
        }
        return task;
    }

    @Override
    public final Task handleResponse(AuthRequest request, ResponseData response) {
        Task task;
        DeviceType deviceType = request.deviceType;
        CommandResponse commandResponse;
        final ErrorCode error;
        // A response of another type becomes the default CommandResponse, which getError then
        // classifies like any other.
        if (response instanceof ResponseDataWrapper) {
            ResponseDataWrapper wrapper = (ResponseDataWrapper) response;
            commandResponse = wrapper.response;
        } else {
            commandResponse = CommandResponse.getDefaultInstance();
        }
        error = getError(commandResponse);
        KeyManager manager = this.handler;
        if (error == ErrorCode.NONE) {
            DeviceInfo deviceInfo = commandResponse.getResponseData();
            P2pNetworkConfig p2pInfo = deviceInfo.getConnectivity();
            PropertyToken token = deviceInfo.getToken();
            // Self-authentication applies only to a trusted device type that is not using a
            // pre-shared key. For an untrusted type it is false whatever the method.
            boolean selfAuth = deviceType.isTrusted() ? (request.authMethod != AuthMethod.PRE_SHARED_KEY) : false;
            MessageBuilder messageBuilder = MessageBuilder.create(request.securityContext, selfAuth);
            messageBuilder.put(AuthAttributeType.P2P_ADDRESS, deviceInfo.getEncryptedP2PAddress());
            messageBuilder.put(AuthAttributeType.P2P_EXTRAS, p2pInfo.getEncryptedP2PExtras());
            messageBuilder.put(AuthAttributeType.TOKEN, token.getEncryptedToken());
            messageBuilder.put(AuthAttributeType.CUSTOM_DATA, deviceInfo.getEncryptedCustomData());
            messageBuilder.deviceType = deviceType;
            // The four encrypted fields are decrypted in one message. RepositoryTask mode 2 then
            // receives the connectivity and token messages taken from the response, and
            // ErrorConsumer 29 is chained last.
            task = manager.decrypt(messageBuilder.build());
            task = new Chain(task, new RepositoryTask(
                    this,
                    request,
                    p2pInfo,
                    token,
                    2), 1);
            task = new ChainedTask(task, new ErrorConsumer(29, this, request), 1);
        } else {
            // Any failure in authMode 1, and SHARED_KEY_FAIL in any mode, also asks the key
            // manager for the peer key. The task then fails with the error's message and code.
            if (this.authMode == 1 || error == ErrorCode.SHARED_KEY_FAIL) {
                manager.requestPeerKey(request);
            }
            task = Task.failed(new ErrorWithCode(error.message, error.code));
        }
        return task;
    }

    @Override
    public final Task verifyResponse(AuthRequest request, ResponseData response) {
        Task task;
        final ErrorCode error;
        CommandResponse commandResponse;

        if (response instanceof ResponseDataWrapper) {
            ResponseDataWrapper wrapper = (ResponseDataWrapper) response;
            commandResponse = wrapper.response;
        } else {
            commandResponse = CommandResponse.getDefaultInstance();
        }

        error = getError(commandResponse);
        if (error == ErrorCode.NONE) {
            // The chain mirrors startAuthentication: the subclass builds the reply, then come the
            // same FunctionAdapter 16 mapping, the AUTH_TIMEOUT limit and a RequestHandler, here
            // with mode 1.
            task = buildAuthResponse(request, commandResponse);
            task = new Chain(task, new FunctionAdapter(16), 1)
                    .timeout(
                            AppConfig.AUTH_TIMEOUT.timeout,
                            AppConfig.AUTH_TIMEOUT.timeUnit,
                            Threads.background);
            task = new ChainedTask(task, new RequestHandler(this, 1), 1);
        } else {
            task = Task.failed(new ErrorWithCode(error.message, error.code));
        }
        return task;
    }

    @Override
    public final Task sendRequest(SecurityContext context, RequestData requestData) {
        Task task;
        ServerMessage request;

        if (requestData instanceof RequestDataWrapper) {
            request = ((RequestDataWrapper) requestData).request;
        } else {
            request = ServerMessage.getDefaultInstance();
        }
        // A passkey request goes straight to decryption with needsAuth false. Any other request
        // builds an ack and a device response, converts the latter with ResponseConverter, and
        // combines both with FunctionAdapter 4.
        if (request.hasWhatPasskey()) {
            task = sendPayloadRequest(context, request, DeviceInfoHolder.fromRequest(request, false));
        } else {
            Task ack = buildRequestAck(context, request);
            Task deviceResponse = buildDeviceResponse(context, request);
            task = Task.zip(
                    ack,
                    new Chain(deviceResponse, new ResponseConverter(this, context, request), 0),
                    new FunctionAdapter(4));
        }
        return task;
    }

    public final Chain sendPayloadRequest(SecurityContext context, ServerMessage request, DeviceInfoHolder holder) {
        Task task;

        // holder.needsAuth decides whether the message is authenticated. sendRequest passes false
        // for passkey requests, while SharedKeyHandler passes true for trusted shared-key senders.
        MessageBuilder messageBuilder = MessageBuilder.create(context, holder.needsAuth);
        messageBuilder.put(AuthAttributeType.NETWORK_KEY, holder.networkKey);
        messageBuilder.put(AuthAttributeType.LAN_EXTRAS, holder.lanExtras);
        messageBuilder.put(AuthAttributeType.SENDING_DATA, holder.sendingData);
        messageBuilder.put(AuthAttributeType.P2P_EXTRAS, request.getRequestData().getConnectivity().getEncryptedP2PExtras());
        messageBuilder.put(AuthAttributeType.CUSTOM_DATA, request.getRequestData().getEncryptedCustomData());
        messageBuilder.deviceType = holder.deviceType;
        MessageBuilder command = messageBuilder.build();
        // The steps run in this order: decrypt, convert with ResponseConverter, RequestHandler
        // mode 2, then RepositoryTask mode 3 with the holder. The final ProtocolCallback mode 0,
        // whose apply takes a Throwable, turns errors without a code into 409 failures.
        task = this.handler.decrypt(command);
        task = new Chain(task, new ResponseConverter(
                this,
                request,
                context), 1);
        task = new Chain(task, new RequestHandler(this, 2), 0);
        task = new Chain(task, new RepositoryTask(
                this,
                context,
                holder,
                request,
                3), 0);
        return new Chain(task, new ProtocolCallback(0, this, holder), 2);
    }

    /**
     * Returns NONE only for a successful response. A failure maps protocol ordinals 9, 12, 14, 15
     * and 16 directly, maps 10 only inside a SakAuthProvider, and returns UNKNOWN_ERROR for
     * anything else.
     */
    public final ErrorCode getError(CommandResponse response) {
        app.device.proto.ErrorCode errorCode = response.getException().getErrorCode();
        boolean success = response.getIsSuccessful();
        // The mapping runs whenever the response failed or carries a code other than
        // UNKNOWN_ERROR. So a successful response with ordinal 12 returns TARGET_BUSY, while a
        // successful one with an unmapped ordinal breaks out and returns NONE.
        if ((success != true) || errorCode != app.device.proto.ErrorCode.UNKNOWN_ERROR) {
            AppLog.error(this.tag, "getError", "isSuccess=" + success + ", code=" + errorCode);
            switch (errorCode.ordinal()) {
                case 9:
                    return ErrorCode.BUDDY_FAIL;
                case 10:
                    if (this instanceof SakAuthProvider) {
                        return ErrorCode.SAK_VERIFY_FAIL;
                    }
                    break;
                case 12:
                    return ErrorCode.TARGET_BUSY;
                case 14:
                    return ErrorCode.RECEIVER_UPDATE_REQUIRED;
                case 15:
                    return ErrorCode.UN_AUTH_SENDER_ID;
                case 16:
                    return ErrorCode.SHARED_KEY_FAIL;
                default:
                    break;
            }
        }
        if (success) {
            return ErrorCode.NONE;
        }
        return ErrorCode.UNKNOWN_ERROR;
    }

    /**
     * These are the subclass hooks. buildAuthChallenge and buildAuthResponse feed the timed client
     * steps, and buildRequestAck and buildDeviceResponse feed sendRequest.
     */
    public abstract Task buildAuthResponse(AuthRequest request, CommandResponse response);

    public abstract Task buildAuthChallenge(AuthRequest request);

    public abstract Task buildDeviceResponse(SecurityContext context, ServerMessage request);

    public abstract Task buildRequestAck(SecurityContext context, ServerMessage request);
}
