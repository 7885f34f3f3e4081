package app.receiver;

import androidx.appcompat.widget.w0_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import app.auth.AuthFactory;
import app.auth.AuthServerRegistry;
import app.channel.ActionCallback;
import app.channel.ServerChannel;
import app.connection.TaskDispatcher2;
import app.error.ErrorCode;
import app.functional.ObjectConsumer;
import app.mde.device.ObjectPair;
import app.mde.device.SecurityContext;
import app.protocol.ProtocolHandler;
import app.protocol.RequestData;
import app.protocol.ResponseData;
import app.util.AppLog;
import app.util.ErrorWithCode;
import observers.ConsumerObserver;

/**
 * The auth servers this device answers connection requests on, one per transport type (1 is the
 * socket the identity response advertises, 2 the one NSD advertises), and the router of the
 * requests they receive: every server gets connectionHandler as its request listener, each
 * request is answered by the server-side protocol, and an authenticated connection goes to
 * serverListener.
 */
public final class AuthReceiver implements AuthServerRegistry, w0_2.Handler {
    /** Server-side protocol type of AuthFactory.createAuth. */
    public static final int SERVER_AUTH = 5;

    public final Map<Integer, ServerChannel> servers;
    public final AuthFactory factory;
    /** StatusInfo of the requested link to Boolean: false when this side cannot take it now. */
    public final Function targetBusyCheck;
    /** Sender device id to Boolean: false when the sender may not connect. */
    public final Function senderCheck;
    /** Security contexts of requesters whose authentication needs more round trips. */
    public final ConcurrentHashMap<ActionCallback, SecurityContext> pendingRequests = new ConcurrentHashMap<>();
    /** Handed to every server as its request listener. */
    public final w0_2 connectionHandler = new w0_2(0, this);
    /** Gets each authenticated connection (AuthState). */
    public Consumer serverListener;
    /** Tells the identity responder when it must restart responding. */
    public ObjectConsumer authCallback;

    public AuthReceiver(Map<Integer, ServerChannel> servers, AuthFactory factory, Function targetBusyCheck,
                        Function senderCheck) {
        this.servers = servers;
        this.factory = factory;
        this.targetBusyCheck = targetBusyCheck;
        this.senderCheck = senderCheck;
    }

    public ServerChannel getServer(int type) {
        ServerChannel server = servers.get(type);
        if (server == null) {
            throw new IllegalArgumentException("no auth server of type " + type);
        }
        return server;
    }

    /** The server a requester came in on (its ActionCallback target). */
    public ServerChannel handlerFor(Object target) {
        return target instanceof Integer ? getServer((Integer) target) : (ServerChannel) target;
    }

    /** Stops the servers of the given types. */
    public void stopListening(int[] types) {
        for (int type : types) {
            ServerChannel server = servers.get(type);
            if (server != null && server.isStarted()) {
                AppLog.info("AuthReceiver", "stopServers", "type=" + type);
                server.stop();
            }
        }
    }

    /** A request from a requester: answered, and a finished authentication is passed on. */
    @Override
    public void f(Object peer, Object request) {
        ActionCallback client = (ActionCallback) peer;
        RequestData data = (RequestData) request;
        SecurityContext context = pendingRequests.remove(client);
        if (context == null) {
            context = new SecurityContext();
        }
        ProtocolHandler handler = factory.createAuth(String.valueOf(client.peerId), SERVER_AUTH);
        TaskDispatcher2 router = new TaskDispatcher2(connectionHandler, client, context, 0);
        ObjectConsumer onResult = result -> {
            if (router.test(result) && serverListener != null) {
                serverListener.accept(((ObjectPair) result).first);
            }
        };
        ObjectConsumer onError = error -> {
            Throwable t = (Throwable) error;
            ErrorCode code = t instanceof ErrorWithCode ? ErrorCode.fromCode(((ErrorWithCode) t).code) : ErrorCode.UNKNOWN_ERROR;
            h(client, data, code, t.getMessage());
        };
        handler.sendRequest(context, data).subscribe(new ConsumerObserver(1, onResult, onError));
    }

    /** Answers a request that failed with the error response of the server-side protocol. */
    @Override
    public void h(Object callback, Object listener, ErrorCode code, String message) {
        ActionCallback client = (ActionCallback) callback;
        AppLog.error("AuthReceiver", "sendErrorResponse", code + " (" + message + ")");
        pendingRequests.remove(client);
        ResponseData response = factory.createAuth(String.valueOf(client.peerId), SERVER_AUTH)
                .buildErrorResponse((RequestData) listener, code);
        handlerFor(client.target).notifyResponse(client, response);
    }
}
